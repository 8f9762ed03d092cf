package com.selnomex.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;

public class StringUtils {

    /** true for null or "" */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /** the text underlined from its first to its last character */
    public static CharSequence addUnderline(CharSequence str) {
        if (isEmpty(str)) {
            return str;
        }
        SpannableString spannable = new SpannableString(str);
        spannable.setSpan(new UnderlineSpan(), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
