// Stand-in for WeChat's WXAPIFactory: its IWXAPI signs in the first device account of type "com.tencent.mm.account" and answers pay requests unpaid, without a network.
package com.tencent.mm.opensdk.openapi;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    private static final String EXTRA_TYPE = "wx_type";
    private static final String EXTRA_ERR_CODE = "wx_err_code";
    private static final String EXTRA_CODE = "wx_code";

    /**
     * The app id and checkSignature are ignored, and nothing here reaches the WeChat app, which
     * the SDK's IWXAPI sends its requests to.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            /** A login answers WXEntryActivity with the account name as its code, or a cancel; a payment answers WXPayEntryActivity with a cancel. */
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent().putExtra(EXTRA_TYPE, req.getType());
                if (req instanceof SendAuth.Req) {
                    Account[] accounts = AccountManager.get(context).getAccountsByType("com.tencent.mm.account");
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                            .putExtra(EXTRA_ERR_CODE, accounts.length > 0 ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                    if (accounts.length > 0) {
                        intent.putExtra(EXTRA_CODE, accounts[0].name);
                    }
                } else {
                    intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                            .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                }
                // Rather than opening WeChat, this starts the app's own wxapi activity with the
                // answer already in the extras that handleIntent reads.
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                BaseResp resp;
                if (intent.getIntExtra(EXTRA_TYPE, 0) == 1) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra(EXTRA_CODE);
                    resp = authResp;
                } else {
                    resp = new PayResp();
                }
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
