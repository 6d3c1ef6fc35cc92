/*
 * Wires an email field found in a layout. It looks the views up, filters what is typed and
 * attaches a watcher that shows the clear button only while the field has text. A global-layout
 * listener on the decor view compares the visible frame height between consecutive layouts. It
 * moves focus to the focus view when that height jumps by more than 150, by the same rule as
 * CodePasswordForm. getEmail validates before returning, so reading the value can raise a toast
 * and recolor the email container.
 */
package com.rallevia.android.sdk.account.bindemail.presenter;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.device.ValidationUtils;

/**
 * 邮箱表单 Presenter
 *
 * - 通过 DecorView 的 GlobalLayout 监测可见区域变化
 * - 可见区域明显增高（软键盘收起）时将焦点转移到 tv_focus
 */
public class EmailForm {

    public Activity activity;
    /**
     * Set only by the two-argument constructor. The one-argument form leaves it null and binds
     * from the activity.
     */
    public View rootView;

    // DecorView 引用，用于软键盘监听
    public View decorView = null;

    // 邮箱 LinearLayout 容器
    public LinearLayout emailContainer = null;
    // 邮箱输入框
    public EditText emailInput = null;
    // 邮箱清空按钮
    public ImageView emailClearButton = null;

    // 焦点转移点
    public TextView focusView = null;

    // 密码输入框（布局中可能不存在）
    public EditText passwordInput = null;

    public EmailForm(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // bindViews must run before setupListeners, since the listeners use emailInput and
        // emailClearButton directly.
        bindViews();
        setupListeners();
    }

    public EmailForm(Activity activity) {
        this.activity = activity;
        bindViewsFrom(activity);
        setupListeners();
    }

    public final void bindViews() {
        decorView = activity.getWindow().getDecorView();

        emailContainer = rootView.findViewById(R.id.ll_email);
        emailInput = rootView.findViewById(R.id.et_email);
        emailClearButton = rootView.findViewById(R.id.iv_email_clear);

        focusView = rootView.findViewById(R.id.tv_focus);

        TextView submitButton = rootView.findViewById(R.id.tv_submit);

        EditText codeInput = rootView.findViewById(R.id.et_code);

        // The password field may be absent from this layout, so its typeface is set only when a
        // view was found.
        passwordInput = rootView.findViewById(R.id.et_password);
        if (passwordInput != null) {
            passwordInput.setTypeface(Typeface.DEFAULT);
        }
    }

    public final void bindViewsFrom(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        emailContainer = activity.findViewById(R.id.ll_email);
        emailInput = activity.findViewById(R.id.et_email);
        emailClearButton = activity.findViewById(R.id.iv_email_clear);

        focusView = activity.findViewById(R.id.tv_focus);

        TextView submitButton = activity.findViewById(R.id.tv_submit);

        EditText codeInput = activity.findViewById(R.id.et_code);

        passwordInput = activity.findViewById(R.id.et_password);
        if (passwordInput != null) {
            passwordInput.setTypeface(Typeface.DEFAULT);
        }
    }

    public final void setupListeners() {
        // 监测软键盘收起：可见区域增高超过 150 时转移焦点
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    private final Rect visibleFrame = new Rect();
                    // Starts at 0, so the first layout only records a height.
                    private int previousHeight;

                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(visibleFrame);
                        int currentHeight = visibleFrame.height();
                        // Example: from 1000 to 1400, 1150 < 1400, so focus moves. From 1300 to
                        // 1400 it does not, because 1450 is not below 1400.
                        boolean heightGrew = (previousHeight != 0)
                                && (previousHeight <= currentHeight + 150)
                                && (previousHeight + 150 < currentHeight);
                        if (heightGrew) {
                            requestFocusView();
                        }
                        // Kept per listener instance, so each layout compares against the one
                        // before it.
                        previousHeight = currentHeight;
                    }
                });

        // Email input passes InputFilters.defaultFilter(), then is capped at 32 characters.
        emailInput.setFilters(new InputFilter[]{InputFilters.defaultFilter(), new InputFilter.LengthFilter(32)});

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clear-button visibility follows whether the field holds any character at all.
                if (!"".equals(emailInput.getText().toString())) {
                    emailClearButton.setVisibility(View.VISIBLE);
                } else {
                    emailClearButton.setVisibility(View.GONE);
                }
            }
        });

        emailClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the text fires the watcher above, which hides this button.
                emailInput.setText("");
            }
        });
    }

    /**
     * 将焦点转移到转移点
     */
    public final void requestFocusView() {
        // Both focusable flags are set first because requestFocus fails on a view that cannot take
        // focus in the current touch mode.
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
    }

    /**
     * 获取邮箱
     */
    public String getEmail() {
        // An invalid or empty email returns "" after validateEmail has shown its toast and set the
        // error background.
        if (validateEmail()) {
            return emailInput.getText().toString();
        }
        return "";
    }

    /**
     * 清空邮箱输入框
     */
    public void clearEmail() {
        if (emailInput != null) {
            emailInput.setText("");
        }
    }

    public final boolean validateEmail() {
        String email = emailInput.getText().toString();
        // ValidationUtils.isEmail decides validity; emptiness only selects between the empty and
        // invalid messages.
        boolean isValid = ValidationUtils.isEmail(email);

        if (!isValid) {
            if (TextUtils.isEmpty(email)) {
                showToast(getString(R.string.hw_error_email_empty));
            } else {
                showToast(getString(R.string.hw_error_email_invalid));
            }
            emailContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            // A passing check restores the normal background after an earlier failure.
            emailContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }

        return isValid;
    }

    public void showToast(String text) {
        MessageHelper.showToast(activity, text);
    }

    /**
     * Resolves the validation messages through the activity's resources.
     */
    public final String getString(int resId) {
        return activity.getResources().getString(resId);
    }
}
