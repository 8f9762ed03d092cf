/*
 * Shows a centred, untitled warning dialog with a "don't remind again" checkbox and two buttons.
 * Each button logs the click through MobileDispatcher.monitorListener, dismisses the dialog and
 * then reports INDEX_NEGATIVE or INDEX_POSITIVE to the listener. After a click, callers can read
 * the checkbox through warnIsRemain.
 */
package com.selnomex.widget.webview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;

import java.util.ArrayList;
import java.util.List;

public class WarnDialog extends Dialog {

	private Button btnNegative, btnPositive;
	
	private CheckBox cb_warn_no_remain;// 不再提醒

	public WarnDialog(Context context) {
		super(context);
	}

	public @interface WarnDialogIndex {
	};

	public interface OnClickListener {
		public abstract void onClick(WarnDialog pWarningDialog, @WarnDialogIndex int pWhich);
	}

	/**
	 * These two values are what the listener receives as pWhich: -1 for the negative button, 1 for
	 * the positive one.
	 */
	public static final int INDEX_NEGATIVE = -1;

	public static final int INDEX_POSITIVE = 1;

	private WarnDialog.OnClickListener onClickListener;

	/**
	 * Returns this so it can be chained after construction; it may be set before or after the
	 * dialog is shown, because the buttons read the field at click time.
	 */
	public WarnDialog setOnClickListener(WarnDialog.OnClickListener pListener) {
		onClickListener = pListener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window dialogWindow = getWindow();
		// The window feature has to be requested before setContentView, which is why it comes
		// first here.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(getContext(), R.layout.pop_warn_window, null);
		setContentView(view);
		dialogWindow.setGravity(Gravity.CENTER);
		cb_warn_no_remain = (CheckBox) view.findViewById(R.id.cb_warn_no_remain);
		btnNegative = (Button) view.findViewById(R.id.btnMGCNoticeDlgNegative);
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/webview/WarnDialog$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// The dialog is dismissed before the listener runs, so the callback sees it
				// already closed.
				dismiss();
				if (onClickListener != null)
					onClickListener.onClick(WarnDialog.this, INDEX_NEGATIVE);
			}
		});

		btnPositive = (Button) view.findViewById(R.id.btnMGCNoticeDlgPositive);
		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/webview/WarnDialog$2", "onClick",
						"onClick(Landroid/view/View;)V");
				dismiss();
				if (onClickListener != null)
					onClickListener.onClick(WarnDialog.this, INDEX_POSITIVE);
			}
		});
	}
	
	/**
	 * True only when the checkbox is ticked; false before onCreate has found the checkbox.
	 */
	public boolean warnIsRemain(){
		if (cb_warn_no_remain != null) {
			return cb_warn_no_remain.isChecked();
		}
		return false;
	}
}
