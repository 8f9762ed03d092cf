/*
 * Named tag tab carrying a list of games, passed as a Parcelable. The three string fields go into
 * the Parcel directly. The games list is written and read as one Serializable object, which works
 * because ArrayList and GameBean are both Serializable.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class GameTabBean implements Parcelable, Serializable {
    public String name;
    public String tag_id;
    public String icon_type;

    public ArrayList<GameBean> games;

    public GameTabBean(Parcel in) {
        name = in.readString();
        tag_id = in.readString();
        icon_type = in.readString();
        // This is an unchecked cast: whatever Serializable was written comes back as is, so the
        // writer must store an ArrayList of GameBean.
        games = (ArrayList<GameBean>) in.readSerializable();
    }

    public static final Creator<GameTabBean> CREATOR = new Creator<GameTabBean>() {
        @Override
        public GameTabBean createFromParcel(Parcel in) {
            return new GameTabBean(in);
        }

        @Override
        public GameTabBean[] newArray(int size) {
            return new GameTabBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(tag_id);
        dest.writeString(icon_type);
        dest.writeSerializable(games);
    }

}
