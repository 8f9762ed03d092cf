package com.cmcc.migusso.sdk.auth;

/*
 * Stand-in for the SSO sign-in SDK's (com.cmcc.migusso) TokenListener: the callback that receives
 * each answer of the sign-in service as JSON ({"resultCode":102000,"token":...} on success).
 */

import org.json.JSONObject;

public interface TokenListener {

    void onGetTokenComplete(JSONObject jsonObject);
}
