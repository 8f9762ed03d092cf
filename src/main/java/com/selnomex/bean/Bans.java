/*
 * Carries a set of ban flags for comment, live, login, message and video, with a lift time and a
 * reason, and can be sent either as a Parcelable or as a Serializable. The Parcel constructor must
 * read the fields in exactly the order writeToParcel writes them: first the five booleans as ints,
 * then the two strings.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Bans implements Parcelable,Serializable {


	private static final long serialVersionUID = -8057661922885076070L;
	public boolean comment;
	public boolean live;
	public boolean login;
	public boolean message;
	public boolean video;

	public String lift_at;
	public String reason;

	public static final Creator<Bans> CREATOR = new Creator<Bans>() {
		@Override
		public Bans createFromParcel(Parcel in) {
			return new Bans(in);
		}

		@Override
		public Bans[] newArray(int size) {
			return new Bans[size];
		}
	};

	protected Bans(Parcel in) {
		// Each boolean travels as int 1 or 0, and any value other than 1 reads back as false.
		comment = in.readInt() == 1;
		live = in.readInt() == 1;
		login = in.readInt() == 1;
		message = in.readInt() == 1;
		video = in.readInt() == 1;

		lift_at = in.readString();
		reason = in.readString();

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(comment ? 1 : 0);
		dest.writeInt(live ? 1 : 0);
		dest.writeInt(login ? 1 : 0);
		dest.writeInt(message ? 1 : 0);
		dest.writeInt(video ? 1 : 0);

		dest.writeString(lift_at);
		dest.writeString(reason);

	}

}
