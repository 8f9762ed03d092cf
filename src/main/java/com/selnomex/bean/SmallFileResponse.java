/*
 * Reply to an avatar upload: the file type and the URL the file now has.
 */
package com.selnomex.bean;

/** 上传小文件(头像)结果 */
public class SmallFileResponse extends BaseResponse {

    public Data data;

    public class Data {
        public String type;
        public String url;
    }
}
