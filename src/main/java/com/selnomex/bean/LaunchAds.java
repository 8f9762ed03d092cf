/*
 * Launch-screen ad record with empty-string and zero defaults and a duration of 3. equals and
 * hashCode both use only ad_id, so ads with the same id collapse to one entry in sets and maps.
 * clearLoaclAds removes the saved ad entry from the preferences and deletes the local image at
 * adsInLocalFullPath.
 */
package com.selnomex.bean;

import android.os.Parcel;

import com.selnomex.application.SelnomexApplication;
import com.selnomex.util.FileTool;
import com.selnomex.util.PrefrenceUtil;

import java.io.File;
import java.io.Serializable;

public class LaunchAds implements Serializable{

    public String ad_id = "";
    public String action = "";
    public float create_at = 0f;
    public float expire_at = 0f;
    public int duration = 3;
    public String image = "";
    public String adsInLocalFullPath = "";

    public boolean isExpired()
    {
        // The raw millisecond clock is compared with create_at and expire_at, so these bounds must
        // be in milliseconds here, while FixedBannerBean uses seconds.
        double currentTime = System.currentTimeMillis();
        // The ad is active only while now is strictly between create_at and expire_at; reaching
        // either bound counts as expired.
        return !((currentTime - expire_at < 0) & (currentTime - create_at > 0));
    }

    /** ads 是否有效：在有效期内 */
    public boolean isEffect()
    {
        double currentTime = System.currentTimeMillis();
        // create_at is ignored here, so an ad that has not started yet still counts as in effect.
        return currentTime - expire_at < 0;
    }

    /**
     * Reads six fields in this order; adsInLocalFullPath keeps its empty default.
     */
    protected LaunchAds(Parcel in) {
        ad_id = in.readString();
        action = in.readString();
        create_at = in.readFloat();
        expire_at = in.readFloat();
        duration = in.readInt();
        image = in.readString();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LaunchAds adsBean = (LaunchAds) o;
        if (ad_id != null) {
            isEquals = ad_id.equals(adsBean.ad_id);
        } else {
            isEquals = adsBean.ad_id == null;
        }

        return isEquals;
    }

    @Override
    public int hashCode() {
        return ad_id != null ? ad_id.hashCode() : 0;
    }

    /**
     * 删除本地ads相关缓存，包括sp和ads 图片
     */
    public void clearLoaclAds() {
        PrefrenceUtil.remove(SelnomexApplication.getAppContext(),
                "ads_config", "ads");
        File adsFile = new File(adsInLocalFullPath);
        FileTool.deleteFile(adsFile);
    }
}
