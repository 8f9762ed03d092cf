/*
 * A named reward with a count, able to travel through an Android Parcel.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnomex.pojo.SRObject;

public class RewardBean extends SRObject implements Parcelable {

    public String name;
    public int num;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as name, then num. The Parcel constructor reads them in the same order, so
        // changing one side without the other corrupts the values read.
        dest.writeString(name);
        dest.writeInt(num);
    }

    public static final Creator<RewardBean> CREATOR
            = new Creator<RewardBean>() {
        public RewardBean createFromParcel(Parcel in) {
            return new RewardBean(in);
        }

        public RewardBean[] newArray(int size) {
            return new RewardBean[size];
        }
    };

    private RewardBean(Parcel in) {
        name = in.readString();
        num = in.readInt();
    }

    public RewardBean() {
    }


}
