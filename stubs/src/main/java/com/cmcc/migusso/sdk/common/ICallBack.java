package com.cmcc.migusso.sdk.common;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) ICallBack: a callback the app may hand the SDK.
 */

public interface ICallBack {

    void callback();
}
