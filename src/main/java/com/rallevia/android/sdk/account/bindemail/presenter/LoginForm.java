/*
 * Wraps an email/password form inside a given root view: it looks up the views once, then attaches
 * listeners that show or hide the clear and eye buttons as text changes, toggle password
 * visibility, and move focus to a focus-holder view when the soft keyboard closes. The constructor
 * must bind the views before wiring the listeners, because every listener reads the view fields.
 * The getters validate before returning, so calling one can show a toast and recolour that field's
 * box. The layout listener stays registered on the activity's decor view until release() removes
 * it.
 */
package com.rallevia.android.sdk.account.bindemail.presenter;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.device.ValidationUtils;

public class LoginForm {
    public Activity activity = null;
    public View rootView = null;
    public View decorView = null;
    public LinearLayout emailLayout = null;
    public EditText emailInput = null;
    public ImageView emailClearButton = null;
    public LinearLayout passwordLayout = null;
    public EditText passwordInput = null;
    public ImageView passwordEyeButton = null;
    public ImageView passwordClearButton = null;
    /**
     * When true, the password watcher leaves the eye button's visibility alone; nothing in this
     * class sets it.
     */
    public boolean eyeLocked = false;
    /**
     * Stays null if the layout has no et_code view; getCode() checks for that case.
     */
    public EditText codeInput = null;
    public TextView focusView = null;
    /**
     * Kept so release() can remove the same listener instance that setupListeners() added.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;

    public LoginForm(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        bindViews();
        setupListeners();
    }

    /**
     * Relies on bindViews() having run, since every listener below reads the view fields it fills.
     */
    public final void setupListeners() {
        // The keyboard is detected only by how much the window's visible frame changes height
        // between layout passes.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            public final Rect visibleFrame = new Rect();
            public int lastHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();
                // A lastHeight of 0 means this is the first pass, which only records the height.
                if (lastHeight != 0) {
                    // 可见区域明显变大（软键盘收起）时转移焦点
                    if (lastHeight <= height + 150) {
                        if (lastHeight + 150 < height) {
                            grabFocus();
                        }
                    }
                }

                lastHeight = height;
            }
        });

        // The LengthFilter cuts the password to at most 20 characters, whether typed or pasted.
        passwordInput.setFilters(new InputFilter[]{
                InputFilters.defaultFilter(),
                new InputFilter.LengthFilter(20)//最大输入长度
        });

        // Emails are capped at 32 characters by the same kind of filter.
        emailInput.setFilters(new InputFilter[]{
                InputFilters.defaultFilter(),
                new InputFilter.LengthFilter(32)//最大输入长度
        });

        //输入框变化事件
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads the field again instead of the editable, with the same result: the clear
                // button shows only while there is text.
                String email = emailInput.getText().toString();
                if (!"".equals(email)) {
                    emailClearButton.setVisibility(View.VISIBLE);
                } else {
                    emailClearButton.setVisibility(View.GONE);
                }
            }
        });
        //email清空按钮
        emailClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailInput.setText("");
            }
        });

        //密码输入框变化事件
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String password = passwordInput.getText().toString();
                if (!"".equals(password)) {
                    //显示密码切换按钮
                    if (!eyeLocked) {
                        passwordEyeButton.setVisibility(View.VISIBLE);
                    }
                    //显示清空输入框按钮
                    passwordClearButton.setVisibility(View.VISIBLE);
                } else {
                    //隐藏密码切换按钮
                    if (!eyeLocked) {
                        passwordEyeButton.setVisibility(View.GONE);
                    }
                    //隐藏清空输入框按钮
                    passwordClearButton.setVisibility(View.GONE);
                }
            }
        });

        //密码切换按钮
        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any method other than the HideReturns singleton counts as hidden, including the
                // password method or none at all, so the first tap shows the text.
                if (passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    //显示为明文
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    //设置光标停留在文字末尾
                    passwordInput.setSelection(passwordInput.getText().length());
                    //切换背景
                    passwordEyeButton.setBackgroundResource(R.drawable.hw_eye_open);
                } else {
                    //显示为密文
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    //设置光标停留在文字末尾
                    passwordInput.setSelection(passwordInput.getText().length());
                    //切换背景
                    passwordEyeButton.setBackgroundResource(R.drawable.hw_eye_close);
                }
            }
        });

        passwordClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passwordInput.setText("");
            }
        });
    }

    /**
     * Forces the hidden state with no check of the current one, matching the "hidden" branch of
     * the eye-button listener.
     */
    public void hidePassword() {
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordInput.setSelection(passwordInput.getText().length());
        passwordEyeButton.setBackgroundResource(R.drawable.hw_eye_close);
    }

    /**
     * Stops watching the keyboard; the form's page is going away.
     */
    public void release() {
        // Must be called when the page goes away, or the decor view's observer keeps this form and
        // its views alive and keeps calling grabFocus().
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Each setText("") fires its watcher, so the clear buttons (and the eye button, unless locked)
     * are hidden too.
     */
    public void clearInputs() {
        passwordInput.setText("");
        emailInput.setText("");
    }

    /**
     * 请求焦点
     */
    public final void grabFocus() {
        // Makes the view focusable first; requestFocus() has no effect on a view that cannot take
        // focus.
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
    }

    /**
     * Returns "" both for an empty field and for an invalid address; validateEmail() has already
     * shown the matching toast and error background.
     */
    public String getEmail() {
        if (validateEmail()) {
            return emailInput.getText().toString();
        }
        return "";
    }

    /**
     * No validation here: returns the raw text, or "" when the layout has no code field.
     */
    public String getCode() {
        if (codeInput != null) {
            return codeInput.getText().toString();
        }
        return "";
    }

    /**
     * Like getEmail(): "" for an empty or rejected password, after validatePassword() has shown
     * the error.
     */
    public String getPassword() {
        if (validatePassword()) {
            return passwordInput.getText().toString();
        }
        return "";
    }

    /**
     * findViewById returns null for IDs missing from rootView, and the listeners would then fail
     * when they first use that view.
     */
    public final void bindViews() {
        decorView = activity.getWindow().getDecorView();
        emailLayout = rootView.findViewById(R.id.ll_email);
        emailInput = rootView.findViewById(R.id.et_email);
        emailClearButton = rootView.findViewById(R.id.iv_email_clear);
        passwordLayout = rootView.findViewById(R.id.ll_password);
        passwordInput = rootView.findViewById(R.id.et_password);
        // Sets the default typeface on the password field.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordEyeButton = rootView.findViewById(R.id.iv_password_eye);
        passwordClearButton = rootView.findViewById(R.id.iv_password_clear);
        codeInput = rootView.findViewById(R.id.et_code);
        focusView = rootView.findViewById(R.id.tv_focus);
        TextView signUpView = rootView.findViewById(R.id.tv_signUp);
    }

    //邮箱格式验证
    public final boolean validateEmail() {
        String email = emailInput.getText().toString();
        String tag = "Email";
        boolean isValid = ValidationUtils.isEmail(email);
        if (!isValid) {
            // An empty string is told apart from a badly formed one only to choose the message.
            if (TextUtils.isEmpty(email)) {
                showToast(getString(R.string.hw_error_email_empty));
            } else {
                showToast(getString(R.string.hw_error_email_invalid));
            }
            emailLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            Log.d(tag, "正确的邮箱");
            emailLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }
        return isValid;
    }

    /**
     * Same pattern as validateEmail(), with the rule left to ValidationUtils.isPasswordValid.
     */
    public final boolean validatePassword() {
        String password = passwordInput.getText().toString();
        boolean isValid = ValidationUtils.isPasswordValid(password);
        if (!isValid) {
            if (TextUtils.isEmpty(password)) {
                showToast(getString(R.string.hw_error_password_empty));
            } else {
                showToast(getString(R.string.hw_error_password_invalid));
            }
            passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            passwordLayout.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }
        return isValid;
    }

    public void showToast(String hint) {
        MessageHelper.showToast(activity, hint);
    }

    public final String getString(int id) {
        return activity.getResources().getString(id);
    }
}
