/*
 * Holds a user's profile, login token and password as a row of the UserInfo table and as a
 * Java-serializable object, and implements IUserInfo so it can be written and read back as JSON.
 * The second constructor copies a UserBean plus a ut token field by field. toJson wraps the
 * instance in a UserInfoSDJsonFormat and serializes it with Gson. If the password is empty, it
 * first takes the password from the copy that UserCenter keeps on storage. fromJson undoes the
 * wrapping.
 */
package com.selnomex.pojo;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.selnomex.base.UserCenter;
import com.selnomex.bean.Bans;
import com.selnomex.bean.BindingBean;
import com.selnomex.bean.UserBean;
import com.selnomex.bean.UserInfoSDJsonFormat;
import com.selnomex.pojo.annotation.SRTable;
import com.velnerix.userinfokeeper.ClientEnum;
import com.velnerix.userinfokeeper.IUserInfo;

import java.io.Serializable;

@SRTable(name = "UserInfo", primaryKey = "userId")
public class UserInfo extends SRObject implements Serializable, IUserInfo {

	private static final long serialVersionUID = 9198499553281217695L;
	
	public String ut;
	public String user_id;
	public String name;
	public String nickname;
	public String email;
	public int gender;
	public String birthday;
	public String logo;
	public String photo;
	public BindingBean binding = new BindingBean();
	public String signature;
	public String announcement;
	public int gift_num;
	public long gold;
	public int status;
	public Bans bans;
	public String phone;
	public String register_at;
	public int video_count;
	public int subscription_count;
	public int subscriptions;
	public int favor_count;

	/*
	 * 显示粉丝的数量
	 */
	public int follower_count;

	/*
	 * 显示已关注数量。
	 */
	public int following_count;

	public boolean is_following;


	public boolean isKnowPwd;
	public String password;
	public long utCreatedTime;

	public UserInfo() {
		super();
	}

	/**
	 * Copies the shown fields of userBean; birthday and register_at pass through String.valueOf,
	 * and both subscription_count and subscriptions take userBean.subscriptions.
	 */
	public UserInfo(UserBean userBean,String ut){
		this.ut = ut;
		this.user_id = userBean.user_id;
	    this.name = userBean.name;
	    this.nickname = userBean.nickname;
	    this.email = userBean.email;
	    this.gender = userBean.gender;
	    this.birthday = String.valueOf(userBean.birthday);
	    this.logo = userBean.logo;
	    this.photo = userBean.photo;
	    this.binding = userBean.binding;
	    this.signature = userBean.signature;
	    this.announcement = userBean.announcement;
	    this.gift_num = userBean.gift_num;
	    this.gold = userBean.gold;
	    this.status = userBean.status;
	    this.bans = userBean.bans;
	    this.phone =userBean.phone;
	    this.register_at = String.valueOf(userBean.register_at);
	    this.video_count = userBean.video_count;
	    this.subscription_count = userBean.subscriptions;
	    this.subscriptions = userBean.subscriptions;
	    this.favor_count = userBean.favor_count;
	    this.follower_count = userBean.follower_count;
	    this.following_count = userBean.following_count;
	    this.is_following = userBean.is_followed;
	    
	    // binding is the same object taken from userBean, so setting its phone flag from whether
	    // phone is non-empty also changes the bean's binding.
	    binding.phone = !TextUtils.isEmpty(phone);
	}
	
	@Override
	public String toJson() {
		UserInfoSDJsonFormat userInfoSDJsonFormat = new UserInfoSDJsonFormat();
		UserInfo userInfo = this;
		
		// 密码为空时从本地存储的用户信息中取
		userInfoSDJsonFormat.userInfo = userInfo;
		// userInfo is this object, so a password copied in below is written onto this instance as
		// well as into the JSON.
		if(TextUtils.isEmpty(userInfoSDJsonFormat.userInfo.password)){
			UserInfo localInfo = UserCenter.getUserInfoFromSD();
			if(localInfo != null){
				userInfoSDJsonFormat.userInfo.password = localInfo.password;
			}
		}
		
		return new Gson().toJson(userInfoSDJsonFormat);
	}

	@Override
	public UserInfo fromJson(String jsonStr) {
		// Returns the wrapped userInfo as a new object; the fields of this instance are neither
		// read nor changed.
		UserInfoSDJsonFormat userInfoSDJsonFormat = new Gson().fromJson(jsonStr,
				UserInfoSDJsonFormat.class);
		return userInfoSDJsonFormat.userInfo;
	}

	@Override
	public ClientEnum getClient() {
		return ClientEnum.YouPlay;
	}
}
