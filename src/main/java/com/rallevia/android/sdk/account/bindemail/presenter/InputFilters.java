package com.rallevia.android.sdk.account.bindemail.presenter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * The filter the e-mail, code and password fields share.
 */
public class InputFilters {

    /**
     * Drops spaces, line breaks and emoji from what is typed or pasted.
     */
    public static InputFilter defaultFilter() {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                StringBuilder kept = new StringBuilder();
                boolean dropped = false;
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    // isSurrogate matches both halves of any character beyond the Basic
                    // Multilingual Plane, so emoji are dropped along with every other such
                    // character. Symbols inside the plane are kept. For example, pasting "a b\n"
                    // leaves "ab".
                    if (Character.isWhitespace(c) || Character.isSurrogate(c)) {
                        dropped = true;
                    } else {
                        kept.append(c);
                    }
                }
                // A null return keeps the input unchanged. The builder replaces it only when
                // something was dropped, and in that case any spans are lost.
                return dropped ? kept : null;
            }
        };
    }
}
