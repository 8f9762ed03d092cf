/*
 * One log entry with a gold amount, an action code, a description and a creation time, passed
 * between Android components as a Parcelable.
 */
package com.selnomex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnomex.pojo.SRObject;

/**
 * 记录
 */
public class UmiLogBean extends SRObject implements Parcelable {
    public int gold;
    public int action;
    public String desc;
    public double create_at;

    /**
     * Reads fields in the order writeToParcel writes them: gold, action, desc, create_at. Both
     * sides must change together.
     */
    protected UmiLogBean(Parcel in) {
        gold = in.readInt();
        action = in.readInt();
        desc = in.readString();
        create_at = in.readDouble();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel through the protected constructor.
     */
    public static final Creator<UmiLogBean> CREATOR = new Creator<UmiLogBean>() {
        @Override
        public UmiLogBean createFromParcel(Parcel in) {
            return new UmiLogBean(in);
        }

        @Override
        public UmiLogBean[] newArray(int size) {
            return new UmiLogBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(gold);
        dest.writeInt(action);
        dest.writeString(desc);
        dest.writeDouble(create_at);
    }

}
