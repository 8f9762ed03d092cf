package com.jungly.gridpasswordview;

/*
 * Stand-in for the gridpasswordview library's GridPasswordView (com.jungly.gridpasswordview), with the
 * short member names the pay screens call: a six-digit hidden password field. a(String) sets the text,
 * a() reads it, b() clears it; listeners hear every change and the completed six digits.
 */

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cmcc.migupaysdk.activity.OnPasswordTextChangeListener;

public class GridPasswordView extends EditText {

    /** Listener: a(String) when all six digits are in, a() on any other change. */
    public interface a {
        void a(String password);

        void a();
    }

    private static final int LENGTH = 6;
    private a listener;
    private OnPasswordTextChangeListener changeListener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (changeListener != null) changeListener.onTextChanged(text);
                if (listener == null) return;
                if (text.length() == LENGTH) listener.a(text);
                else listener.a();
            }
        });
    }

    public void a(a listener) {
        this.listener = listener;
    }

    public void a(OnPasswordTextChangeListener listener) {
        this.changeListener = listener;
    }

    public void a(String password) {
        setText(password);
    }

    public String a() {
        return getText().toString();
    }

    public void b() {
        setText("");
    }
}
