/*
 * Wires a verification-code field and a password field found in a layout. It looks the views up
 * and attaches watchers that show the clear button or the eye button only while the matching field
 * has text. The eye button switches the password between plain and masked display. A global-layout
 * listener on the window's decor view compares the visible frame height between layouts and moves
 * focus to the focus view when the height jumps by more than 150. getCode and getPassword validate
 * before returning, so each read can raise a toast and recolor the field's container.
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
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallevia.android.sdk.R;
import com.rallevia.android.sdk.device.ValidationUtils;

/**
 * 验证码+密码表单 Presenter
 *
 * - 通过 DecorView 的 GlobalLayout 监测可见区域变化
 * - 可见区域明显增高（软键盘收起）时将焦点转移到 tv_focus
 */
public class CodePasswordForm {

    /**
     * Supplies the window for the decor view, the resources for getString and the context passed
     * to showToast.
     */
    public Activity activity;
    /**
     * Set only by the two-argument constructor, where bindViews searches under it. The
     * one-argument constructor leaves it null and binds from the activity instead.
     */
    public View rootView;

    // DecorView 引用，用于软键盘监听
    public View decorView = null;

    // 验证码 LinearLayout 容器
    public LinearLayout codeContainer = null;
    // 验证码输入框
    public EditText codeInput = null;
    // 验证码清空按钮
    public ImageView codeClearButton = null;

    // 密码 LinearLayout 容器
    public LinearLayout passwordContainer = null;
    // 密码输入框
    public EditText passwordInput = null;
    // 密码眼睛按钮
    public ImageView passwordEyeButton = null;

    // 焦点转移点
    public TextView focusView = null;

    /**
     * 构造函数 - 从 View 初始化
     */
    public CodePasswordForm(final Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        // rootView is assigned first because bindViews searches under it. Binding comes before
        // setupListeners because the listeners use the bound views without null checks.
        bindViews();
        setupListeners();
        // 明文显示密码
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    /**
     * 从 Activity 初始化
     */
    public CodePasswordForm(Activity activity) {
        this.activity = activity;
        // rootView stays unset here, so the views are looked up in the activity's own content.
        bindViewsFrom(activity);
        setupListeners();
        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
    }

    public final void bindViews() {
        // This decor view is both where setupListeners registers the layout listener and what it
        // queries for the visible frame.
        decorView = activity.getWindow().getDecorView();

        codeContainer = rootView.findViewById(R.id.ll_code);
        codeInput = rootView.findViewById(R.id.et_code);
        codeClearButton = rootView.findViewById(R.id.iv_code_clear);

        passwordContainer = rootView.findViewById(R.id.ll_password);
        passwordInput = rootView.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordEyeButton = rootView.findViewById(R.id.iv_password_eye);

        focusView = rootView.findViewById(R.id.tv_focus);

        TextView submitButton = rootView.findViewById(R.id.tv_submit);

        EditText emailInput = rootView.findViewById(R.id.et_email);
    }

    public final void bindViewsFrom(Activity activity) {
        decorView = activity.getWindow().getDecorView();

        codeContainer = activity.findViewById(R.id.ll_code);
        codeInput = activity.findViewById(R.id.et_code);
        codeClearButton = activity.findViewById(R.id.iv_code_clear);

        passwordContainer = activity.findViewById(R.id.ll_password);
        passwordInput = activity.findViewById(R.id.et_password);
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordEyeButton = activity.findViewById(R.id.iv_password_eye);

        focusView = activity.findViewById(R.id.tv_focus);

        TextView submitButton = activity.findViewById(R.id.tv_submit);

        EditText emailInput = activity.findViewById(R.id.et_email);
    }

    public final void setupListeners() {
        // 监测软键盘收起：可见区域增高超过 150 时转移焦点
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Reused on every layout pass, so no Rect is allocated per callback.
                    private final Rect visibleFrame = new Rect();
                    // Starts at 0, which the check below treats as "no earlier measurement".
                    private int previousHeight;

                    @Override
                    public void onGlobalLayout() {
                        decorView.getWindowVisibleDisplayFrame(visibleFrame);
                        int currentHeight = visibleFrame.height();
                        // Example: 1200 before and 1800 now gives 1350 < 1800, so focus moves.
                        // Going from 1700 to 1800 fails because 1850 is not below 1800. A shrink
                        // such as 1800 to 1200 never qualifies, and the first layout is skipped
                        // while previousHeight is 0.
                        boolean heightGrew = (previousHeight != 0)
                                && (previousHeight <= currentHeight + 150)
                                && (previousHeight + 150 < currentHeight);
                        if (heightGrew) {
                            requestFocusView();
                        }
                        // Updated after every layout, so each comparison is against the
                        // immediately preceding measurement, not a fixed baseline.
                        previousHeight = currentHeight;
                    }
                });

        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        };

        codeInput.setOnFocusChangeListener(focusChangeListener);
        passwordInput.setOnFocusChangeListener(focusChangeListener);

        // 密码输入过滤，长度上限 20 位
        passwordInput.setFilters(new InputFilter[]{InputFilters.defaultFilter(), new InputFilter.LengthFilter(20)});

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field holds at least one character,
                // whitespace included.
                if (!"".equals(codeInput.getText().toString())) {
                    codeClearButton.setVisibility(View.VISIBLE);
                } else {
                    codeClearButton.setVisibility(View.GONE);
                }
            }
        });

        codeClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the watcher above, which then hides this button.
                codeInput.setText("");
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The eye button appears only while the password field has text, so emptying the
                // field hides it.
                if (!"".equals(passwordInput.getText().toString())) {
                    passwordEyeButton.setVisibility(View.VISIBLE);
                } else {
                    passwordEyeButton.setVisibility(View.GONE);
                }
            }
        });

        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity against the shared singleton. The constructors start the
                // field in plain text, so the first click takes the else branch, masks the
                // password and shows the closed-eye image.
                if (passwordInput.getTransformationMethod() != HideReturnsTransformationMethod.getInstance()) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the text.
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordEyeButton.setBackgroundResource(R.drawable.hw_eye_open);
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().length());
                    passwordEyeButton.setBackgroundResource(R.drawable.hw_eye_close);
                }
            }
        });
    }

    /**
     * 将焦点转移到转移点
     */
    public final void requestFocusView() {
        // requestFocus succeeds only on a focusable view, and in touch mode it also needs
        // focusableInTouchMode, so both flags are set first. This pulls focus out of the input
        // fields.
        focusView.setFocusable(true);
        focusView.setFocusableInTouchMode(true);
        focusView.requestFocus();
        focusView.requestFocusFromTouch();
    }

    /**
     * 获取验证码
     */
    public String getCode() {
        // Validation runs on every call, so a read can show a toast and switch the container to
        // its error background. An invalid code yields an empty string, never the raw text.
        if (validateCode()) {
            return codeInput.getText().toString();
        }
        return "";
    }

    /**
     * 获取密码
     */
    public String getPassword() {
        // Same contract as getCode: invalid or empty input returns "" after validatePassword has
        // shown its message.
        if (validatePassword()) {
            return passwordInput.getText().toString();
        }
        return "";
    }

    /**
     * 清空所有输入框
     */
    public void clearInputs() {
        // Setting empty text also fires the watchers that hide the clear and eye buttons.
        if (codeInput != null) {
            codeInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    public final boolean validateCode() {
        String code = codeInput.getText().toString();
        // ValidationUtils.isSixDigitCode alone decides validity; emptiness only picks which
        // message is shown.
        boolean isValid = ValidationUtils.isSixDigitCode(code);

        if (!isValid) {
            // Empty text gets the empty-code message, and any other rejected value gets the
            // invalid-code message.
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.hw_error_code_empty));
            } else {
                showToast(getString(R.string.hw_error_code_invalid));
            }
            codeContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            // A valid result resets the background, undoing an error state left by an earlier
            // failed check.
            codeContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
        }

        return isValid;
    }

    public final boolean validatePassword() {
        String password = passwordInput.getText().toString();
        // ValidationUtils.isPasswordValid decides validity. Input reaching it has already passed
        // the 20-character limit set in setupListeners.
        boolean isValid = ValidationUtils.isPasswordValid(password);

        if (!isValid) {
            if (TextUtils.isEmpty(password)) {
                showToast(getString(R.string.hw_error_password_empty));
            } else {
                showToast(getString(R.string.hw_error_password_invalid));
            }
            passwordContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_error);
        } else {
            passwordContainer.setBackgroundResource(R.drawable.hw_inputbox_bg_normal);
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
