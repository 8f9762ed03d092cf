/*
 * Parameters of one download. start copies each field into the record, and rqDownloadId selects
 * which stored record it creates or resumes.
 */
package com.zendarel.youplay.download;

import android.text.TextUtils;

/**
 * 下载请求, rqDownloadId 是下载记录的主键.
 */
public class Request {

    public String rqDownloadId;
    public String rqTitle;
    public String rqDescription;
    public String rqUrl;
    public String rqVersion;
    public String rqMiniType;
    public String rqExtralValue1;
    public String rqExtralValue2;
    public String rqExtralValue3;
    public String rqExtralValue4;
    public String rqExtralValue5;

    public boolean isValid() {
        return !TextUtils.isEmpty(rqUrl);
    }
}
