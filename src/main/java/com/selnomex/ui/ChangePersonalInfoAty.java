/*
 * Edits one field of the signed-in user's profile (password, user name, nickname, gender,
 * signature or announcement), chosen by the CHANGE_TYPE intent extra. onCreateView reads that
 * extra into changeType, initView fills every input from UserCenter.user(), and onResume shows
 * only the matching section. The save button runs onRightClick, which validates the input. It then
 * sends a password change through MiGuAuthHelper, or any other change through submit, which builds
 * the request with getOkParams. Gender skips the save button and is submitted on each tap. On a
 * zero status the new value is written into the cached UserInfo and handed to UserCenter.Login,
 * and the screen finishes with RESULT_OK.
 */
package com.selnomex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.zendarel.yiyue.R;
import com.zendarel.yiyue.migu.MiGuAuthHelper;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.EmptyResponse;
import com.selnomex.bean.UserInfoResponse;
import com.selnomex.manager.HttpManager;
import com.selnomex.network.OkParams;
import com.selnomex.network.OnRequestListener;
import com.selnomex.network.Url;
import com.selnomex.pojo.UserInfo;
import com.selnomex.ui.base.BaseLoadingAty;
import com.selnomex.util.PasswordUtils;
import com.selnomex.widget.MyEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePersonalInfoAty extends BaseLoadingAty {

	public static final String TAG = "ChangePersonalInfoAty";

	/**
	 * Key of the intent extra holding one of the CHANGE_* values below; every branch compares
	 * changeType with equals, so onRightClick does nothing for a value matching none of them.
	 */
	public static String CHANGE_TYPE = "CHANGE_TYPE";
	public static String CHANGE_PWD = "CHANGE_PWD";
	public static String CHANGE_USERNAME = "CHANGE_USERNAME";
	public static String CHANGE_NICKNAME = "CHANGE_NICKNAME";
	public static String CHANGE_GENDER = "CHANGE_GENDER";
	public static String CHANGE_SIGN = "CHANGE_SIGN";
	public static String CHANGE_ANNOUNCEMENT = "CHANGE_ANNOUNCEMENT";


	/**
	 * Gender codes sent to the server and stored in UserInfo.gender; setGenderView treats every
	 * value other than 2 as boy.
	 */
	private static final int GenderGirl = 2;
	private static final int GenderBoy = 1;
	private Activity mContext;
	private TextView txt_gender_boy, txt_gender_girl;
	private ImageView img_gender_boy_check, img_gender_girl_check;
	private LinearLayout ll_change_pwd, ll_change_user_name, ll_change_nickname, ll_change_gender,ll_change_sign,ll_change_announcement;
	private EditText edt_old_pwd, edt_new_pwd, edt_confirm_pwd, edt_user_name;
	private MyEditText edt_nickname;
	private MyEditText edt_sign;
	private MyEditText edt_announcement;
	private ImageView btn_clear_nickname;
	private RelativeLayout root_view;
	/**
	 * Profile object edited after a successful save; re-read from UserCenter.user() on each save
	 * and again as a fallback in the callbacks if still null.
	 */
	private UserInfo userInfo;

	/**
	 * Gender being submitted; set by setGenderView and submitGender, sent by getOkParams and
	 * stored on success.
	 */
	private int genderChanging;
	/**
	 * Toast text for failed saves; set by getOkParams or doCMCCChangePassword before the request
	 * is sent, so the callbacks can show it.
	 */
	private String failureMsg;
    /**
     * Inputs captured by onRightClick; getOkParams and the success callbacks read these copies,
     * not the live text fields.
     */
    private String strNickname,strUserName,strSign,strBroadcast,strOldPwd,strNewPwd,strConfirmPwd;
	private String changeType ;

	@Override
	protected View onCreateView(Bundle savedInstanceState) {
		mContext = that;
		// getExtras() is dereferenced directly, so this screen must be started with an intent that
		// carries the CHANGE_TYPE extra.
		changeType = getIntent().getExtras().getString(CHANGE_TYPE);
		return View.inflate(that,R.layout.activity_change_personal_info, null);
	}

	@Override
	public void initView() {
		 root_view = (RelativeLayout) findViewById(R.id.new_main_layout);
		
		ll_change_pwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
		edt_old_pwd = (EditText) findViewById(R.id.edt_old_pwd);
		edt_new_pwd = (EditText) findViewById(R.id.edt_new_pwd);
		edt_confirm_pwd = (EditText) findViewById(R.id.edt_confirm_pwd);

		ll_change_user_name = (LinearLayout) findViewById(R.id.ll_change_user_name);
		edt_user_name = (EditText) findViewById(R.id.edt_user_name);

		ll_change_nickname = (LinearLayout) findViewById(R.id.ll_change_nickname);
		edt_nickname = (MyEditText) findViewById(R.id.edt_nickname);
		// The 20-character cap matches the upper bound checked for nicknames in onRightClick.
		edt_nickname.setMaxLength(20);
	
		ll_change_gender = (LinearLayout) findViewById(R.id.ll_change_gender);
		btn_clear_nickname = (ImageView)findViewById(R.id.btn_clear_nickname);
	
		ll_change_sign = (LinearLayout) findViewById(R.id.ll_change_user_sign);
		edt_sign =  (MyEditText) findViewById(R.id.edt_user_sign);
		
		ll_change_announcement  = (LinearLayout) findViewById(R.id.ll_change_user_announcement);
		edt_announcement =  (MyEditText) findViewById(R.id.edt_user_announcement);
		
		txt_gender_girl = (TextView) findViewById(R.id.txt_gender_girl);
		img_gender_girl_check = (ImageView) findViewById(R.id.img_gender_girl_check);
		txt_gender_boy = (TextView) findViewById(R.id.txt_gender_boy);
		img_gender_boy_check = (ImageView) findViewById(R.id.img_gender_boy_check);

		txt_gender_girl.setOnClickListener(this);
		img_gender_girl_check.setOnClickListener(this);
		txt_gender_boy.setOnClickListener(this);
		img_gender_boy_check.setOnClickListener(this);
		btn_clear_nickname.setOnClickListener(this);
		// Every input is prefilled from the stored profile whatever changeType is; onResume then
		// hides all but one section.
		if(UserCenter.user() != null){
			 setGenderView(UserCenter.user().gender);
			 edt_nickname.setText(UserCenter.user().nickname);
			 edt_nickname.requestFocus();
			 edt_user_name.setText(UserCenter.user().name);
			 edt_user_name.requestFocus();
			 edt_sign.setText(UserCenter.user().signature);
			 edt_sign.requestFocus();
			 edt_announcement.setText(UserCenter.user().announcement);
			 edt_announcement.requestFocus();
		}
		
	
	     
		// The title-bar save button hands the view to MobileDispatcher.monitorListener and then
		// runs onRightClick.
		setRightTitle(R.string._change_save,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<Object> list = new ArrayList<>();
				list.add(v);
				MobileDispatcher.monitorListener(list, "com/selnomex/ui/ChangePersonalInfoAty$1", "onClick",
						"onClick(Landroid/view/View;)V");
				onRightClick();

			}
		});

	}

	/**
	 * Marks the girl check for 2 and the boy check for any other value (1, 0 or unknown), then
	 * records the value in genderChanging so a later submit sends what is shown.
	 */
	private void setGenderView(int gender) {
        switch (gender){
            case GenderGirl:
                img_gender_girl_check.setImageResource(R.drawable.gender_checked);
                img_gender_boy_check.setImageResource(R.drawable.gender_uncheck);
                break;
            default:
                img_gender_girl_check.setImageResource(R.drawable.gender_uncheck);
                img_gender_boy_check.setImageResource(R.drawable.gender_checked);
                break;
        }
        genderChanging = gender;
	}

	@Override
	public void initData() {
	
		// There is nothing to load, so the loading view is hidden at once.
		hideLoadingView();
	}


	@Override
	public void onClick(View v) {
		if(v == btn_clear_nickname){
			edt_nickname.setText("");
		}
		// Gender taps update the check icons first; submitGender sends them only in gender mode,
		// and a failed request reverts the icons through submitFailed.
		if(v == txt_gender_girl || v == img_gender_girl_check){
			 setGenderView(GenderGirl);
			 submitGender(GenderGirl);
		}
		if(v == txt_gender_boy || v == img_gender_boy_check){
			setGenderView(GenderBoy);
			submitGender(GenderBoy);
			// Boy taps return here without reaching super.onClick, while the other branches fall
			// through to it.
			return;
		}
      
		super.onClick(v);
	}
    
	
	private void  onRightClick(){
			// Snapshot of the cached profile; the callbacks change this object and pass it to
			// UserCenter.Login.
			userInfo = UserCenter.user();
		    if(changeType.equals(CHANGE_PWD)){
		    	strOldPwd = edt_old_pwd.getText().toString();
		    	strNewPwd = edt_new_pwd.getText().toString();
				strConfirmPwd = edt_confirm_pwd.getText().toString();
				
				// Checks run in order and stop at the first failure: the old password must be
				// present, the new one must pass PasswordUtils.isValid, and the confirmation must
				// equal the new one.
				if (TextUtils.isEmpty(strOldPwd)) {
					showToast(R.string._change_old_pwd_hint);
					return;
				}
				if (!PasswordUtils.isValid(strNewPwd)) {
					showToast(R.string._register_pwd_hint);
					return;
				}
				if (!strConfirmPwd.equals(strNewPwd)) {
					showToast(R.string._register_pwd_inconformity);
					return;
				}

				// Password changes go through MiGuAuthHelper with the account phone number, not
				// through submit().
				doCMCCChangePassword();			
			}else if(changeType.equals(CHANGE_USERNAME)){
				 strUserName = edt_user_name.getText().toString().trim();
				 // The trimmed name must be 3 to 16 characters of letters, digits, underscore or
				 // hyphen; for example "ab" fails on length and "a.bc" fails on characters.
				 if (strUserName.length()<3 || strUserName.length()>16 || !checkInputIsLegal(strUserName)) {
						showToast(R.string._register_user_name_hint);
						return;
					}
				submit();
			}else if(changeType.equals(CHANGE_NICKNAME)){
				 strNickname = edt_nickname.getText().toString().trim();
				 // Nickname length is measured by MyEditText.length and must lie between 4 and 20.
				 if(MyEditText.length(strNickname)<4 || MyEditText.length(strNickname)>20){
						showToast(R.string._change_nickname_hint);
						return;
					}
				submit();
			}else if(changeType.equals(CHANGE_SIGN)){
				 // Signature and announcement are sent without validation; their only limits are
				 // the max lengths set in showViewByChangeType.
				 strSign = edt_sign.getText().toString().trim();
				submit();
			}else if(changeType.equals(CHANGE_ANNOUNCEMENT)){
				 strBroadcast = edt_announcement.getText().toString().trim();
				submit();
			}
		
		
	}
    
	
	private void submitGender(int gender) {
		// Outside gender mode a tap only changes the icons and nothing is sent.
		if(changeType.equals(CHANGE_GENDER)){
			genderChanging = gender;
			submit();
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(that);
		// Runs on every resume, so the title, save button and visible section are derived from
		// changeType again each time.
		showViewByChangeType();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(that);
	}
	
	
	/**
	 * 选定修改信息
	 */
	private void showViewByChangeType() {
		if(changeType.equals(CHANGE_PWD)){
			this.setTitle(getResources().getString(R.string._change_change_pwd));
			hideRightView(false);
			ll_change_pwd.setVisibility(View.VISIBLE);
			ll_change_user_name.setVisibility(View.GONE);
			ll_change_nickname.setVisibility(View.GONE);
			ll_change_gender.setVisibility(View.GONE);
			ll_change_sign.setVisibility(View.GONE);
			ll_change_announcement.setVisibility(View.GONE);
		}else if(changeType.equals(CHANGE_USERNAME)){
			this.setTitle(getResources().getString(R.string._change_user_name));
			hideRightView(false);
			ll_change_pwd.setVisibility(View.GONE);
			ll_change_user_name.setVisibility(View.VISIBLE);
			ll_change_nickname.setVisibility(View.GONE);
			ll_change_gender.setVisibility(View.GONE);
			ll_change_sign.setVisibility(View.GONE);
			ll_change_announcement.setVisibility(View.GONE);
		}else if(changeType.equals(CHANGE_NICKNAME)){
			this.setTitle(getResources().getString(R.string._change_nickname));
			hideRightView(false);
			ll_change_pwd.setVisibility(View.GONE);
			ll_change_user_name.setVisibility(View.GONE);
			ll_change_nickname.setVisibility(View.VISIBLE);
			ll_change_gender.setVisibility(View.GONE);
			ll_change_sign.setVisibility(View.GONE);
			ll_change_announcement.setVisibility(View.GONE);
		}else if(changeType.equals(CHANGE_GENDER)){
			this.setTitle(getResources().getString(R.string._change_gender));
			// Gender is the only mode passing true, because gender is saved straight from the tap
			// in onClick rather than through the save button.
			hideRightView(true);
			ll_change_pwd.setVisibility(View.GONE);
			ll_change_user_name.setVisibility(View.GONE);
			ll_change_nickname.setVisibility(View.GONE);
			ll_change_gender.setVisibility(View.VISIBLE);
			ll_change_sign.setVisibility(View.GONE);
			ll_change_announcement.setVisibility(View.GONE);
		}else if(changeType.equals(CHANGE_SIGN)){
			this.setTitle(getResources().getString(R.string._change_sign));
			hideRightView(false);
			ll_change_pwd.setVisibility(View.GONE);
			ll_change_user_name.setVisibility(View.GONE);
			ll_change_nickname.setVisibility(View.GONE);
			ll_change_gender.setVisibility(View.GONE);
			ll_change_sign.setVisibility(View.VISIBLE);
			ll_change_announcement.setVisibility(View.GONE);
			edt_sign.setMaxLength(140);
		}else if(changeType.equals(CHANGE_ANNOUNCEMENT)){
			this.setTitle(getResources().getString(R.string._change_broadcast));
			// Only announcement mode restyles the root view, with the main background colour and
			// zero padding.
			root_view.setBackgroundColor(getResources().getColor(R.color.main_color_bg));
			root_view.setPadding(0, 0, 0, 0);
			hideRightView(false);
			ll_change_pwd.setVisibility(View.GONE);
			ll_change_user_name.setVisibility(View.GONE);
			ll_change_nickname.setVisibility(View.GONE);
			ll_change_gender.setVisibility(View.GONE);
			ll_change_sign.setVisibility(View.GONE);
			ll_change_announcement.setVisibility(View.VISIBLE);
			edt_announcement.setMaxLength(200);
		}
		
	}

	
	/**
	 * The pattern is anchored at both ends, so find() succeeds only when the whole string is ASCII
	 * letters, digits, '_' or '-'; an empty string fails because of '+'.
	 */
	public boolean checkInputIsLegal(String input){
		String regEx = "^[a-zA-Z0-9_-]+$";
		 Pattern pattern = Pattern.compile(regEx);
		
		 Matcher matcher = pattern.matcher(input);
		
		 boolean rs = matcher.find();
		
		 return  rs;
	}
	
	
	
	public void submit() {
		String url = null;
		// Password mode targets the change-password path and every other mode targets modify-info,
		// both keyed by the current user_id.
		if(changeType.equals(CHANGE_PWD)){
			url = String.format(Url.HOSTNAME + "users/%s/change-password", UserCenter.user().user_id);
		}else{
			url = String.format(Url.HOSTNAME + "users/%s/modify-info", UserCenter.user().user_id);
		}
		
		submit(url);
	}

	public void submit(final String url) {
		setLoadingView();
		// getOkParams runs here, before the request, and this is what sets failureMsg for the
		// callbacks below; the request uses method "get" and the reply is parsed as
		// UserInfoResponse.
		HttpManager.loadData("get", url, getOkParams(),
				new OnRequestListener() {
					@Override
					public void loadDataSuccess(Object data) {
						hideLoadingView();
						UserInfoResponse uir = (UserInfoResponse) data;
						if (uir != null) {
							
							// Status 0 means success; only the field for the current changeType is
							// copied into userInfo, and the rest stay as cached.
							if (uir.status == 0) {
								if (userInfo == null){
									userInfo = UserCenter.user();
								}
								if(changeType.equals(CHANGE_PWD)){
									userInfo.password = strNewPwd;
								}else if(changeType.equals(CHANGE_USERNAME)){
									userInfo.name = strUserName;
								}else if(changeType.equals(CHANGE_NICKNAME)){
									userInfo.nickname = strNickname;
								}else if(changeType.equals(CHANGE_GENDER)){
									userInfo.gender = genderChanging;
								}else if(changeType.equals(CHANGE_SIGN)){
									userInfo.signature  = strSign;
								}else if(changeType.equals(CHANGE_ANNOUNCEMENT)){
									userInfo.announcement  = strBroadcast;
								}
								
								// Hands the updated profile to UserCenter.Login, then reports
								// RESULT_OK to the caller and closes.
								UserCenter.Login(mContext, userInfo);
								
								showToast(R.string._change_success);
								setResult(RESULT_OK);
								finish();
							} else {
								// A nonzero status shows the server's errmsg; a null reply shows
								// failureMsg instead.
								submitFailed();
								showToast(uir.errmsg);
							}
						} else {
							submitFailed();
							showToast(failureMsg);
						}
					}

					@Override
					public void loadDataError(Throwable error) {
						submitFailed();
						hideLoadingView();
						showToast(failureMsg);
					}
				}, UserInfoResponse.class);
	}

	/**
	 * Only gender changes the display before the request completes, so on failure the icons return
	 * to the gender stored in UserCenter.user().
	 */
	private void submitFailed() {
		if(changeType.equals(CHANGE_GENDER)){
			setGenderView(UserCenter.user().gender);
		}
		
	}

	private OkParams getOkParams() {
		OkParams params = new OkParams();
		// Any exception while filling, for example when UserCenter.user() is null, is swallowed,
		// and the params are returned with whatever was put before it.
		try {
			params.put("ut", UserCenter.user().ut);
			// Each mode sends ut plus its own field and sets the matching failure text.
			if(changeType.equals(CHANGE_PWD)){
				failureMsg = getString(R.string._change_change_pwd_failure);
				params.put("old_pwd", strOldPwd);
				params.put("new_pwd", strNewPwd);
				
			}else if(changeType.equals(CHANGE_USERNAME)){
				failureMsg = getString(R.string._change_change_user_name_failure);
				params.put("username", strUserName);
			}else if(changeType.equals(CHANGE_NICKNAME)){
				failureMsg = getString(R.string._change_change_nickname_failure);
				params.put("nickname", strNickname);
			}else if(changeType.equals(CHANGE_GENDER)){
				failureMsg = getString(R.string._change_change_gender_failure);
				params.put("gender", String.valueOf(genderChanging));
			}else if(changeType.equals(CHANGE_SIGN)){
				failureMsg = getString(R.string._change_change_sign_failure);
				params.put("signature", String.valueOf(strSign));
			}else if(changeType.equals(CHANGE_ANNOUNCEMENT)){
				failureMsg = getString(R.string._change_change_broadcast_failure);
				params.put("announcement", String.valueOf(strBroadcast));
			}
			
		} catch (Exception e) {
		}

		return params;

	}
	
	//改变密码
	public void doCMCCChangePassword(){
			setLoadingView();
			// This path never calls getOkParams, so it sets failureMsg itself.
			failureMsg = getString(R.string._change_change_pwd_failure);
		    MiGuAuthHelper miGuAuthHelper=new MiGuAuthHelper();
			miGuAuthHelper.changePassword(that, UserCenter.user().phone , strOldPwd, strNewPwd , new OnRequestListener() {
				
				@Override
                public void loadDataSuccess(Object data) {
					hideLoadingView();
					EmptyResponse response = (EmptyResponse)data;	
					if(response != null){
						// Success is handled as in submit(): the new password goes into userInfo
						// and through UserCenter.Login, and the screen returns RESULT_OK; unlike
						// submit(), a failure calls no submitFailed.
						if(response.status == 0){
							if (userInfo == null){
								userInfo = UserCenter.user();
							}
							userInfo.password = strNewPwd;
							UserCenter.Login(mContext, userInfo);						
							showToast(R.string._change_success);
							setResult(RESULT_OK);
							finish();
						}else{
							showToast(response.errmsg);
						}
					}else{
						showToast(failureMsg);
					}							
				}
				@Override
				public void loadDataError(Throwable error) {
					hideLoadingView();
					showToast(failureMsg);
				}
			});
	
	}
	
	
}
