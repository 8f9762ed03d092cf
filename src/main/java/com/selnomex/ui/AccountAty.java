/*
 * An account screen that shows the logged-in user's profile from local storage and lets them edit
 * fields, change the head portrait, bind accounts and log out. onResume drives refreshView, which
 * fills the cells from UserCenter and starts two background requests: one for the user's gold
 * balance and one phone check whose result toggles v_update_tip. Head changes run camera or album,
 * then ClipPictureActivity, then two chained uploads in onActivityResult, uploadPhoto and
 * onUploadFinished. Binding progress and results arrive through EventBus events handled on the
 * main thread.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.zendarel.colm.MgAgent;
import com.zendarel.colm.SharedPrefUtil;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.qqapi.QQLoginHelper;
import com.zendarel.youplay.wxapi.WXLoginHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.CreditUserResponse;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.SmallFileResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.bean.event.BindingLoadingEvent;
import com.selnomex.bean.event.BindingResultEvent;
import com.selnomex.bean.event.LoginUserCancelledEvent;
import com.selnomex.bean.event.base.Event;
import com.selnomex.constant.Globals;
import com.selnomex.engine.CreditEngine;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.picture.ClipPictureActivity;
import com.selnomex.pojo.UserInfo;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.CommonUnity;
import com.selnomex.util.LogTools;
import com.selnomex.util.OnSelectedDialogBtnListener;
import com.selnomex.widget.TableCell;
import com.umeng.analytics.MobclickAgent;
import com.velnerix.dynamicload.internal.WXIntent;

import java.io.File;
import java.io.FileNotFoundException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountAty extends BaseLoadingAty implements OnRequestListener,OnSelectedDialogBtnListener {
	private static final String TAG = "AccountAty";
	/**
	 * Gold balance at or above which tv_umi_lottery_enable is shown; with 1000, a balance of 1000
	 * shows it and 999 hides it.
	 */
	private static final int CAN_LOTTERY_GOLD_NUM = 1000;

	/**
	 * Head image URL last handed to tc_head_portrait, kept so refreshView can skip reloading the
	 * image when nothing changed.
	 */
	private String strHeadUrl;
	
	private Activity mContext;
	private Button btn_logout;
	private TableCell tc_head_portrait;
	private TableCell tc_user_name;
	private TableCell tc_nickname;
	private TableCell tc_download_tool;
	private TableCell tc_change_pwd;
	private TableCell tc_gender;
	private TableCell tc_sign;
	private TableCell tc_announcement;
	private TableCell tc_gift;
	private TableCell tc_bind_phone;
	private SharedPrefUtil prefUtil;
	
	private RelativeLayout rl_umi;
	private View v_umi_tip;
	private TextView tv_umi_lottery_enable;
	private TextView tv_umi_gold;
	/**
	 * Starts at -1 until a credit response arrives; getYoumi treats any value above -1 as a real
	 * balance to display.
	 */
	private long gold = -1;
	/**
	 * Set by refreshView from stored user info; the binding handlers, the binding state updates
	 * and the upload completion all read or write it afterwards.
	 */
	private UserInfo uInfo;
	
	private View v_update_tip;
	private View rl_bind_other;
	private ImageButton ib_bind_qq;
	private ImageButton ib_bind_weixin;
	
	private RelativeLayout rv_update_account;
	/**
	 * Keeps the host activity in mContext so dialogs, toasts and cropImage have an Activity to
	 * work with.
	 */
	@Override
	protected View onCreateView(Bundle bundle){
		mContext = that;
		return View.inflate(that, R.layout.activity_account, null);
	}

	/**
	 * Binds all cells and buttons and shows default sign and announcement text until refreshView
	 * overwrites them with stored values.
	 */
	@Override
	public void initView(){
		tc_head_portrait = (TableCell) findViewById(R.id.tc_head_portrait);
		tc_user_name = (TableCell) findViewById(R.id.tc_user_name);
		tc_nickname = (TableCell) findViewById(R.id.tc_nickname);
		tc_download_tool = (TableCell) findViewById(R.id.tc_download_tool);
		tc_change_pwd = (TableCell) findViewById(R.id.tc_change_pwd);
		tc_gender = (TableCell) findViewById(R.id.tc_gender);
		tc_sign = (TableCell) findViewById(R.id.tc_sign);
		tc_sign.setValue(getResources().getString(R.string._default_sign));
		tc_announcement = (TableCell) findViewById(R.id.tc_announcement);
		tc_announcement.setValue(getResources().getString(R.string._default_broadcast));
		tc_gift = (TableCell) findViewById(R.id.tc_gift);
		tc_bind_phone = (TableCell) findViewById(R.id.tc_bind_phone);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		rv_update_account = (RelativeLayout)findViewById(R.id.update_account);
		
		rl_umi = (RelativeLayout) findViewById(R.id.rl_umi);
		v_umi_tip = findViewById(R.id.v_umi_tip);
		tv_umi_lottery_enable = (TextView) findViewById(R.id.tv_umi_lottery_enable);
		tv_umi_gold = (TextView) findViewById(R.id.tv_umi_gold);
		tc_head_portrait.showImageView(true);
		v_update_tip = findViewById(R.id.v_update_tip);
		
		rl_bind_other = findViewById(R.id.rl_bind_other);
		ib_bind_qq = (ImageButton) findViewById(R.id.ib_bind_qq);
		ib_bind_weixin = (ImageButton) findViewById(R.id.ib_bind_weixin);
		prefUtil = new SharedPrefUtil(that);
		
		setTitle(getResources().getString(R.string._account_account));

		setOnClickListener();
		
		// The phone cell and the whole other-account binding row start hidden; hideUserInfoView
		// hides them again when no user is available.
		tc_bind_phone.setVisibility(View.GONE);
		rl_bind_other.setVisibility(View.GONE);
		ib_bind_weixin.setVisibility(View.GONE);
		ib_bind_qq.setVisibility(View.GONE);
	}
	
	/**
	 * Every clickable view routes to this activity's onClick, which tells them apart by view id.
	 */
	private void setOnClickListener(){
		tc_head_portrait.setOnClickListener(this);
		tc_user_name.setOnClickListener(this);
		tc_nickname.setOnClickListener(this);
		tc_download_tool.setOnClickListener(this);
		tc_change_pwd.setOnClickListener(this);
		tc_gender.setOnClickListener(this);
		tc_sign.setOnClickListener(this);
		tc_gift.setOnClickListener(this);
		tc_announcement.setOnClickListener(this);
		tc_bind_phone.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
		ib_bind_qq.setOnClickListener(this);
		ib_bind_weixin.setOnClickListener(this);
		rv_update_account.setOnClickListener(this);
		rl_umi.setOnClickListener(this);
	}

	@Override
	public void initData(){

	}

	/**
	 * Profile cells that set changeType share the single ChangePersonalInfoAty intent launched at
	 * the end. Other cases open their own screens or return early, and an unknown id falls through
	 * with changeType null, so nothing launches.
	 */
	@Override
	public void onClick(View v){
		super.onClick(v);
		// Built before the switch but started only when a case sets changeType; for example,
		// tapping tc_gender sends CHANGE_GENDER.
		WXIntent intent = new WXIntent(getPackageName(), ChangePersonalInfoAty.class);
		String changeType = null;
		
		switch(v.getId()){
			case R.id.tc_head_portrait:
				MgAgent.onEvent(that, "MyAccount", "ClickChangeHeadView", 9);
				CommonUnity.showDialog(mContext,
						getResources().getString(R.string._account_photograph),
						getResources().getString(R.string._account_album),
						getResources().getString(R.string._account_cancel), this);
				break;
			case R.id.tc_user_name:
				changeType = ChangePersonalInfoAty.CHANGE_USERNAME;
				break;
			case R.id.tc_nickname:
				changeType = ChangePersonalInfoAty.CHANGE_NICKNAME;
				MgAgent.onEvent(this, "MyAccount", "ClickChangeName", 9);
				break;
			case R.id.tc_gender:
				changeType = ChangePersonalInfoAty.CHANGE_GENDER;
				MgAgent.onEvent(this,"MyAccount", "ClickChangeGender", 9);
				break;
			case R.id.tc_sign:
				changeType = ChangePersonalInfoAty.CHANGE_SIGN;
				MgAgent.onEvent(this,"MyAccount", "ClickChangeSign",9);
				break;
			case R.id.tc_gift:
				WXIntent presentIntent = new WXIntent(getPackageName(), GiftAty.class);
				startPluginActivity(presentIntent);
				break;
			case R.id.tc_announcement:
				changeType = ChangePersonalInfoAty.CHANGE_ANNOUNCEMENT;
				MgAgent.onEvent(this,"MyAccount", "ClickChangeBroadcast",10);
				break;
			case R.id.rl_umi:
				// Records that the lottery page was opened; refreshView reads this flag to hide
				// v_umi_tip on later visits.
				prefUtil.setValue("isLotteried", true);
				WXIntent umiIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
				umiIntent.putExtra("url", Url.UMI);
				startPluginActivity(umiIntent);
				break;
			case R.id.tc_download_tool:
				WXIntent wxIntent = new WXIntent(HomeAty.PACKAGE_NAME, WebBrowserAty.class);
				wxIntent.putExtra("title", getResources().getString(R.string._download_tool_aty_title));
				wxIntent.putExtra("url", Url.LIVE_TOOL);
				startPluginActivity(wxIntent);
				break;
			case R.id.tc_change_pwd:
				AuthnHelper mAuthnHelper = new AuthnHelper(this);
				mAuthnHelper.setThemeColor(R.color.main_color);
				mAuthnHelper.resetPassword("YOUR_APP_ID", "YOUR_APP_KEY", null, null, null, null);
				break;
			case R.id.tc_bind_phone:
				WXIntent bindPhoneIntent = new WXIntent(this.getPackageName(), BindPhoneAty.class);
				startPluginActivity(bindPhoneIntent);
				// Returns instead of breaking because no ChangePersonalInfoAty launch is needed;
				// the three binding cases below do the same.
				return;
			case R.id.update_account:
				WXIntent updateIntent = new WXIntent(this.getPackageName(), UpdateAccountAty.class);
				startPluginActivity(updateIntent);
				v_update_tip.setVisibility(View.GONE);
				MgAgent.onEvent(this, "MyAccount", "ClickUpdateAccount", 8);
				break;
			case R.id.ib_bind_qq:
				// Binding starts only when uInfo says the account is not yet bound. The loading
				// view is shown first and hidden again right away if the helper refuses to start;
				// otherwise a binding event will later hide it.
				if(!uInfo.binding.qq){
					setLoadingView();
					if(!QQLoginHelper.getInstance().binding(this, false)){
						CommonUnity.getToast(that, getString(R.string._bind_qq_failure), -1).show();
						hideLoadingView();
					}
				}
				return;
			case R.id.ib_bind_weixin:
				if(!uInfo.binding.weixin){
					setLoadingView();
					if(!WXLoginHelper.getInstance().binding(this, false)){
						CommonUnity.getToast(that, getString(R.string._bind_weixin_failure), -1).show();
						hideLoadingView();
					}
				}
				return;
			case R.id.btn_logout:
				// Clears the login through UserCenter and closes this screen, so no stale profile
				// stays visible.
				UserCenter.logout(mContext);
				MgAgent.onEvent(this, "MyAccount","ClickLogout",9);
				finish();
				break;
		}
		
		if(changeType != null){
			intent.putExtra(ChangePersonalInfoAty.CHANGE_TYPE, changeType);
			startPluginActivity(intent);
		}
	}
	
	/**
	 * Registering here and unregistering in onDestroy keeps the bus from delivering events to a
	 * destroyed activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Runs on the main thread, so views can be changed directly. A binding result always hides the
	 * loading view and shows the message; only on success are the button states redrawn. A
	 * cancelled login just hides the loading view, and a loading event toggles it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Event event)
	{
		if(event instanceof BindingResultEvent){
			
			BindingResultEvent brevent = (BindingResultEvent) event;
			hideLoadingView();
			if(brevent.success){
				updateBindingOther();
			}
			CommonUnity.getToast(that, brevent.message, -1).show();
		}else if(event instanceof LoginUserCancelledEvent){
			hideLoadingView();
		}else if(event instanceof BindingLoadingEvent){
			
			BindingLoadingEvent evt = (BindingLoadingEvent) event;
			if(evt.isLoading){
				setLoadingView();
			}else{
				hideLoadingView();
			}
		}
	}
	
	private void changeAccount(){
		
	}
	
	/**
	 * Reloads the profile on every return to this screen, so edits made in ChangePersonalInfoAty
	 * or UpdateAccountAty show up. It also clears any loading view left from an interrupted
	 * binding.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// Page start and end calls are paired between onResume and onPause so the analytics
		// library can time this screen.
		MobclickAgent.onPageStart(TAG); //统计页面
		MobclickAgent.onResume(that);
		MgAgent.onResume(that);
		refreshView();
		hideLoadingView();
	}

	@Override
	public void onPause(){
		super.onPause();
		
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
		MgAgent.onPause(that);
	}

	/**
	 * The gold request is sent whether or not a user is logged in. Without a login, or with no
	 * user info on storage, the profile cells are hidden instead of filled.
	 */
	private void refreshView(){
		/*查询用户易币*/
		getYoumi();
		if(UserCenter.isLogin()){
			uInfo = UserCenter.getUserInfoFromSD();
			if(uInfo != null){
				tc_head_portrait.setVisibility(View.VISIBLE);
				tc_nickname.setVisibility(View.VISIBLE);
				tc_change_pwd.setVisibility(View.VISIBLE);
				tc_gender.setVisibility(View.VISIBLE);
				tc_sign.setVisibility(View.VISIBLE);
				tc_announcement.setVisibility(View.VISIBLE);
				tc_gift.setValue("" + uInfo.gift_num);
				// Reloads the portrait unless strHeadUrl is non-empty and equal to uInfo.logo,
				// then remembers uInfo.photo as the loaded URL.
				if(TextUtils.isEmpty(strHeadUrl) || TextUtils.isEmpty(uInfo.logo) || (!strHeadUrl.equals(uInfo.logo))){
					strHeadUrl = uInfo.photo;
					tc_head_portrait.setImageView(uInfo.photo, R.drawable.ic_default_head);
				}
				// Empty name, nickname, sign or announcement values leave the cell's existing
				// text, such as the defaults set in initView.
				if(!TextUtils.isEmpty(uInfo.name))
					tc_user_name.setValue(uInfo.name);
				if(!TextUtils.isEmpty(uInfo.nickname))
					tc_nickname.setValue(uInfo.nickname);
				if(!TextUtils.isEmpty(uInfo.signature))
					tc_sign.setValue(uInfo.signature);
				if(!TextUtils.isEmpty(uInfo.announcement))
					tc_announcement.setValue(uInfo.announcement);
				// Once the lottery page has been opened, the tip dot stays invisible; it is never
				// made visible again here.
				if(prefUtil.getValue("isLotteried", false)){
					v_umi_tip.setVisibility(View.INVISIBLE);
				}
				updateBindingPhone();
				updateBindingOther();
				// Asks the server about the stored phone and token; infoListener shows or hides
				// v_update_tip from the answer.
				process(uInfo);
				// Only gender 2 picks the first label. Every other value, including 0 or 1, falls
				// to the default label.
				switch(uInfo.gender){
					case 2:
						tc_gender.setValue("女");
						break;
					default:
						tc_gender.setValue("男");
						break;
				}
			}else{
				hideUserInfoView();
			}
		}else{
			hideUserInfoView();
		}
	}
	
	/**
	 * Shows the bound phone number, or the unbound text when the phone field is null or empty.
	 */
	private void updateBindingPhone(){
		String bindingText = uInfo.phone;
		if(TextUtils.isEmpty(uInfo.phone)){
			bindingText = getString(R.string._bind_unbind_text);
		}
		tc_bind_phone.setValue(bindingText);
	}
	/**
	 * When both bind buttons are hidden, it returns before touching rl_bind_other or reading
	 * uInfo.binding.
	 */
	private void updateBindingOther(){
		if(ib_bind_qq.getVisibility() == View.VISIBLE || ib_bind_weixin.getVisibility() == View.VISIBLE){
			rl_bind_other.setVisibility(View.VISIBLE);
		}else{
			return;
		}
		// A bound account shows as selected and disabled, so the user cannot start the same
		// binding twice; an unbound one is clickable.
		ib_bind_qq.setSelected(uInfo.binding.qq);
		ib_bind_qq.setEnabled(!uInfo.binding.qq);
		ib_bind_weixin.setSelected(uInfo.binding.weixin);
		ib_bind_weixin.setEnabled(!uInfo.binding.weixin);
	}
		
	/**
	 * The sign and announcement cells are not hidden here, so they can keep showing their default
	 * texts.
	 */
	private void hideUserInfoView(){
		tc_head_portrait.setVisibility(View.GONE);
		tc_user_name.setVisibility(View.GONE);
		tc_nickname.setVisibility(View.GONE);
		tc_change_pwd.setVisibility(View.GONE);
		tc_gender.setVisibility(View.GONE);
		tc_bind_phone.setVisibility(View.GONE);
		rl_bind_other.setVisibility(View.GONE);
	}
	
	/**
	 * Posts stored name and password to users/login; the response comes back to this activity's
	 * loadDataSuccess or loadDataError. It does nothing if either credential is empty.
	 */
	private void reLogin(){
		UserInfo ui = UserCenter.getUserInfoFromSD();
		if(ui != null && !TextUtils.isEmpty(ui.name) && !TextUtils.isEmpty(ui.password)){
			OkParams params = new OkParams();
			params.put("username", ui.name);
			params.put("password", ui.password);
			
			HttpManager.loadData("post", Url.HOSTNAME + "users/login", params, this, UserInfoResponse.class);
		}
	}
	
	@Override
	public void loadDataError(Throwable t){
		super.loadDataError(t);
		CommonUnity.getToast(mContext, getString(R.string._account_relogin_failure), -1).show();
	}
	
	/**
	 * Only status 0 counts as a successful login. Any other status leaves the screen unchanged and
	 * shows no toast, while a null result shows the failure toast.
	 */
	@Override
	public void loadDataSuccess(Object result){
		super.loadDataSuccess(result);
		UserInfoResponse uir = (UserInfoResponse) result;
		
		if(uir != null){
			if(uir.status == 0){
				// Copies the token from the response wrapper into the user object so UserCenter
				// stores the user together with its ut.
				uir.data.user.ut = uir.data.ut;
				UserCenter.Login(mContext, uir.data.user);
				refreshView();
				CommonUnity.getToast(mContext, getString(R.string._account_relogin_success), -1).show();
			}
		}else{
			CommonUnity.getToast(mContext, getString(R.string._account_relogin_failure), -1).show();
		}
	}

	@Override
	public void onSelectedDialogBtnNo1(){
		selectPictureFromCamera();
	}

	@Override
	public void onSelectedDialogBtnNo2(){
		selectPictureFromAlbum();
	}

	@Override
	public void onSelectedDialogBtnNo3(){

	}

	/**
	 * Second half of the upload chain. The type comes from the server response, not from the
	 * request. A "users.logo" result starts the large-image upload with the small image's URL as
	 * tag. A "users.photo" result then has both URLs and saves them.
	 */
	private void onUploadFinished(String type, String url, final Object tag){
		if("users.logo".equals(type)){
			String imagePath = (String) tag;
			if(imagePath != null){
				/*上传大头像*/
				uploadPhoto("users.photo", imagePath, url);
			}
		}else if("users.photo".equals(type)){
			String logoUrl = (String) tag;
			if(logoUrl != null){
				String photoUrl = url;
				// For example, a logo upload returning URL A, then a photo upload returning URL B,
				// saves logo A and photo B. UserCenter.Login then persists them and the cell shows
				// B.
				uInfo.logo = logoUrl;
				uInfo.photo = photoUrl;
				UserCenter.Login(this, uInfo);
				CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_success), -1).show();
				tc_head_portrait.setImageView(photoUrl, R.drawable.ic_default_head);
			}
		}
	}
	
	/**
	 * Sends the file with the user's ut and id as target_id. It returns false only when the file
	 * cannot be opened, and true once the request is queued, before any upload result is known.
	 */
	private boolean uploadPhoto(String type, String path, final Object tag){
		OkParams params = new OkParams();
		params.put("ut", UserCenter.user().ut);
		params.put("target_id", UserCenter.user().user_id);
		params.put("type", type);
		LogTools.i(TAG, "target_id="+UserCenter.user().user_id+", type="+type);
		try {
			// Adding the file can throw FileNotFoundException; in that case no request is sent and
			// the loading view is left as it is.
			params.put("file", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}

		// On status 0 the chain continues in onUploadFinished with the same tag. A null response,
		// a non-zero status or a network error each hide the loading view and show the upload
		// failure toast.
		HttpManager.loadData("post", Url.HOSTNAME+"upload/upload-small-file", params, new OnRequestListener() {
			@Override 
			public void loadDataSuccess(Object result) {
				SmallFileResponse ir = (SmallFileResponse) result;
				if(ir != null){
					if(ir.status == 0){
						onUploadFinished(ir.data.type, ir.data.url, tag);
					}else{
						hideLoadingView();
						CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
					}
				}else{
					hideLoadingView();
					CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
				}
			}

			@Override 
			public void loadDataError(Throwable t) {
				hideLoadingView();
				CommonUnity.getToast(mContext, getString(R.string._account_icon_upload_failure), -1).show();
			}
		}, SmallFileResponse.class);
		return true;
	}
		
	/**
	 * Handles three request codes in sequence: camera or album produce a file path that goes to
	 * cropImage, and the crop result starts the upload. Results other than RESULT_OK are ignored.
	 */
	@Override 
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK){

			if(requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA){//拍照
				// The camera wrote its picture to this fixed path through EXTRA_OUTPUT, so the
				// returned intent is not read.
				String filePath = Globals.LARGER_HEADPORTRAIT_PAHT;
				cropImage(mContext, filePath, 256, 256);
			}else if(requestCode == Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM){//相册
				if(data != null){
					Uri uri = data.getData();
					// File URIs already hold the path. Content URIs are resolved through the
					// MediaStore DATA column, and if that column is missing, no crop starts.
					if(uri.toString().startsWith("file")){
						String filePath = uri.getPath();
						cropImage(mContext, filePath, 256, 256);
					}else{
						ContentResolver resolver = that.getContentResolver();			
						Cursor cursor = resolver.query(uri, null, null, null, null);  
						if(cursor != null){
							try{
								if(cursor.moveToFirst()){
									 //获取图片的绝对路径
									int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
									if(index >= 0){
										String filePath = cursor.getString(index);
										cropImage(mContext, filePath, 256, 256);
									}
								}
							}finally{
								// Closed in finally so the cursor is released even if reading the
								// column throws.
								cursor.close();
							}
						}
					}
				}
			}else if(requestCode == Globals.REQUEST_CODE_CROP_IMAGE){
				// The loading view is shown before the paths are checked. The small icon is
				// uploaded first and carries the large image path as its tag for the second
				// upload.
				setLoadingView();
				String imagePath = data.getStringExtra("image-path");
				String iconPath = data.getStringExtra("icon-path");
				if(!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(iconPath)){
					uploadPhoto("users.logo", iconPath, imagePath);
				}
			}
		}
	}
	
	/**
	 * Needs mounted external storage before launching capture. A failure to start the camera
	 * activity, for example when no camera app exists, is logged and reported with a toast instead
	 * of crashing.
	 */
	private void selectPictureFromCamera(){
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			CommonUnity.getToast(mContext, getString(R.string._account_no_sdcard), -1).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
			// Passing this file as EXTRA_OUTPUT makes the camera save there, which is the same
			// path onActivityResult reads back.
			File out = new File(Globals.LARGER_HEADPORTRAIT_PAHT);
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

			try {
				that.startActivityForResult(intent, Globals.REQUEST_CODE_SELECT_PICTURE_BY_CAMERA);
			} catch (Exception e) {
				LogTools.e(TAG, e.toString());
				CommonUnity.getToast(mContext, getString(R.string._account_no_camera), -1).show();
			}
		}
	}

	/**
	 * Sends the source path, a 3 by 2 aspect and the output size to ClipPictureActivity. Its
	 * result returns under REQUEST_CODE_CROP_IMAGE with "image-path" and "icon-path" extras. All
	 * callers pass 256 by 256.
	 */
	private void cropImage(Activity instance,String imagePath, int outputX, int outputY){
		WXIntent intent = new WXIntent(getPackageName(), ClipPictureActivity.class);
		intent.putExtra("image-path", imagePath);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		startPluginActivityForResult(intent, Globals.REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Opens an image picker on external media; if no activity can handle the pick, a toast
	 * explains that no album is available.
	 */
	private void selectPictureFromAlbum(){
		try {
			Intent localIntent = new Intent(Intent.ACTION_PICK);
			localIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			that.startActivityForResult(localIntent, Globals.REQUEST_CODE_SELECT_PICTURE_BY_ALBUM);
		} catch (Exception e) {
			LogTools.e(TAG, e.toString());
			CommonUnity.getToast(mContext, getString(R.string._account_no_available_album), -1).show();
		}
	}
	
	/**
	 * Sends the user's phone and ut as account parameters to the CMCC_VERIFY_PHONE URL, with
	 * infoListener receiving the result.
	 */
	private void process (UserInfo info){
		HttpManager.loadData("get", Url.CMCC_VERIFY_PHONE, HttpManager.getUserAccountParams(info.phone, info.ut), infoListener, EmptyResponse.class);
	}

	/**
	 * Stores the outcome under "VerifyPhone" and shows v_update_tip only on a successful response.
	 * A failed response, a null one or a network error all store false and hide the tip.
	 */
	OnRequestListener infoListener = new OnRequestListener() {
		
		@Override
		public void loadDataSuccess(Object result) {
			EmptyResponse response = (EmptyResponse) result;
			if(response != null && response.isSuccess()){
				prefUtil.setValue("VerifyPhone", true);
				v_update_tip.setVisibility(View.VISIBLE);
			}else{
				prefUtil.setValue("VerifyPhone", false);
				v_update_tip.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void loadDataError(Throwable t) {
			prefUtil.setValue("VerifyPhone", false);
			v_update_tip.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Failed or empty credit responses return early, and errors are ignored, so gold and the
	 * labels keep their previous state.
	 */
	private void getYoumi() {
		CreditEngine.getUserCredit(new OnRequestListener<CreditUserResponse>() {

			@Override
			public void loadDataSuccess(CreditUserResponse response) {
				if(response == null || !response.isSuccess() || response.data == null){
					return;
				}
				// For example, a balance of 1500 shows the lottery label and the text "1500". A
				// balance of 0 hides the label and still shows "0".
				gold = response.data.gold;
				
				/*更新界面用户易币*/
				if(gold >= CAN_LOTTERY_GOLD_NUM){
					tv_umi_lottery_enable.setVisibility(View.VISIBLE);
				} else {
					tv_umi_lottery_enable.setVisibility(View.INVISIBLE);
				}
				if (gold > -1) {
					tv_umi_gold.setText("" + gold);
				} else {
					tv_umi_gold.setText("");
				}
			}

			@Override
			public void loadDataError(Throwable t) {
			}
		});
	}
	
}
