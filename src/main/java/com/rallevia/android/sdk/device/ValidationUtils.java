/*
 * Static checks for input formats, plus helpers that show short toasts through the SDK singleton's
 * context and do nothing when that context is null or the message is empty or zero.
 */
package com.rallevia.android.sdk.device;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.rallevia.android.sdk.QuickGameSdkImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {
    /**
     * The whole string must be exactly six digits: 012345 passes and 1234567 fails; a null code
     * throws from matcher.
     */
    public static boolean isSixDigitCode(String code) {
        Pattern p = Pattern.compile("(?<![0-9])([0-9]{6})(?![0-9])");
        Matcher m = p.matcher(code);
        return m.matches();
    }
    public static boolean isEmail(String email) {
        if (email == null || "".equals(email)) {
            return false;
        }
        Pattern p = null;
        Matcher m = null;
        p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");// 正则表达式
        m = p.matcher(email);
        return m.matches();
    }
    public static boolean isPasswordValid(String password){
        Pattern pattern;
        // At least six characters of any kind except line terminators; a null password throws.
        pattern= Pattern.compile("^.{6,}$");
        Matcher matcher= pattern.matcher(password);
        return matcher.matches();

    }
    public static void showToast(String message) {
        if (TextUtils.isEmpty(message) || QuickGameSdkImpl.getInstance().getContext() == null){
            return;
        }
        Toast.makeText(QuickGameSdkImpl.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }

  public static void showResToast(int messageId) {
    if (messageId == 0 || QuickGameSdkImpl.getInstance().getContext() == null){
        return;
    }
    Context context = QuickGameSdkImpl.getInstance().getContext();
      Toast.makeText(context, context.getResources().getString(messageId), Toast.LENGTH_SHORT).show();
    }
}
