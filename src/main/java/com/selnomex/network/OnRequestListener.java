/*
 * Request result callback: a parsed T, or the error that occurred.
 */
package com.selnomex.network;

/**
 * 描述：Http 请求回调
 */
public interface OnRequestListener<T> {
    void loadDataSuccess(T data);
    void loadDataError(Throwable throwable);
}
