/*
 * Shows a non-cancelable dialog with a single OK button; tapping it closes the dialog and then
 * calls the listener's onAgree. The constructor inflates the layout, binds the button and wires
 * the click, in that order.
 */
package com.rallevia.android.sdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.rallevia.android.sdk.R;

public class AgreementAgainDialog {
  public Dialog dialog = null;
  public TextView okButton = null;
  public AgreeListener listener;

  public AgreementAgainDialog(Activity activity, AgreeListener listener) {
    dialog = new Dialog(activity, R.style.hw_activityDialog);
    // With cancel disabled, back presses and outside touches leave the dialog up, so the OK button
    // is the only way out.
    dialog.setCancelable(false);
    this.listener = listener;
    View view = LayoutInflater.from(activity).inflate(R.layout.sdk_dialog_agreement_again, null);
    bindViews(view);
    dialog.setContentView(view);
    dialog.setOwnerActivity(activity);
    bindListeners();
  }

  public final void bindViews(View v) {
    okButton = v.findViewById(R.id.dialog_ok_btn);
  }

  public void bindListeners() {
    okButton.setOnClickListener(view -> {
      dismiss();
      listener.onAgree();
    });
  }

  public void show() {
    dialog.show();
  }

  public void dismiss() {
    dialog.dismiss();
  }

  public interface AgreeListener {
    void onAgree();
  }
}
