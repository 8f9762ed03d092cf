package com.melnevo.miguqingonglib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the activation ("QinGong") library's waiting dialog, which is not served: a
 * progress wheel, a prompt and a button that calls the given listener.
 */
public class QuickLoadingDialog extends Dialog {

	private final TextView prompt;

	public QuickLoadingDialog(Activity activity, View.OnClickListener listener) {
		super(activity);
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(new ProgressBar(activity));
		prompt = new TextView(activity);
		layout.addView(prompt);
		Button button = new Button(activity);
		button.setText(android.R.string.cancel);
		button.setOnClickListener(listener);
		layout.addView(button);
		setContentView(layout);
		setCancelable(false);
	}

	public void setShowWaitPromptMessage(int resId) {
		prompt.setText(resId);
	}
}
