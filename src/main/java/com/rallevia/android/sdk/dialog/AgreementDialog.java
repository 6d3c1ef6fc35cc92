/*
 * Shows a non-cancelable terms dialog with privacy and agreement links and accept and reject
 * buttons, and reports the choice through a Callback. On construction it starts a background fetch
 * that stores both URLs in static fields on QuickGameSdkImpl. A link tap opens the page at once
 * when its URL is cached; otherwise it repeats the fetch and opens the page once the fetch
 * succeeds. The mustAccept flag decides whether reject also closes the dialog.
 */
package com.rallevia.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.activity.WebViewActivity;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.RequestBuilder;

import java.util.Map;

import org.json.JSONObject;

public class AgreementDialog {
  public Dialog dialog = null;

  public TextView cancelButton = null;
  public TextView okButton = null;
  public TextView privacyLink = null;
  public TextView agreementLink = null;
  public Callback callback;
  public boolean mustAccept = false;

  public AgreementDialog(Activity activity, boolean mustAccept, Callback callback) {
    this.mustAccept = mustAccept;
    dialog = new Dialog(activity, R.style.hw_activityDialog);
    dialog.setCancelable(false);
    this.callback = callback;
    View view = LayoutInflater.from(activity).inflate(R.layout.sdk_dialog_agreement, null);
    bindViews(view);
    dialog.setContentView(view);
    dialog.setOwnerActivity(activity);
    bindListeners();
    // The empty page name means this fetch only caches the two URLs and opens nothing.
    loadAgreement("");
  }

  public final void bindViews(View v) {
    privacyLink = v.findViewById(R.id.tv_privacy);
    agreementLink = v.findViewById(R.id.tv_agreement);
    cancelButton = v.findViewById(R.id.dialog_cancel_btn);
    okButton = v.findViewById(R.id.dialog_ok_btn);
    // setFlags replaces all paint flags with underline, so setAntiAlias runs after it to turn
    // smoothing back on.
    privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    privacyLink.getPaint().setAntiAlias(true);
    agreementLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    agreementLink.getPaint().setAntiAlias(true);
  }

  public void bindListeners() {
    privacyLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A null URL means no fetch has stored it yet; the page name is passed through so
        // WebViewActivity opens once the links arrive.
        if (QuickGameSdkImpl.privacyUrl == null) {
          openLink(AgreementDialog.this, "PRIVACY");
        } else {
          WebViewActivity.start(getDialog(AgreementDialog.this).getOwnerActivity(), "PRIVACY");
        }
      }
    });
    agreementLink.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (QuickGameSdkImpl.agreementUrl == null) {
          openLink(AgreementDialog.this, "AGREEMENT");
        } else {
          WebViewActivity.start(getDialog(AgreementDialog.this).getOwnerActivity(), "AGREEMENT");
        }
      }
    });
    cancelButton.setOnClickListener(view -> {
      // When mustAccept is true the dialog stays up on reject, yet onReject still fires on every
      // tap.
      if (!mustAccept) {
        dismiss();
      }
      callback.onReject();
    });

    okButton.setOnClickListener(view -> {
      // Dismisses before the callback, so the callback runs with the dialog already closed.
      dismiss();
      callback.onAccept();
    });
  }

  public void show() {
    dialog.show();
  }

  public static Dialog getDialog(AgreementDialog self) {
    return self.dialog;
  }

  public void dismiss() {
    dialog.dismiss();
  }

  /**
   * Runs on a new thread for each call. A response whose result is false is only logged, and any
   * exception, such as a missing data, agreement or privacy key, ends the thread without a
   * callback.
   */
  public final void loadAgreement(String openLink) {
    new Thread() {
      @Override
      public void run() {
        try {
          Map<String, String> params = RequestBuilder.build(getDialog(AgreementDialog.this).getOwnerActivity(), null);
          JSONObject res = ApiEndpoints.getAgreement(params);
          Log.d("QGAgreementDialog", "agreement=" + res.toString());
          if (res.getBoolean("result")) {
            JSONObject resultObject = res.getJSONObject("data");
            // Written from this worker thread; the click handlers read these fields to choose
            // between fetching and opening.
            QuickGameSdkImpl.agreementUrl = resultObject.getString("agreement");
            QuickGameSdkImpl.privacyUrl = resultObject.getString("privacy");
            if (!TextUtils.isEmpty(openLink)) {
              // open directly.
              WebViewActivity.start(getDialog(AgreementDialog.this).getOwnerActivity(), openLink);
            }
          } else {
            Log.d("QGAgreementDialog", "user agreement link error.");
          }
        } catch (Exception e) {
        }
      }
    }.start();
  }

  // Links are not loaded yet: fetch them, then open the requested page.
  public static void openLink(AgreementDialog self, String page) {
    self.loadAgreement(page);
  }

  public interface Callback {
    void onAccept();
    void onReject();
  }
}
