/*
 * Shows a grid of recommended games to subscribe to, loaded through the base loading screen using
 * the URL, method and response class given here. On submit it posts the user's selected game ids
 * and closes with RESULT_OK when the server accepts them. An empty selection closes with RESULT_OK
 * without any request, and submitting requires a logged-in user.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zendarel.yiyue.R;
import com.selnomex.adapter.SubGameRecommendAdapter;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.BaseResponse;
import com.selnomex.bean.RecommendSubGamesResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.StringUtils;
import com.selnomex.widget.MGGridView;

/**
 * 
 * @description: 推荐订阅的游戏
 */
public class SubGameRecommendAty extends BaseLoadingAty {
	private SubGameRecommendAdapter mAdapter;
	private MGGridView mMGGridView;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		return View.inflate(that, R.layout.activity_sub_game, null);
	}

	@Override
	public void initView() {
		setTitle(R.string._sub_game_title);
		mMGGridView = (MGGridView)findViewById(R.id.mggv_content);
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
		// The adapter must exist before loadData, since loadDataSuccess fills it.
		mAdapter = new SubGameRecommendAdapter(that);
		mMGGridView.setAdapter(mAdapter);
		setLoadingView();
		loadData();
	}

	@Override
	public String getUrl() {
		return Url.HOSTNAME + "recommend/subscribe/games";
	}

	@Override
	public String getMethod() {
		return "get";
	}

	@Override
	public Class getClazz() {
		return RecommendSubGamesResponse.class;
	}

	@Override
	public void loadDataSuccess(Object t) {
		hideLoadingView();
		// A null response is treated as a failed load and shows the generic failure toast.
		if (t == null) {
			loadDataError(null);
			return;
		}
		RecommendSubGamesResponse result = (RecommendSubGamesResponse) t;
		// A successful response with no data shows nothing, and a failed one shows the server's
		// errmsg.
		if (result.isSuccess() && result.data != null) {
			mAdapter.setDatas(result.data.games);
			mAdapter.notifyDataSetChanged();
		} else {
			showToast(result.errmsg);
		}
	}

	@Override
	public void loadDataError(Throwable t) {
		hideLoadingView();
		showToast(R.string._sub_game_get_failure);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			doGameAttention();
			break;

		default:
			break;
		}
	}

	private void doGameAttention() {
		// Stops before reading the user, because the request params need the user's token and id.
		if (!UserCenter.isLogin()) {
			showToast(R.string._need_login);
			return;
		}
		// The adapter builds the id string; empty means nothing was picked.
		String ids = mAdapter.getSelectedIds();
		if (!StringUtils.isEmpty(ids)) {
			setLoadingView();
			String url = Url.HOSTNAME + "user/opt/subscribe-game";
			HttpManager.loadData("post", url,
					HttpManager.getGameAttentionParams(UserCenter.user().ut,
							ids, UserCenter.user().user_id),
					new OnRequestListener() {
						@Override
						public void loadDataSuccess(Object t) {
							hideLoadingView();
							if (t == null) {
								// This calls the listener's own loadDataError, so a null reply
								// shows the subscribe-failure toast.
								loadDataError(null);
								return;
							}
							if (((BaseResponse) t).isSuccess()) {
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								showToast(((BaseResponse) t).errmsg);
							}
						}

						@Override
						public void loadDataError(Throwable t) {
							hideLoadingView();
							showToast(R.string._game_detail_subscribe_failure);
						}
					}, BaseResponse.class);
		} else {
			// With no selection the screen still reports RESULT_OK, the same as a successful
			// subscribe.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
