/*
 * Callback screen for the WeChat SDK. onCreate and onNewIntent hand the incoming intent to the
 * IWXAPI, which reports back through onResp. For a pay response, onResp broadcasts the outcome
 * inside this app; for every response it then finishes the screen.
 */
package com.evlatro.fun.xiaoehua.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat reports a payment to this activity; it passes the outcome to the pay screens as
 * "com.broadcast.afterWechatPay" with the boolean "payResult".
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("com.broadcast.afterWechatPay");
            // Setting the package limits delivery to this app's own receivers.
            intent.setPackage(getPackageName());
            // Only ERR_OK counts as paid; a cancel or any other error code sends false.
            intent.putExtra("payResult", resp.errCode == BaseResp.ErrCode.ERR_OK);
            sendBroadcast(intent);
        }
        // finish runs for every response type, not only for payments.
        finish();
    }
}
