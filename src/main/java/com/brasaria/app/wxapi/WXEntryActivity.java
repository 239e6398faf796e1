/*
 * Parses WeChat's callback intent with the shared app id, passes any answer to
 * ShareActivity.onWechatResp, and finishes at once. WXPayEntryActivity inherits this behaviour for
 * pay answers.
 */
package com.brasaria.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.brasaria.app.share.ShareActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The activity that WeChat opens with its answer to a sign-in or share; it hands the answer on.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, ShareActivity.WECHAT_APP_ID, true).handleIntent(getIntent(), this);
        // Finishing right after handling the intent keeps this activity from staying on the back
        // stack.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        ShareActivity.onWechatResp(resp);
    }
}
