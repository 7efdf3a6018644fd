/*
 * Relays WeChat SDK callbacks the same way as WXEntryActivity, but for the pay entry point: the
 * launching or re-delivered Intent goes to MyApplication's mWxApi, which dispatches to this
 * handler.
 */
package com.zh.powershare.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zh.sdx.activity.MyApplication;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            MyApplication.myApplication.mWxApi.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		MyApplication.myApplication.mWxApi.handleIntent(intent, this);
	}

	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

	        // The BaseResp is posted unchanged to the default EventBus, the same channel
	        // WXEntryActivity uses, and finish() then closes this screen so it does not stay on
	        // the back stack.
	        EventBus.getDefault().post(resp);
		this.finish();
	}
}
