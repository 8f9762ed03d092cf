/*
 * Game record that is parsed into objects, sorted and passed between Android components. It
 * implements Parcelable through the CREATOR and the private Parcel constructor, which reads the
 * fields back in exactly the order writeToParcel writes them, and it also implements Serializable
 * for other transports. compareTo orders games by sortId, largest first. The tags list and
 * gameTagInternal are not written to the Parcel, so they are null after a Parcel round trip.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnomex.pojo.SRObject;

import java.io.Serializable;
import java.util.List;

public class GameBean extends SRObject implements Parcelable, Serializable,Comparable<GameBean>{


	public String cover;
	public String game_id;

	public String icon;
	public String name;
	public String description;
	public double create_at;
	public int video_count;
	public int subscription_count;
	public int popular_count;
	public String url;

	public int sortId;
	public String developer;
	public String package_size;
	public String package_version;
	public String big_icon;
	public boolean contain_sdk;
	public boolean is_online;

	public boolean subscribed;
	public boolean is_download;
	public boolean is_subscribe;
	public String package_id;
	public String share_url;
	public String slogan;
	public String intro;
	public String share_title;
	public String share_summary;

	List<GameTagBean> tags;
	public String gameTagInternal;

	/**
	 * The mark is shown exactly when the game contains the SDK.
	 */
	public boolean isShowMark(){
		return contain_sdk;
	}

	public static final Creator<GameBean> CREATOR = new Creator<GameBean>()
			{
		@Override
		public GameBean createFromParcel(Parcel in) {
			return new GameBean(in);
		}

		@Override
		public GameBean[] newArray(int size) {
			return new GameBean[size];
		}
			};

			public GameBean() {
				super();
			}

			private GameBean(Parcel in) {
				cover = in.readString();
				game_id = in.readString();
				icon = in.readString();
				name = in.readString();
				description = in.readString();
				create_at = in.readDouble();
				video_count = in.readInt();
				subscription_count = in.readInt();
				popular_count = in.readInt();
				url = in.readString();
				// subscribed and contain_sdk travel as int 1 or 0, while is_download, is_subscribe
				// and is_online travel as the strings "true" or "false". Each read here must use
				// the same form as its write.
				subscribed = in.readInt() == 1 ? true : false;
				is_download = in.readString().equals("true") ? true : false;
				is_subscribe = in.readString().equals("true") ? true : false;
				package_id = in.readString();
				sortId = in.readInt();
				developer = in.readString();
				package_size = in.readString();
				package_version = in.readString();
				big_icon = in.readString();
				contain_sdk = in.readInt()==1;
				is_online = in.readString().equals("true") ? true : false;
				share_url = in.readString();
				slogan = in.readString();
				intro = in.readString();
				share_title = in.readString();
				share_summary = in.readString();

			}

			@Override
			public int describeContents() {
				return 0;
			}
			@Override
			public void writeToParcel(Parcel dest, int flags) {
				// The order of these writes defines the Parcel layout. A new field must be written
				// and read at the same position in both this method and the private constructor.
				dest.writeString(cover);
				dest.writeString(game_id);
				dest.writeString(icon);
				dest.writeString(name);
				dest.writeString(description);
				dest.writeDouble(create_at);
				dest.writeInt(video_count);
				dest.writeInt(subscription_count);
				dest.writeInt(popular_count);
				dest.writeString(url);
				dest.writeInt(subscribed ? 1 : 0);
				dest.writeString(is_download ? "true" : "false");
				dest.writeString(is_subscribe ? "true" : "false");
				dest.writeString(package_id);
				dest.writeInt(sortId);
				dest.writeString(developer);
				dest.writeString(package_size);
				dest.writeString(package_version);
				dest.writeString(big_icon);
				dest.writeInt(contain_sdk ? 1 : 0);
				dest.writeString(is_online ? "true" : "false");
				dest.writeString(share_url);
				dest.writeString(slogan);
				dest.writeString(intro);
				dest.writeString(share_title);
				dest.writeString(share_summary);

			}

			/**
			 * Returns -1 when this sortId is larger and 1 when it is smaller. Equal sortIds and
			 * a null argument return 0.
			 */
			@Override
			public int compareTo(GameBean another) {
				if(another==null){
					return 0;
				}
				// Returning -1 for the larger sortId makes an ascending sort put high values
				// first; for example, sortIds 1, 5, 3 end up as 5, 3, 1.
				if (this.sortId>another.sortId) {
					return -1;
				}
				if (this.sortId<another.sortId) {
					return 1;
				}
				return 0;
			}
}
