/*
 * Binds a game to a list row, given either as a plain GameBean or as a GameBeanSF that adds an
 * extra image. The row shows the icon, name and intro, an optional SDK mark, SF image and top
 * view, and a DownloadButton. update(Serializable) unpacks the bean, fills the views and then
 * calls update(). update() queries DownloadManager by game_id to set the size text and attaches a
 * lazily built listener that only changes button states. Pressing the download button opens the
 * detail video list through its auto-start entry point. Tapping the row opens the plain detail
 * list. No progress bar is shown here.
 */
package com.selnomex.adapter.holder;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.makeramen.RoundedImageView;
import com.zendarel.yiyue.R;
import com.zendarel.youplay.download.DownloadManager;
import com.zendarel.youplay.download.bean.DownloadTaskInfo;
import com.zendarel.youplay.download.network.MyDownloadListener;
import com.selnomex.bean.GameBean;
import com.selnomex.bean.GameBeanSF;
import com.selnomex.bean.event.base.DownloadStartEvent;
import com.selnomex.ui.GameDetailVideoListAty;
import com.selnomex.ui.GameTabAty1;
import com.selnomex.util.Utility;
import com.selnomex.widget.DownloadButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameViewHoldler extends ViewHolder {

	/**
	 * When false, update() leaves the button's visibility as the layout sets it and skips
	 * btn_download.update, but the download listener is still attached.
	 */
	private boolean isDownLoadable = false;

	private RelativeLayout rl_content;
	private RoundedImageView riv_head_portrait;
	private TextView tv_name;
	private TextView tv_size;
	private TextView tv_sub;

	private DownloadButton btn_download;

	private GameBean item;
	private MyDownloadListener listener;

	// profile sf
	private ImageView ivSF;

	// 是否隐藏顶部view
	private boolean isHideTopView;
	/**
	 * viewTop, ivSF, ivMarkSDK and tv_sub may be missing from a given layout, so each is
	 * null-checked before use.
	 */
	private View viewTop;
	// 显示sdk标记
	private ImageView ivMarkSDK;

	public GameViewHoldler(View itemView) {
		super(itemView);

		isDownLoadable = itemView.getResources().getBoolean(
				R.bool.isDownLoadable);
		// container is not declared here; it comes from the ViewHolder superclass.
		rl_content = (RelativeLayout) container.findViewById(R.id.rl_content);
		riv_head_portrait = (RoundedImageView) container
				.findViewById(R.id.riv_head_portrait);
		tv_name = (TextView) container.findViewById(R.id.tv_name);
		tv_size = (TextView) container.findViewById(R.id.tv_size);
		tv_sub = (TextView) container.findViewById(R.id.tv_sub);
		btn_download = (DownloadButton) container
				.findViewById(R.id.btn_download);
		// profile SF
		ivSF = (ImageView) container.findViewById(R.id.ivSF);
		viewTop = container.findViewById(R.id.viewTop);
		ivMarkSDK = (ImageView) container.findViewById(R.id.iv_mark_sdk);
		rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				// The clicked view and the listener's identifying strings go to
				// MobileDispatcher.monitorListener before the click is handled.
				MobileDispatcher.monitorListener(list, "com/selnomex/adapter/holder/GameViewHoldler$1", "onClick",
						"onClick(Landroid/view/View;)V");
				if (item != null) {
					GameDetailVideoListAty.startGameDetailVideoListAty(
							container.getContext(), item.game_id, item.gameTagInternal);
				}
			}
		});
		// 启动下载
		btn_download
				.setOnButtonClickListener(new DownloadButton.OnButtonClickListener() {
					@Override
					public boolean onClick(View view) {
						// A press on the download button opens the detail list in its auto-start
						// form instead of starting a download from the row.
						GameDetailVideoListAty
								.startGameDetailVideoListAtyAutoStart(
										container.getContext(), item.game_id, item.gameTagInternal);
						return true;
					}
				});
	}

	public void update() {
		if (item != null) {
			DownloadTaskInfo info = DownloadManager
					.Default(container.getContext()).queryDownloadTaskByDownloadId(
							item.game_id);
			if (isDownLoadable) {
				// The button is made visible only for downloadable builds.
				btn_download.setVisibility(View.VISIBLE);
				btn_download.update(info);
			}

			if (info == null) {
				// With no task, the size comes from the bean's package_size followed by "MB";
				// otherwise the task's dlTotalBytes is formatted by Utility.getUnitsByBytes.
				tv_size.setText(item.package_size + "MB");
			} else {
				tv_size.setText(Utility.getUnitsByBytes(info.dlTotalBytes));
			}
			if (info == null || !info.isSuccess()) {
				// This listener is attached whether or not isDownLoadable is set, whenever there
				// is no task or the task has not succeeded.
				btn_download.setDownloadListener(getDownloadListener());
			}
		}
	}

	public void update(Serializable serializable, boolean isHideTopView) {
		// The flag is stored before delegating because update(Serializable) reads it; calling
		// update(Serializable) directly reuses the last stored value.
		this.isHideTopView = isHideTopView;
		update(serializable);
	}

	@Override
	public void update(Serializable serializable) {
		if (serializable == null) {
			// A null argument hides the row but keeps its space and leaves the previous item
			// bound.
			container.setVisibility(View.INVISIBLE);
		} else {
			container.setVisibility(View.VISIBLE);
			// The URL stays empty for a plain GameBean, which later hides ivSF.
			String imgUrl = "";
			// An object of any other type leaves the previously bound item in place.
			if (serializable instanceof GameBean) {
				this.item = (GameBean) serializable;
			} else if (serializable instanceof GameBeanSF) {
				GameBeanSF gameBeanSF = (GameBeanSF) serializable;
				this.item = gameBeanSF.game;
				imgUrl = gameBeanSF.image;
			}
			// 显示sdk标记
			if(ivMarkSDK != null){
				ivMarkSDK.setVisibility(item.isShowMark() ? View.VISIBLE:View.GONE);
			}
			// Clearing the cache makes update() attach a newly created listener for this bean.
			listener = null;
			riv_head_portrait.setAsyncCacheImage(item.icon,
					R.drawable.ic_game_default);
			tv_name.setText(item.name);
			if (tv_sub != null) {
				tv_sub.setText(item.intro);
			}
			if (ivSF != null) {
				// Visibility is set only in the loader callbacks. On failure or cancellation the
				// SF view falls back to the icon_game_sf drawable and is still shown; on success
				// it shows the loaded image.
				if (!TextUtils.isEmpty(imgUrl)) {
					ImageLoader.getInstance().displayImage(imgUrl, ivSF,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String s, View view) {

								}

								@Override
								public void onLoadingFailed(String s, View view,
															FailReason failReason) {
									ivSF.setImageResource(R.drawable.icon_game_sf);
									ivSF.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingComplete(String s,
															  View view, Bitmap bitmap) {
									ivSF.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String s,
															   View view) {
									ivSF.setImageResource(R.drawable.icon_game_sf);
									ivSF.setVisibility(View.VISIBLE);
								}
							});
				} else {
					ivSF.setVisibility(View.GONE);
				}
			}
			btn_download.setGame(item);
			btn_download
					.setDownloadStateListener(new DownloadButton.OnDownloadStateListener() {
						@Override
						public boolean shouldStart(boolean isContinue) {
							return false;
						}

						@Override
						public void onRequestStoragePermission(){
							// A storage permission request records this button through
							// GameTabAty1.setClickedButton.
							GameTabAty1.setClickedButton(btn_download);
						}

						@Override
						public void onInstall(String gameId) {

						}
					});
			if (viewTop != null) {
				if (this.isHideTopView) {
					// INVISIBLE rather than GONE keeps the top view's space in the row.
					viewTop.setVisibility(View.INVISIBLE);
				} else {
					viewTop.setVisibility(View.VISIBLE);
				}
			}
			// This must run last, after item is set and the listener cleared, because update()
			// depends on both.
			update();
		}
	}

	private MyDownloadListener getDownloadListener() {
		if (listener == null) {
			listener = new MyDownloadListener(GameViewHoldler.class.getName()) {

				@Override
				public void onPending() {
					// Each callback passes a fixed state code, or for errors the error type, to
					// DownloadButton.updateByState; no progress views are touched.
					btn_download.updateByState(190);
				}

				@Override
				public void onRunning() {
					btn_download.updateByState(192);
					if (item != null) {
						// onRunning also posts a DownloadStartEvent with the game id on the
						// default EventBus.
						EventBus.getDefault().post(
								new DownloadStartEvent(item.game_id));
					}
				}

				@Override
				public void onProgress(long dlCurrentBytes, long dlTotalBytes) {
				}

				@Override
				public void onStop() {
					btn_download.updateByState(193);
				}

				@Override
				public void onError(int errorType) {
					btn_download.updateByState(errorType);
				}

				@Override
				public void onCancel(String downloadId) {
					btn_download.updateByState(-100);
				}

				@Override
				public void onFinish(String dlDestination) {
					btn_download.updateByState(200);
				}
			};
		}
		return listener;
	}
}
