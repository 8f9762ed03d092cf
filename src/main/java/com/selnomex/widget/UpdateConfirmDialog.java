/*
 * Shows a full-width, untitled confirmation dialog for a version update, filled from a
 * VersionUpdateResponse. It gives the apk size, the version name and a list of change notes, and
 * has a cancel button and a confirm button. The response can be supplied before or after the
 * dialog is shown, because setContent stores it and onCreate renders it once the views exist. Both
 * buttons dismiss the dialog and then report which one was pressed to the registered listener.
 * When the response marks a forced update, the dialog removes the cancel path and blocks every way
 * of closing it except the confirm button.
 */
package com.selnomex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.adapter.VersionUpdateContentAdapter;
import com.selnomex.bean.VersionUpdateResponse;

import java.util.ArrayList;
import java.util.List;

public class UpdateConfirmDialog extends Dialog {

	VersionUpdateResponse response;
	private TextView tv_apk_size;
	private TextView tv_version_name;
	private TextView tv_version_content;
	private ListView ll_version_content;
	private Button btnNeg;
	private Button btnPos;
	private UpdateConfirmDialog.OnClickListener onClickListener;

	public UpdateConfirmDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window dialogWindow = getWindow();
		// requestFeature has to come before setContentView; the platform throws if a window
		// feature is requested after content is set.
		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_confirm, null);
		setContentView(contentView);

		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Setting the window width to the display width makes the dialog span the screen; the
		// height stays as the layout measures it.
		p.width = d.getWidth(); // 宽度与屏幕相同
		dialogWindow.setAttributes(p);

		tv_version_name = (TextView) contentView.findViewById(R.id.tv_version_name);
		tv_apk_size = (TextView) contentView.findViewById(R.id.tv_apk_size);
		tv_version_content = (TextView) contentView.findViewById(R.id.tv_version_content);
		ll_version_content = (ListView) contentView.findViewById(R.id.ll_version_content);
		
		btnNeg = (Button) contentView.findViewById(R.id.btnMGCNoticeDlgNegative);
		btnNeg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/UpdateConfirmDialog$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// The dialog is dismissed before the listener runs, so the listener sees an
				// already closed dialog.
				UpdateConfirmDialog.this.dismiss();
				
				if (onClickListener != null) {
					// which is -1 for the negative button and 1 for the positive one, as the
					// OnClickListener contract below expects.
					onClickListener.onClick(UpdateConfirmDialog.this, -1);
				}
			}
		});

		btnPos = (Button) contentView.findViewById(R.id.btnMGCNoticeDlgPositive);
		btnPos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/UpdateConfirmDialog$2", "onClick",
						"onClick(Landroid/view/View;)V");
				UpdateConfirmDialog.this.dismiss();
				
				if (onClickListener != null) {
					onClickListener.onClick(UpdateConfirmDialog.this, 1);
				}
			}
		});
		
		// This renders a response passed to setContent before the dialog was first shown; at that
		// time the view fields were still null and updateView skipped them.
		updateView(response);
	}

	public UpdateConfirmDialog setOnClickListener(UpdateConfirmDialog.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return this;
	}

	public void setContent(VersionUpdateResponse response) {
		this.response = response;
		updateView(response);
	}

	private void updateView(VersionUpdateResponse response) {
		if (response != null && response.data != null) {
			// Each view is null-checked because updateView can run from setContent before onCreate
			// has looked the views up.
			if (tv_apk_size != null) {
				tv_apk_size.setText(getContext().getString(R.string._ver_update_apk_size, response.data.apk_size));
			}
			if (tv_version_name != null) {
				tv_version_name.setText(getContext().getString(R.string._ver_update_version_name, response.data.version_name));
			}
			if(ll_version_content != null){
				//如果内容不为空 则显示布局界面
				if(response.data.version_content != null && response.data.version_content.size() > 0){
					tv_version_content.setVisibility(View.VISIBLE);
					ll_version_content.setVisibility(View.VISIBLE);
					VersionUpdateContentAdapter versionUpdateContentAdapter = new VersionUpdateContentAdapter(getContext());
					versionUpdateContentAdapter.setDatas(response.data.version_content);
					ll_version_content.setAdapter(versionUpdateContentAdapter);
				}else{
					tv_version_content.setVisibility(View.GONE);
					ll_version_content.setVisibility(View.GONE);
				}
			}
			
			if (response.data != null && response.data.isForcibleUpdate) {
				setForcibleUpdate();
			}
		}
	}
	
	/**
	 * Hides the cancel button together with its parent container so no empty row is left behind.
	 * The dialog cannot be cancelled by touch or back press, and the key listener consumes every
	 * key. updateView never undoes these changes, so they last as long as this dialog.
	 */
	private void setForcibleUpdate() {
		if (btnNeg != null) {
			ViewParent p = btnNeg.getParent();
			if (p != null) {
				((View)p).setVisibility(View.GONE);
			}
			btnNeg.setVisibility(View.GONE);
		}
		
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}
	
	
	public interface OnClickListener {
		/**
		 * which is 1 when the positive button was pressed and -1 for the negative one.
		 */
		void onClick(UpdateConfirmDialog dialog, int which);
	}

}
