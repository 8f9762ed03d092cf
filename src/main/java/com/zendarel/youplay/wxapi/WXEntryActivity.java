/*
 * Receives WeChat SDK callbacks by passing each launching or new Intent to IWXAPI.handleIntent,
 * which calls onReq or onResp on this Activity. Login responses go to WXLoginHelper, while a
 * successful share becomes a ShareRespEvent posted on EventBus; the Activity finishes after any
 * response. Lifecycle methods are wrapped by MobileDispatcher calls before and after super.
 */
package com.zendarel.youplay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixnodor.agent.app.mobile.events.MobileDispatcher;
import com.selnomex.bean.event.ShareRespEvent;
import com.selnomex.network.OkParams;
import com.selnomex.util.LogTools;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Created in onCreate and reused by onNewIntent, so it must exist before a new Intent arrives.
	 */
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {

	    MobileDispatcher.enterActivityLifeCycleMethod(this);

		super.onCreate(savedInstanceState);

		// The false argument turns off the SDK's signature check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

        api.handleIntent(getIntent(), this);

        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored Intent so later getIntent calls see the new one.
		setIntent(intent);
        api.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		// Incoming requests are ignored.
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		LogTools.i("AAA", "code:" + resp.errCode + ",str:" + resp.transaction);
        if(resp instanceof SendAuth.Resp){
            SendAuth.Resp aresp = (SendAuth.Resp)resp;

            // Authorization responses are handed on whatever their error code.
            WXLoginHelper.sendAuthResp(aresp);
            finish();
        } else {
            switch(resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ShareRespEvent.SharePlatform sharePlatform = ShareRespEvent.SharePlatform.weixin;

                    // A transaction containing "Group" marks a moments share; anything else stays
                    // weixin.
                    if(resp.transaction.contains("Group")) {
                        sharePlatform = ShareRespEvent.SharePlatform.moments;
                    }

                    ShareRespEvent event = new ShareRespEvent(sharePlatform);

                    // Text after the first comma is parsed as key=value pairs joined by '&':
                    // "shareGroup,id=5&t=2" gives id=5 and t=2, pairs without '=' are skipped, and
                    // "a=b=c" stores a=b.
                    String[] strs = resp.transaction.split(",");

                    if(strs != null && strs.length > 1) {
                        String[] otherParams = strs[1].split("&");

                        OkParams params = new OkParams();

                        for(String oParam : otherParams) {
                            String[] ps = oParam.split("=");

                            if(ps != null && ps.length > 1) {
                                params.put(ps[0], ps[1]);
                            }
                        }

                        event.otherParams = params;
                    }

                    EventBus.getDefault().post(event);
                    break;

                // Any non-OK result posts no event but still finishes below.
                default:
                    break;
            }

            finish();
        }
	}

    @Override
    public void onStart() {
        // Each lifecycle override calls enter before super and insert with the method name after
        // it.
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStart();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStart");
    }

    @Override
    public void onStop() {
        MobileDispatcher.enterActivityLifeCycleMethod(this);
        super.onStop();
        MobileDispatcher.insertActivityLifeCycleMethod(this, false, "onStop");
    }
}
