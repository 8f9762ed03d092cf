/*
 * A game's video category with its id and name, made Parcelable so it can travel in an Intent or a
 * Bundle.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

/** 游戏的视频分类(赛事) */
public class VideoCategory implements Parcelable {
    public String category_id;
    public String category_name;

    /**
     * Reads in the same order that writeToParcel writes, id then name. Changing one order without
     * the other swaps the two fields.
     */
    public VideoCategory(Parcel in) {
        category_id = in.readString();
        category_name = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VideoCategory> CREATOR = new Creator<VideoCategory>() {
        @Override
        public VideoCategory createFromParcel(Parcel in) {
            return new VideoCategory(in);
        }

        @Override
        public VideoCategory[] newArray(int size) {
            return new VideoCategory[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(category_id);
        dest.writeString(category_name);
    }
}
