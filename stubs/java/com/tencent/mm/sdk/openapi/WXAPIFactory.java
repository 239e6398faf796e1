package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat SDK: no WeChat app here. Each request is kept in lastReq and answered as a
 * user who does not confirm answers (ERR_USER_CANCEL), unless a test's own call set nextAnswer. As
 * WeChat does, the answer opens the app's wxapi.WXPayEntryActivity (pay) or wxapi.WXEntryActivity
 * (the others), whose handleIntent turns it back into a BaseResp.
 */
public class WXAPIFactory {

    private static final String TYPE = "_wxapi_type";
    private static final String ERR_CODE = "_wxapi_err_code";
    private static final String CODE = "_wxapi_code";

    public static BaseReq lastReq;
    public static BaseResp nextAnswer;

    /**
     * appId and checkSignature are ignored, where the SDK binds the handle to them.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                BaseResp answer = nextAnswer;
                nextAnswer = null;
                int type = req.getType();
                String entry = type == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity";
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi." + entry)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(TYPE, type)
                        .putExtra(ERR_CODE, answer == null ? BaseResp.ErrCode.ERR_USER_CANCEL : answer.errCode);
                if (answer instanceof SendAuth.Resp) {
                    intent.putExtra(CODE, ((SendAuth.Resp) answer).code);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(TYPE, 0);
                BaseResp resp;
                if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra(CODE);
                    resp = auth;
                } else {
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                }
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
