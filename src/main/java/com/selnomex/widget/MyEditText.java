/*
 * Custom EditText that can cap its content at a weighted length and enable another view once a
 * minimum length is reached. In the weighting, characters below 128 count as 1 and every other
 * char counts as 2. setMaxLength creates the LengthTextWatcher and registers it, and
 * setLengthLimitEnableView then passes the minimum-length view to that same watcher, so it must be
 * called second. After each edit the watcher first updates the enabled state of the view, then
 * trims the text back under the cap.
 */
package com.selnomex.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

public class MyEditText extends EditText {
    private static final int ASCII_UPPER_LIMIT = 128; // 0111 1111 小于0x80的是ASCII码

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int minLength = 0;
    private int maxLength = 0;
    private LengthTextWatcher watcher;

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        watcher = new LengthTextWatcher(this, maxLength);
        addTextChangedListener(watcher);

    }

    /**
     * Uses the watcher created in setMaxLength, so it must be called after it.
     */
    public void setLengthLimitEnableView(View view, int minLength) {
        this.minLength = minLength;
        watcher.setLengthLimitEnableView(view, minLength);
        addTextChangedListener(watcher);
    }

    /**
     * 计算内容的字数，ASCII字符计1，其他字符（如汉字、中文标点）计2
     */

    static public int length(String c) {
        // A null string has weight 0. Otherwise each char adds 1, plus 1 more if it is not below
        // 128. For example, "ab中" gives 1+1+2 = 4.
        if (c == null) {
            return 0;
        }
        char[] ch = c.toCharArray();
        int len = 0;
        for (int i = 0; i < ch.length; i++) {
            len++;
            if (!isLetter(ch[i])) {
                len++;
            }
        }
        return len;
    }

    /**
     * 是否是ASCII字符
     */
    public static boolean isLetter(char c) {
        // Integer division by 128 gives 0 exactly for chars 0 to 127.
        return c / ASCII_UPPER_LIMIT == 0 ? true : false;
    }

    class LengthTextWatcher implements TextWatcher {

        private EditText mEditText;
        private View mLimitView;
        /**
         * 允许输入的最小长度
         */
        private int mLimitLength;
        /**
         * 允许输入的最大长度
         */
        private int mMaxLength;

        /**
         * @param editText  输入框
         * @param maxLength 输入的最大长度
         */
        public LengthTextWatcher(EditText editText, int maxLength) {
            this.mMaxLength = maxLength;
            this.mEditText = editText;
        }

        /**
         * 监听达到最小输入长度就启用某个view
         */
        public void setLengthLimitEnableView(View view, int limitLength) {
            this.mLimitView = view;
            this.mLimitLength = limitLength;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The view is re-enabled or disabled on every edit, so deleting text below the minimum
            // disables it again.
            if (mLimitLength > 0 && mLimitView != null) {
                int len = length(s.toString());
                mLimitView.setEnabled(len >= mLimitLength ? true : false);
            }
            if (mMaxLength > 0) {
                subSequenceMoreThanMax(s);
            }
        }

        /**
         * Works out how many chars to remove by trimming from the end of the text until the weight
         * fits, then removes that many just before the cursor. For example, with max 10, typing 汉
         * at the end of "abcdef汉字" gives weight 12 over 9 chars. Dropping one char gives weight
         * 10, so delete = 1, and with the cursor at 9 the range [8, 9) is removed.
         */
        private void subSequenceMoreThanMax(Editable s) {
            int length = length(s.toString());
            if (length > mMaxLength) {
                int delete = 0;
                int len = s.length();
                // The delete < len bound stops the loop once the whole text would be gone.
                while (length > mMaxLength && delete < len) {
                    delete++;
                    int end = len - delete;
                    CharSequence cs = s.subSequence(0, end);
                    length = length(cs.toString());
                }
                int start = mEditText.getSelectionEnd();
                // Clamps to 0 when the cursor sits closer to the start than the number of chars to
                // remove.
                if (start - delete < 0) {
                    start = 0;
                } else {
                    start = start - delete;
                }
                // If the range would start in the middle of a surrogate pair, it is moved back one
                // char and widened by one, so the pair is removed whole.
                if (start > 0 && Character.isLowSurrogate(s.charAt(start))
                        && Character.isHighSurrogate(s.charAt(start - 1))) {
                    start--;
                    delete++;
                }
                s.delete(start, start + delete);
            }
        }

    }

}
