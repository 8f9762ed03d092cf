/*
 * Short-lived launcher screen. On creation it sets the DownloadManager storage folder, initializes
 * NetManager and starts an anonymous login in the background. After a successful login, it builds
 * an Action from the Intent's "type" extra, hands it to FragmentFactory.startFragment and
 * finishes. After a failed login, it shows a toast and finishes. The refresh button starts the
 * same login again.
 */
package com.valvalix.gameplugin.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cn.emagsoftware.util.CodeException;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.valvalix.gameplugin.R;
import com.valvalix.gameplugin.fragment.FragmentFactory;
import com.valvalix.loginplugin.bean.Action;
import com.valvalix.loginplugin.network.LoginResponse;
import com.valvalix.loginplugin.network.NetManager;
import com.zendarel.youplay.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewGamesActivity extends Activity {

	public static final String TAG = "NewGamesActivity";

	/**
	 * Query string set as the Action URL when the "newGameList" type is requested.
	 */
	private static final String NEW_GAME_LIST_URL_REAL = "cmd=GameList&catalogId=12367";

	/**
	 * The Intent and its "type" extra are saved in onCreate and read later by the login task's
	 * onPostExecute on the UI thread.
	 */
	private Intent mIntent;
	private String mType;
	/**
	 * Set INVISIBLE by onCreate and again by each login task's onPreExecute.
	 */
	private Button mRefreshButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_game_activity);
		
		//set the download path
		setDownloadPath();

		// NetManager must be initialized before the LoginAsyncTask below calls NetManager.login.
		NetManager.init(this, getWindowManager().getDefaultDisplay());
		
		mRefreshButton = (Button) findViewById(R.id.refresh);
		mRefreshButton.setVisibility(View.INVISIBLE);
		
		mRefreshButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				List<Object> list = new ArrayList<>();
				list.add(view);
				MobileDispatcher.monitorListener(list, "com/valvalix/gameplugin/activity/NewGamesActivity$1", "onClick",
						"onClick(Landroid/view/View;)V");
				// Each click starts a new login task, with the same outcome as the first attempt.
				new LoginAsyncTask(NewGamesActivity.this).execute();
			}
		});

		// 获取传递过来的数据
		mIntent = getIntent();
		// If "type" is missing, mType is null and matches neither branch. A successful login then
		// just finishes the activity.
		mType = mIntent.getStringExtra("type");
		
		//try to login
		new LoginAsyncTask(this).execute();
		
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	private void setDownloadPath(){
		// The top folder name comes from the download_folder string resource.
		String downloadPath = getDownloadPath(getString(R.string.download_folder));
		DownloadManager.Default(this).setStoragePath(downloadPath);
	}
	
	/**
	 * Creates <external storage>/<downloadDirName> only if the storage root is writable, then a
	 * "Download" folder inside it if the top folder exists. If the top folder is named "games",
	 * the result is .../games/Download when it can be created and .../games when it cannot. The
	 * mkdir results are not checked.
	 */
	private String getDownloadPath(String downloadDirName){
		File directory = Environment.getExternalStorageDirectory();
		boolean isSdcardRightStatus = directory.canWrite();
		File downloadFolder = new File(directory, downloadDirName);
		boolean downloadFolderExits = downloadFolder.exists();
		if(!downloadFolderExits && isSdcardRightStatus){
			downloadFolder.mkdir();
		}
		if(downloadFolder.exists()){
			downloadFolder = new File(downloadFolder,"Download");
			if(!downloadFolder.exists()){
				downloadFolder.mkdir();
			}
		}
		return downloadFolder.getAbsolutePath();
	}
	
	@Override
	public void onStart() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStart();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
	}

	@Override
	public void onStop() {
		MobileDispatcher.enterActivityLifeCycleMethod(this);
		super.onStop();
		MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
	}

	
	/**
	 * @desc 匿名登录
	 */
	private class LoginAsyncTask extends AsyncTask<String, Long, Boolean> {

		/** 匿名登录 **/
		public static final int LOGIN_TYPE_ANONYMOUS = 2;
		private Context context;

		public LoginAsyncTask(Context context) {
			this.context = context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			try {
				// Logs in anonymously with type 2 and no credentials. Success means the response
				// carries a user. A CodeException is printed and leaves the result false.
				LoginResponse response = NetManager.login(LOGIN_TYPE_ANONYMOUS, null, false, false);
				result = (response.getUser() != null);
			} catch (CodeException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Keeps the refresh button hidden while the login runs.
			mRefreshButton.setVisibility(View.INVISIBLE);
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The value from doInBackground is a boxed primitive and is never null, so unboxing it
			// here is safe.
			if (result) {
				if ("newGameList".equals(mType)) {
					Action action = new Action();
					action.setType("action_type_new_game_list");
					action.setUrl(NEW_GAME_LIST_URL_REAL);

					FragmentFactory.startFragment(NewGamesActivity.this, action, "");
				} else if ("newGameDetail".equals(mType)) {
					Action action = new Action();
					action.setType("gameDetail");
					// The "url" extra may be missing, in which case a null URL is set on the
					// Action.
					String url = mIntent.getStringExtra("url");
					Log.d(TAG, "LoginAsyncTask go to gamedetail url --> " + url);
					action.setUrl(url);

					FragmentFactory.startFragment(NewGamesActivity.this, action, "");
				}	
				// The activity finishes on both success and failure, so it never stays on screen
				// once the login task completes.
				NewGamesActivity.this.finish();
			} else {
				// Uses the context passed to the constructor, which is this activity.
				Toast.makeText(context, R.string.load_failt, Toast.LENGTH_SHORT).show();
				NewGamesActivity.this.finish();
			}
		}
	}

}
