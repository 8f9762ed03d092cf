/*
 * Pairs a header name with its value for a request. Entries without a header name carry only a
 * plain value; DownloadTask reads CONNECT_TIMEOUT's value as milliseconds.
 */
package com.zendarel.youplay.download.network;

/**
 * 下载连接的请求方式与请求头.
 */
public enum HttpConn {
    POST(null, "POST"),
    CONNECT_TIMEOUT(null, "30000"),
    ACCEPT("Accept", "*/*"),
    ACCEPT_RANGE("Accept-Ranges", "bytes"),
    ACCEPT_LANGUAGE("Accept-Language", "zh-CN"),
    CHARSET("Charset", "UTF-8"),
    KEEP_CONNECT("Connection", "Keep-Alive");

    public final String header;
    public final String content;

    HttpConn(String header, String content) {
        this.header = header;
        this.content = content;
    }
}
