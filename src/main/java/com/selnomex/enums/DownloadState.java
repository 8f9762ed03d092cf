package com.selnomex.enums;

/**
 * States of a game download as the download service reports them.
 */
public enum DownloadState {
    PREPARING, WAITING, START, DOWNLOADING, PAUSING, FINISH, CANCEL,
    ERROR_INSUFFICIENT_SPACE, ERROR_NO_NETWORK, ERROR_NETWORK_FAILED, ERROR_SDCARD_UNAVAILABLE, ERROR_UNKNOWN_EXCEPTION
}
