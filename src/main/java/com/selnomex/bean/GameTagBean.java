/*
 * Game tag made of a name, a tag id and an icon type. It is Parcelable, with the three strings
 * written and read in the same order, and it is also Serializable.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 游戏标签
 */
public class GameTagBean implements Parcelable,Serializable
{
	public String name;
	public String tag_id;
	public String icon_type;
	/**
	 * The no-arg constructor leaves all three fields null.
	 */
	public GameTagBean() {
		
	}
	
	public GameTagBean(String name, String tag_id, String icon_type) {
		super();
		this.name = name;
		this.tag_id = tag_id;
		this.icon_type = icon_type;
	}

	/**
	 * The constructor is private, so rebuilding from a Parcel goes only through CREATOR.
	 */
	private GameTagBean(Parcel in) {
		name = in.readString();
		tag_id = in.readString();
		icon_type = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(tag_id);
		dest.writeString(icon_type);
	}
	
	public static final Creator<GameTagBean> CREATOR = new Creator<GameTagBean>() {
		@Override
		public GameTagBean createFromParcel(Parcel in) {
			return new GameTagBean(in);
		}

		@Override
		public GameTagBean[] newArray(int size) {
			return new GameTagBean[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
