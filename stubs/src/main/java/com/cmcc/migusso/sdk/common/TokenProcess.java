package com.cmcc.migusso.sdk.common;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) TokenProcess: the app's hook that turns the
 * token of a sign-in on the SDK's screen into the app's own login.
 */

import org.json.JSONObject;

public interface TokenProcess {

    JSONObject parseToken(String token);

    void afterLogin(JSONObject jsonObject);
}
