/*
 * Shows a tips screen with continue and register actions and a checkbox whose state is saved to
 * SharedPreferences as guestTipsShow whenever the screen stops. A flag given at construction is
 * stored in the fragment arguments and picks one of two layouts in onCreateView. onActivityCreated
 * then finds the views and binds the listeners, which report to a GameTipsListener set by the
 * host.
 */
package com.rallevia.android.sdk.account.bindemail;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.web.BaseFragment;

public class GameTipsFragment extends BaseFragment {
    public View rootView = null;
    public TextView continueText = null;
    public TextView registerText = null;
    /**
     * When true, continue finishes the host activity instead of calling the listener; the back key
     * calls the listener either way.
     */
    public boolean finishOnContinue = false;
    public GameTipsListener listener = null;
    public CheckBox ignoreCheck = null;
    /**
     * Read once in initViews, so hideIgnoreCheck takes effect only if called before
     * onActivityCreated.
     */
    public boolean ignoreHidden = false;
    public boolean afterPay;

    /**
     * Uses the constructor that stores isAfter in the arguments Bundle, which the framework
     * restores when it recreates the fragment.
     */
    public static GameTipsFragment newInstance(boolean isAfter) {
        return new GameTipsFragment(isAfter);
    }

    public final void initViews() {
        this.continueText = this.rootView.findViewById(R.id.tv_continue);
        this.registerText = this.rootView.findViewById(R.id.tv_register);
        this.ignoreCheck = this.rootView.findViewById(R.id.cb_ignore);
        if (this.ignoreHidden) {
            this.ignoreCheck.setVisibility(View.GONE);
        }
    }

    public final void bindClickListeners() {
        this.rootView.setFocusableInTouchMode(true);
        this.rootView.requestFocus();
        // Only back's key-down triggers onContinue and is consumed; other keys still reach the
        // focused view.
        this.rootView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean intercepted = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onContinue();
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        intercepted = true;
                }
                return intercepted;
            }
        });
        this.continueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (finishOnContinue) {
                    getActivity().finish();
                } else {
                    listener.onContinue();
                }
            }
        });
        this.registerText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onRegister();
            }
        });
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.initViews();
        this.bindClickListeners();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The afterPay value given to the constructor, kept in the arguments, picks the layout.
        // Both layouts must contain the continue, register and checkbox ids.
        afterPay = getArguments().getBoolean("afterPay");
        if(afterPay) {
            this.rootView = inflater.inflate(R.layout.hw_fragment_gametips_after_pay, container, false);
        } else {
            this.rootView = inflater.inflate(R.layout.hw_fragment_gametips, container, false);
        }
        return this.rootView;
    }

    /**
     * On every stop, a checked box saves guestTipsShow as false and an unchecked one saves true; a
     * hidden box stays unchecked and so saves true.
     */
    public void onStop() {
        if (this.ignoreCheck.isChecked()) {
            saveGuestTipsShown(false);
        } else {
            saveGuestTipsShown(true);
        }
        super.onStop();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public void setListener(GameTipsListener listener) {
        this.listener = listener;
    }

    /**
     * commit writes synchronously and needs an attached activity.
     */
    public void saveGuestTipsShown(boolean shown) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("information", 0).edit();
        editor.putBoolean("guestTipsShow", shown);
        editor.commit();
    }

    public void hideIgnoreCheck() {
        this.ignoreHidden = true;

    }

    /**
     * Returns true when nothing has been saved yet, so the tips stay enabled until a stop with the
     * box checked stores false.
     */
    public boolean isGuestTipsShown(Activity activity) {
        return activity.getSharedPreferences("information", 0).getBoolean("guestTipsShow", true);
    }

    public interface GameTipsListener {
        void onContinue();

        void onRegister();
    }

    /**
     * Used by the framework for recreation; the restored arguments still let onCreateView read
     * afterPay.
     */
    public GameTipsFragment() {
    }

    public GameTipsFragment (boolean isAfter){
        Bundle args = new Bundle();
        args.putBoolean("afterPay", isAfter);
        setArguments(args);
    }
}
