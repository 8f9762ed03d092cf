/*
 * Holds one row of the downloads table, with the status kept as a decimal string; each predicate
 * parses it and compares it with one or more of the constants.
 */
package com.zendarel.youplay.download.bean;

/**
 * 下载记录. dlStatus 是十进制状态码: 190 等待, 192 下载中, 193 暂停, 200 完成,
 * 491 未知错误, 496 网络失败, 497 存储不可用, 498 空间不足, 499 无网络.
 */
public class DownloadTaskInfo {

    public static final int STATUS_PENDING = 190;
    public static final int STATUS_RUNNING = 192;
    public static final int STATUS_PAUSED = 193;
    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_NETWORK_FAILED = 496;
    public static final int STATUS_STORAGE_UNAVAILABLE = 497;
    public static final int STATUS_INSUFFICIENT_SPACE = 498;
    public static final int STATUS_NO_NETWORK = 499;

    public String dlDownloadId;
    public String dlTitle;
    public String dlDescription;
    public String dlUri;
    public String dlDestination;
    public String dlMimetype;
    public String dlVersion;
    public String dlStatus;
    public String dlObligate_1;
    public String dlObligate_2;
    public String dlObligate_3;
    public String dlObligate_4;
    public String dlObligate_5;
    public long dlCurrentBytes;
    public long dlTotalBytes;
    public long dlLastmod;

    /**
     * A missing or non-numeric status parses to -1, which matches no constant, so every predicate
     * is false for it.
     */
    private int status() {
        try {
            return Integer.parseInt(dlStatus);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public boolean isSuccess() {
        return status() == STATUS_SUCCESS;
    }

    public boolean isRunning() {
        return status() == STATUS_RUNNING;
    }

    public boolean isPause() {
        return status() == STATUS_PAUSED;
    }

    public boolean isPending() {
        return status() == STATUS_PENDING;
    }

    public boolean isInsufficientMemory() {
        return status() == STATUS_INSUFFICIENT_SPACE;
    }

    /**
     * Insufficient space (498) is not counted here; only isInsufficientMemory reports it. Paused,
     * pending and running are not errors.
     */
    public boolean isError() {
        int s = status();
        return s == STATUS_UNKNOWN_ERROR || s == STATUS_NETWORK_FAILED
                || s == STATUS_STORAGE_UNAVAILABLE || s == STATUS_NO_NETWORK;
    }
}
