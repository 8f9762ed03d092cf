/*
 * Builds a settings screen. It binds table cells found in the host activity, shows the app version
 * and the image cache size, and routes taps to cache clearing, logout, an autoplay-on-Wi-Fi
 * toggle, update checks and in-app web pages opened through the plugin host activity. View lookups
 * go through mContext, which is set in onCreateFragmentView, so that call must run before
 * initView. The cache size is recomputed off the main thread on every resume. ClearCacheTask
 * deletes the cache in the background and then blanks the size shown in the cell.
 */
package com.selnomex.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.androidex.widget.asyncimage.AsyncImageView;
import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.colm.MgAgent;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuLoginSDKHelper;
import com.selnomex.application.SelnomexApplication;
import com.selnomex.base.SelnomexUpdateHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.VersionUpdateResponse;
import com.selnomex.network.Url;
import com.selnomex.ui.AboutUsAty;
import com.selnomex.ui.HomeAty;
import com.selnomex.ui.WebBrowserAty;
import com.selnomex.ui.base.BaseTitleFragment;
import com.selnomex.util.AndroidUtils;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.PrefrenceUtil;
import com.selnomex.widget.ConfirmDialog;
import com.selnomex.widget.TableCell;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.velnerix.dynamicload.BasePluginFragmentActivity;
import com.velnerix.dynamicload.internal.WXIntent;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps on the cells and the logout button arrive at onClick, because setOnClickListener registers
 * this fragment as their listener. The autoplay switch accessory gets its own anonymous listener
 * instead.
 */
public class MoreFragment extends BaseTitleFragment {
    /**
     * Host activity captured when the view is created. It is used for package lookups, view
     * lookups and logout.
     */
    private Activity mContext;
    
    private TableCell tc_check_new_version;
    private TableCell tc_clear_cache;
    private TableCell tc_switch_autoplay;
    private Button btn_logout;
    private TableCell tc_about_us;
    private TableCell tc_support,tc_score,tc_feedback,tc_guide;
    
    public static String IsHideNavFlag = "isHideNav";
    
    @Override
	protected View onCreateFragmentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
    	mContext = getActivity();
        return inflater.inflate(R.layout.fg_more, container, false);
    }
    
    /**
     * Asks for confirmation before clearing. Only the button reported as 1 starts deleteCache; any
     * other value leaves the cache untouched.
     */
    public void clearLayout$Click() {
    	MgAgent.onEvent(getActivity(), "Settings", "CleanCache", 8);
    	final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
		confirmDialog.setMessage(getActivity().getString(R.string._more_clear_cache_dialog_msg))
				.setNegativeButton(getActivity().getString(R.string._text_common_neg))
				.setPositiveButton(getActivity().getString(R.string._text_common_pos));
		confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			
			@Override
			public void onClick(ConfirmDialog noticeDialog, int button) {
				switch (button) {
				case 1:
					deleteCache();
					break;
				default:
					break;
				}
			}
		});
		confirmDialog.show();
    }
    
    /**
     * Reached only for a logged-in user (see onClick). The negative and positive buttons get
     * different drawables, and only button 1 calls logout.
     */
    public void Logout$Click() {
    	MgAgent.onEvent(getActivity(), "Settings", "ClickLogout", 8);
		final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
		confirmDialog.setMessage(getActivity().getString(R.string._more_logout_dialog_msg))
				.setNegativeButton(getActivity().getString(R.string._text_common_neg), 
				    getResources().getDrawable(R.drawable.bt_corner_blue_selected_sharp))
				.setPositiveButton(getActivity().getString(R.string._text_common_pos),
				    getResources().getDrawable(R.drawable.bt_corner_gray_selected_sharp));
		confirmDialog.setOnClickListener(new ConfirmDialog.OnClickListener() {
			
			@Override
			public void onClick(ConfirmDialog noticeDialog, int button) {
				switch (button) {
				case 1:
					logout();
					break;
				default:
					break;
				}
			}
		});
		confirmDialog.show();
    }
    
    @Override
    public void initView() {
    	super.initView();
		tc_about_us = (TableCell)findViewById(R.id.tc_about_us);
		tc_support = (TableCell)findViewById(R.id.tc_support);
		tc_feedback = (TableCell)findViewById(R.id.tc_feedback);
		tc_score = (TableCell)findViewById(R.id.tc_score);
		tc_guide = (TableCell)findViewById(R.id.tc_guide);
		
        tc_clear_cache = (TableCell)findViewById(R.id.tc_clear_cache);
        tc_check_new_version = (TableCell)findViewById(R.id.tc_check_new_version);
        // The version cell is filled here at once, while the cache cell is filled later by
        // initCacheSize on resume.
        tc_check_new_version.setValue(getCurVersionInfo(), R.color.main_color_dark_level2);
        tc_clear_cache.getTvValue().setGravity(Gravity.NO_GRAVITY | Gravity.LEFT);

        tc_switch_autoplay = (TableCell) findViewById(R.id.tc_switch_autoplay);
        tc_switch_autoplay.getIbAccessory().setImageResource(R.drawable.bt_more_switch_selector);
        
        btn_logout = (Button) findViewById(R.id.btn_logout);
		// Logged-out users see the same button relabelled as login. onClick then calls logout
		// directly, without a dialog.
		if(!UserCenter.isLogin())
			btn_logout.setText(getString(R.string._settings_login));
		// The switch state mirrors the stored autoplay preference at the time the view is built.
		if(PrefrenceUtil.getAutoPlayInWifi(getActivity()))
            tc_switch_autoplay.getIbAccessory().setSelected(true);
        else tc_switch_autoplay.getIbAccessory().setSelected(false);
		tc_switch_autoplay.getIbAccessory().setVisibility(View.VISIBLE);
		
		setOnClickListener();
	}
    
    @Override
    public void initData() {
        hideLoadingView();
        // The settings screen hides the navigation bar inherited from the base fragment.
        getNavigationBar().setVisibility(View.GONE);
    }
    
    @Override
	public void onResume() {
    	super.onResume();
    	// Recomputes the cache size each time the fragment returns to the foreground, so images
    	// cached elsewhere in the app show up in the figure.
    	initCacheSize();
        MobclickAgent.onPageStart(this.getClass().getName());	
	}
    
    private void setOnClickListener(){
    	tc_about_us.setOnClickListener(this);
    	tc_support.setOnClickListener(this);
    	tc_feedback.setOnClickListener(this);//意见反馈
    	tc_score.setOnClickListener(this);//给我们评分
    	tc_guide.setOnClickListener(this);//使用帮助
    	tc_check_new_version.setOnClickListener(this);
        tc_clear_cache.setOnClickListener(this);
        // The toggle reads the stored preference rather than the view's selected state, then
        // writes the flipped value and the matching selected state together, so the two stay in
        // step.
        tc_switch_autoplay.getIbAccessory().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Hands the clicked view, this listener's class name and its method signature to
            	// MobileDispatcher.monitorListener before the toggle runs.
            	List<Object> list = new ArrayList<>();
            	list.add(v);
            	MobileDispatcher.monitorListener(list, "com/selnomex/ui/fragment/MoreFragment$3", "onClick",
            			"onClick(Landroid/view/View;)V");
            	if(PrefrenceUtil.getAutoPlayInWifi(getActivity())) {
            		PrefrenceUtil.putAutoPlayInWifi(getActivity(), false);
                    tc_switch_autoplay.getIbAccessory().setSelected(false);
            	}else {
            		PrefrenceUtil.putAutoPlayInWifi(getActivity(), true);
            		tc_switch_autoplay.getIbAccessory().setSelected(true);
            	}
            }
        });
        btn_logout.setOnClickListener(this);
    }
    
    private String getCurVersionInfo(){
    	String curVersionName="";
    	// Looks up this app's own package. If that throws NameNotFoundException, the empty string
    	// set above is returned.
    	PackageManager pm = mContext.getPackageManager();
        PackageInfo packInfo;
		try {
			packInfo = pm.getPackageInfo(mContext.getPackageName(),0);
			String versionName = packInfo.versionName;
			// Show at most the first five characters of the version name
			if (versionName != null) {
				// For example, 1.2.10 becomes 1.2.1, while 1.0 is shown unchanged.
				curVersionName = versionName.length() > 5 ? versionName.substring(0, 5) : versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {}
        return curVersionName;
    }

	@Override
    public void onClick(View v) {
		
		WXIntent wxIntent = null;
        // Cases that open a page only set wxIntent, and the shared launch after the switch starts
        // it. tc_clear_cache returns early, and the other cases act inline.
        switch (v.getId()) {
        case R.id.btn_logout:
		// Logged-in users confirm through a dialog first. Logged-out users go straight to logout,
		// which finishes the host activity.
		if(UserCenter.isLogin())
			Logout$Click();
		else logout();
			break;
		case R.id.tc_switch_autoplay:
			MgAgent.onEvent(getActivity(), "Settings", "switch_autoplay_onWifi", 8);
			if(PrefrenceUtil.getAutoPlayInWifi(getActivity())){
				PrefrenceUtil.putAutoPlayInWifi(getActivity(), false);
				tc_switch_autoplay.getIbAccessory().setSelected(false);
			}else{
				PrefrenceUtil.putAutoPlayInWifi(getActivity(), true);
				tc_switch_autoplay.getIbAccessory().setSelected(true);
			}
			break;
		case R.id.tc_clear_cache:
			clearLayout$Click();
			return;
		case R.id.tc_about_us:
        	MgAgent.onEvent(getActivity(), "Settings", "AboutUs", 8);
            LogTools.e("BaseTitleFragment", "onClick about us, getPackageName--"+HomeAty.PACKAGE_NAME);
			wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, AboutUsAty.class);
            break;
		case R.id.tc_support:
			wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
			wxIntent.putExtra("title", getString(R.string._more_support));
            wxIntent.putExtra("useWebTitle", false);
            // The support page URL is built by inserting a channel id into a fixed query string
            // with String.format.
            wxIntent.putExtra("url", String.format("http://support.example/api/knowledgeWap?channelId=%s&isHaveHead=1", "YOUR_APP_ID"));
			break;
		case R.id.tc_guide:
			wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
			wxIntent.putExtra("title", getString(R.string._title_guide));
            wxIntent.putExtra("useWebTitle", false);
            wxIntent.putExtra("url", Url.GUID_URL);
			break;
		case R.id.tc_feedback:
			toFeedBack(0);
			break;
		case R.id.tc_score:
			toFeedBack(1);
			break;
        case R.id.tc_check_new_version:
        	MgAgent.onEvent(getActivity(), "Settings", "Check_new_Version", 8);
            // The helper answers through two callbacks. When an update exists nothing is shown
            // here; only the no-update and failure cases show a toast.
            SelnomexUpdateHelper.instance().update(new SelnomexUpdateHelper.CheckUpdateListener() {
                @Override
                public void checkUpdateSuccess(boolean hasUpdate, VersionUpdateResponse response) {
                    if(!hasUpdate) {
                        // The check is asynchronous, so the fragment may be detached or its
                        // activity finishing by the time it answers; the toast is skipped then.
                        FragmentActivity activity = getActivity();
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        Toast.makeText(activity, activity.getResources().getString(R.string.newest), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void checkUpdateFailed() {
                    // A failed check shows the network timeout message.
                    FragmentActivity activity = getActivity();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    Toast.makeText(activity, activity.getResources().getString(R.string._more_net_timeout), Toast.LENGTH_SHORT).show();
                }
            }, getActivity());
            break;
        default:
            break;
        }
        
        if(wxIntent != null) {
            // The cast requires the host to be a BasePluginFragmentActivity, or it throws
            // ClassCastException. The returned code is only logged.
            int res = ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
            LogTools.e("BaseTitleFragment", "start about us, res--"+res);
        }

    }
    
	/**
	 * Clears the session through UserCenter, builds the login SDK helper with false and null
	 * arguments, then finishes the host activity, which closes this screen.
	 */
	private void logout() {
		UserCenter.logout(mContext);
		new MiGuLoginSDKHelper(getActivity(), false, null);
		getActivity().finish();
	}
	
      /**
       * Searches the host activity's whole view tree rather than this fragment's own root. It
       * needs mContext to be set already.
       */
      private View findViewById(int viewId) {
    	  return mContext.findViewById(viewId);
      }
      
      /**
       * Ends the analytics page session started in onResume, using the same class-name key so the
       * start and end calls pair up.
       */
      public void onPause() {
    	  super.onPause();
    	  MobclickAgent.onPageEnd(this.getClass().getName());
      }
      
      private void deleteCache(){
    	  LogTools.v("BaseTitleFragment", "deleteCache");
    	  new ClearCacheTask().execute();
      }
      
      /**
       * 初始化缓存占用空间大小
       */
      private void initCacheSize(){
    	  // Measures the image cache directory on a background thread. Any failure in sizing
    	  // yields null, and a null result leaves the cell's current value as it was.
    	  try {
			new AsyncTask<Void, Void, String>(){

				@Override
				protected String doInBackground(Void... params) {
					String s = null;
					try {
						s = AndroidUtils.FormatFileSize(AndroidUtils.getFileSize(AsyncImageView.mImageDir));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return s;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(result!=null)
						tc_clear_cache.setValue("(" + result + ")", R.color.main_color_red3);
				}


			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
      }
      
    /**
     * Deletes both the image cache and the whole app cache directory, with the loading view shown
     * during the work. Cancelling the task also hides the loading view.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoadingView();
        }

        @Override
        protected Void doInBackground(Void... params) {
            AsyncImageView.clearCache();
            AndroidUtils.recursionDeleteFile(SelnomexApplication.getAppContext().getCacheDir());
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideLoadingView();
        }

        @Override
        protected void onPostExecute(Void result) {
            FragmentActivity activity = getActivity();
            // If the fragment was detached during the delete, no toast or cell update happens.
            if (activity == null) {
                return;
            }
            hideLoadingView();
            Toast.makeText(activity, activity.getString(R.string._more_clear_cache_successed), Toast.LENGTH_SHORT).show();
            // Blanks the shown size; the next resume recomputes it.
            tc_clear_cache.setValue("",R.color.main_color_red3);
        }
 
    }
    
	/**
	 * Toasts only when the caller has set userClick: status 1 shows the newest-version message and
	 * status 3 the timeout message, and any other status does nothing. The context is cast to
	 * Activity for the toast, so it must be one.
	 */
	public static class MyUmengUpdateListener implements UmengUpdateListener{
        private Context context;
        public boolean userClick = false;
        
		public MyUmengUpdateListener(Context context){
			this.context=context;
		}
		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			switch (updateStatus) {
			case 1:
				if(userClick)	CommonUnity.getToast((Activity)context, context.getString(R.string._more_newest_version), -1).show();
				break;
			case 3:
				if(userClick)	CommonUnity.getToast((Activity)context, context.getString(R.string._more_net_timeout), -1).show();
				break;

			default:
				break;
			}
		}
    	
    }
    
    //trickRequestId  0意见反馈 1给我们评分
    private void toFeedBack(int trickRequestId) {
    	// Starts from Url.NPS_FEEDBACK. The query is appended and the page opened only for a
    	// logged-in user with a non-empty phone; otherwise a login prompt toast is shown.
    	StringBuilder stringBuilder = new StringBuilder();
    	stringBuilder.append(Url.NPS_FEEDBACK);

    	if(UserCenter.isLogin() && UserCenter.user() != null && !TextUtils.isEmpty(UserCenter.user().phone)){
			
			stringBuilder.append("?appname=").append(getResources().getString(R.string.app_name));
			
			stringBuilder.append("&userid=").append(UserCenter.user().phone);
			// Feedback (id 0) sends qtype 02. Any other id, such as 1 for rating, sends 01.
			if(trickRequestId == 0) {
				stringBuilder.append("&qtype=").append("02");
			}else {
				stringBuilder.append("&qtype=").append("01");
			}
			stringBuilder.append("&qchannel=").append("02");
			stringBuilder.append("&accesscode=").append("YOUR_ACCESS_CODE");
			// The version sent here is the numeric version code, not the truncated name shown in
			// the version cell.
			stringBuilder.append("&appversion=").append(String.valueOf(AndroidUtils.getVersionCode(SelnomexApplication.getAppContext()))) ;
		
			stringBuilder.append("&apptype=").append("安卓");
			stringBuilder.append("&model=").append(Build.MODEL);
			stringBuilder.append("&modelversion=").append(Build.VERSION.SDK_INT);
			
			stringBuilder.append("&appchannel=").append(AndroidUtils.getChannel(SelnomexApplication.getAppContext()));
			

			// age, nl, el and city are sent as keys with empty values.
			stringBuilder.append("&age=");
			// A gender of 2 picks the first value. Every other gender, including an unset 0, picks
			// the second.
			stringBuilder.append("&sex=").append(UserCenter.user().gender==2?"女":"男");
			stringBuilder.append("&nl=");
			stringBuilder.append("&el=");
			stringBuilder.append("&city=");
			
			WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
			if(trickRequestId == 0) {
				wxIntent.putExtra("title", getString(R.string._more_feedback));
			}else {
				wxIntent.putExtra("title", getString(R.string._more_score));
			}
			
			wxIntent.putExtra("url", stringBuilder.toString());
			//隐藏标题栏
			wxIntent.putExtra("hideTitle", true);
            ((BasePluginFragmentActivity) getActivity()).startPluginActivity(wxIntent);
		}else {
			Toast.makeText(getContext(), "请先登陆", Toast.LENGTH_LONG).show();
		}
    }
    
}
