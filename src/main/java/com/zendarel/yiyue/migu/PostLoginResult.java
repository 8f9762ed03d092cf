/*
 * Callback through which MiGuLoginSDKHelper reports whether a login succeeded.
 */
package com.zendarel.yiyue.migu;

/**
 * Description 登录结果
 */
public interface PostLoginResult {

    void postLoginResultType(boolean isSuccess);
}
