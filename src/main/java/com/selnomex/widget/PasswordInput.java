/*
 * Password field whose rightmost 25dp acts as an eye toggle between hidden and visible text. The
 * constructor starts it in password mode with the closed icon on the right and keeps any left
 * drawable. onTouchEvent intercepts touches in the toggle strip and, on a debounced ACTION_UP,
 * calls onEyeClicked. onEyeClicked swaps the icon and input type, keeping the selection. Both
 * icons are loaded lazily and cached.
 */
package com.selnomex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.zendarel.yiyue.R;

/**
 * 带显示/隐藏功能的密码框
 */
public class PasswordInput extends EditText {

	private Drawable openedDrawable, closedDrawable;

	private long lastTime = 0;

	public PasswordInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		this.setCompoundDrawablesWithIntrinsicBounds(this.getCompoundDrawables()[0],
				null, getClosedDrawable(), null);
	}

	private Drawable getClosedDrawable() {
		if (closedDrawable == null) {
			closedDrawable = getResources().getDrawable(R.drawable.btn_passwd_open);
		}
		return closedDrawable;
	}

	private Drawable getOpenedDrawable() {
		if (openedDrawable == null) {
			openedDrawable = getResources().getDrawable(R.drawable.btn_passwd_close);
		}
		return openedDrawable;
	}

	/**
	 * Rounds to the nearest pixel. For example, 25dp at density 2.0 gives 50.5, truncated to 50.
	 */
	public int dip2px(float dipValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	private void onEyeClicked() {
		Drawable[] drawables = this.getCompoundDrawables();
		// XOR removes the text class bits, so this is true only when the type is exactly text plus
		// password variation, meaning the text is hidden.
		if ((this.getInputType() ^ InputType.TYPE_CLASS_TEXT) == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
			// 开启明文
            	int start = this.getSelectionStart();
            	int end = this.getSelectionEnd();
			this.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null,
					getOpenedDrawable(), null);
			this.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            	// The selection is captured before the type change and restored after it, so the
            	// cursor stays in place.
            	this.setSelection(start, end);
		} else {
			// 关闭明文
            	int start = this.getSelectionStart();
            	int end = this.getSelectionEnd();
			this.setCompoundDrawablesWithIntrinsicBounds(drawables[0], null,
					getClosedDrawable(), null);
			this.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
            	this.setSelection(start, end);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;

		float clickPoint = event.getX();
		int width = this.getWidth();
		// Touches in the toggle strip always return true and never reach EditText, so they neither
		// focus the field nor move the cursor.
		if (width > 0 && clickPoint >= width - dip2px(25)) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				long time = System.currentTimeMillis();
				// Ignores a second ACTION_UP within 300 ms of the last toggle.
				if (lastTime < time - 300) {
					lastTime = time;
					onEyeClicked();
				}
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

}
