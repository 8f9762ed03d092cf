/*
 * Shows a non-cancellable download-progress dialog for an app update. Its only button moves
 * progress into the background: it dismisses the dialog and posts an ongoing notification with id
 * 101. It then creates a Handler that repeatedly refreshes that notification. setProgress drives
 * the in-dialog bar, while setBackProgress feeds the notification loop through the shared progress
 * and stop fields.
 */
package com.selnomex.widget;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.selnomex.base.SelnomexUpdateHelper;

import java.util.ArrayList;
import java.util.List;

public class UpdateDownloadDialog extends Dialog {

	private TextView tv_progress;
	private ProgressBar pb_progress;
	private Button btn_progress;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	private Handler handler;
	/**
	 * stop starts true, so the first type-1 progress report is what starts the notification loop.
	 */
	private boolean stop = true;
	private int progress;

	public UpdateDownloadDialog(Context context) {
		super(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);

		Window dialogWindow = getWindow();

		dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_update_download, null);
		setContentView(contentView);

		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager m = dialogWindow.getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth(); // 宽度与屏幕相同
		dialogWindow.setAttributes(p);

		tv_progress = (TextView) contentView.findViewById(R.id.tv_progress);

		pb_progress = (ProgressBar) contentView.findViewById(R.id.pb_progress);
		pb_progress.setMax(100);

		// Dialog.findViewById searches the content set above, so this finds the same button as
		// searching contentView would.
		btn_progress = (Button) findViewById(R.id.btn_progress);
		btn_progress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/widget/UpdateDownloadDialog$1", "onClick",
						"onClick(Landroid/view/View;)V");
				UpdateDownloadDialog.this.dismiss();

				mBuilder = new NotificationCompat.Builder(getContext());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
				}
				mBuilder.setWhen(System.currentTimeMillis()).setOngoing(false).setSmallIcon(R.drawable.logo);
				mBuilder.setContentTitle("下载更新").setContentText("进度:").setTicker("下载中...");
				// Progress starts indeterminate until setBackProgress reports the first real
				// value.
				mBuilder.setProgress(0, 0, true);

				mNotificationManager.notify(101, mBuilder.build());

				SelnomexUpdateHelper.isBack = true;

				// refreshes the notification progress every 200 ms until stopped
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 101) {
							if (!stop) {
								mBuilder.setProgress(100, progress, false);
								mBuilder.setContentText("进度：" + progress + "%");
								mNotificationManager.notify(101, mBuilder.build());
								// Each tick re-posts itself after 200 ms, so the notification
								// shows the latest stored progress. For example, reports of 10, 20
								// and 35 within one interval show only 35% at the next tick.
								handler.sendEmptyMessageDelayed(101, 200);
							}
						}
					}
					
				};
			}
		});

		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// Returning true consumes every key, including back, so only the button can close the
		// dialog.
		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}

	public void setProgress(int updatePos) {
		// The bar's max is 100, so updatePos is a percentage: 42 fills the bar to 42% and shows
		// "42%".
		pb_progress.setProgress(updatePos);
		tv_progress.setText(updatePos + "%");
	}

	public void setBackProgress(int updatePos, int type) {
		switch(type){
		// Types 2 and 3 end the background download: the loop is stopped, pending ticks are
		// removed, and the notification is cancelled.
		case 2:
		case 3:
            SelnomexUpdateHelper.isBack = false;
            stop = true;
            handler.removeMessages(101);
            mNotificationManager.cancel(101);
            break;
		case 1:
            progress = updatePos;
            // Only the first report after a stop posts a message; later reports just update
            // progress for the running loop, so no duplicate loops start.
            if (stop) {
                stop = false;
                handler.sendEmptyMessage(101);
            }
            break;
		default:
            break;
		}
	}
}
