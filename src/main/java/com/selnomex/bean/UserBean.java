/*
 * Holds a user's profile, counters, coin balances and ban data, and can be built empty, from a
 * ContactsInfo record, or from a Parcel. writeToParcel and the private Parcel constructor share
 * one fixed field order, so a field added to one must be added to the other at the same position.
 * binding is not written to the Parcel, so a rebuilt bean gets a fresh BindingBean from the field
 * initializer.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnomex.pojo.ContactsInfo;

/**
 * User object
 */
public class UserBean implements Parcelable {
    public String user_id;
    public String nickname;
    public String name;
    public String logo;
    public String photo;
    public String ut;
    public String signature;
    public int birthday;
    public String email;
    public int gender;
    public String phone;
    public double register_at;    // 注册时间
    public int video_count;       // 视频数量
    public int subscriptions;     // 订阅数量
    public int favor_count;        // 收藏数
    public int follower_count;    // 粉丝数量
    public int following_count;   // 关注数量
    public boolean is_followed; // 是否已被当前用户关注
    public String nickpy;//首字母，用于联系人排序
    /**
     * Initialized inline so it is non-null after every constructor, including the Parcel one,
     * which does not read it.
     */
    public BindingBean binding = new BindingBean();
    public String announcement; // 直播间公告
    public String live_id; // 用户直播间ID
    public long total_gold; //礼物获得的Umi币数量
    public long gold;   //Umi币数量
    public int gift_num; // 送出礼物数量
    public int status; // 0用户正常 1禁言 2禁止登陆
    public Bans bans; // 禁言封号信息

    public UserBean() {
    }

    /**
     * Copies only identity and display fields; counters, balances and status keep their defaults.
     */
    public UserBean(ContactsInfo uo) {
        user_id = uo.user_id;
        nickname = uo.nickname;
        name = uo.name;
        logo = uo.logo;
        photo = uo.photo;
        // ContactsInfo holds gender as a nullable value; null maps to 0.
        gender = uo.gender == null ? 0 : uo.gender;
        signature = uo.signature;
        nickpy = uo.nickpy;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(user_id);
        dest.writeString(nickname);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(photo);
        dest.writeString(ut);
        dest.writeString(signature);
        dest.writeInt(birthday);
        dest.writeString(email);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeDouble(register_at);
        dest.writeInt(video_count);
        dest.writeInt(subscriptions);
        dest.writeInt(favor_count);
        dest.writeInt(follower_count);
        dest.writeInt(following_count);
        // The boolean travels as an int, 1 for true and 0 for false; the reader treats only 1 as
        // true.
        dest.writeInt(is_followed ? 1 : 0);
        dest.writeString(nickpy);
        dest.writeString(announcement);
        dest.writeString(live_id);
        dest.writeLong(total_gold);
        dest.writeLong(gold);
        dest.writeInt(gift_num);
        dest.writeInt(status);
        // bans goes last and is read back with the Bans class loader, which readParcelable needs
        // to locate the class.
        dest.writeParcelable(bans, flags);
    }

    public static final Creator<UserBean> CREATOR
            = new Creator<UserBean>() {
        public UserBean createFromParcel(Parcel in) {
            return new UserBean(in);
        }

        public UserBean[] newArray(int size) {
            return new UserBean[size];
        }
    };

    /**
     * Must mirror writeToParcel field for field; any mismatch shifts every later read.
     */
    private UserBean(Parcel in) {
        user_id = in.readString();
        nickname = in.readString();
        name = in.readString();
        logo = in.readString();
        photo = in.readString();
        ut = in.readString();
        signature = in.readString();
        birthday = in.readInt();
        email = in.readString();
        gender = in.readInt();
        phone = in.readString();
        register_at = in.readDouble();
        video_count = in.readInt();
        subscriptions = in.readInt();
        favor_count = in.readInt();
        follower_count = in.readInt();
        following_count = in.readInt();
        is_followed = in.readInt() == 1 ? true : false;
        nickpy = in.readString();
        announcement = in.readString();
        live_id = in.readString();
        total_gold = in.readLong();
        gold = in.readLong();
        gift_num = in.readInt();
        status = in.readInt();
        bans = in.readParcelable(Bans.class.getClassLoader());
    }

    /**
     * Exposes nickpy as the sort key, so a null nickpy returns null.
     */
    public String getSortLetters() {
        return nickpy;
    }
}
