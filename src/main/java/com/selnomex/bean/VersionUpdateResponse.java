/*
 * Reply to the version check: the new version name, its size, the change lines, the download URL
 * and whether updating is forced.
 */
package com.selnomex.bean;

import java.util.List;

/** 版本更新信息 */
public class VersionUpdateResponse extends BaseResponse {

    public Data data;

    public class Data {
        public String apk_size;
        public String version_name;
        //更新内容, 每行一条
        public List<String> version_content;
        public boolean isForcibleUpdate;
        public String url;
    }
}
