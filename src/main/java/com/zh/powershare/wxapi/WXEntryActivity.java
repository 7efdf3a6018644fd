/*
 * Relays WeChat SDK callbacks: both onCreate() and onNewIntent() hand the launching Intent to the
 * shared mWxApi, which calls back onReq() or onResp() on this handler. Each response is posted
 * as-is to the default EventBus for subscribers elsewhere, and the activity then finishes.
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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static String TAG = "MicroMsg.WXEntryActivity";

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
		// setIntent keeps getIntent() in step with the newest delivery instead of the one that
		// first created the activity.
		setIntent(intent);
		MyApplication.myApplication.mWxApi.handleIntent(intent, this);
	}


	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		EventBus.getDefault().post(resp);
		this.finish();
	}
}
