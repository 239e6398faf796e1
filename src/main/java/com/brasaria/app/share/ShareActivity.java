/*
 * Base for screens that share to WeChat, QQ, Qzone or Weibo, bind an outside account, or receive
 * WeChat's pay answer. onCreate registers the WeChat API and sets up LoginHelper. onResume records
 * this screen as current, the static target of onWechatResp, and onDestroy clears it only if it
 * still points here. WeChat answers arrive in WXEntryActivity, which calls onWechatResp; that
 * routes by error code, then answer class, then command type. QQ answers come back directly
 * through IUiListener callbacks instead.
 */
package com.brasaria.app.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.net.Uri;
import android.os.Bundle;

import com.brasaria.app.activity.SecondaryActivity;
import com.brasaria.app.bean.UserInfo;
import com.brasaria.app.common.BaseActivity;
import com.brasaria.app.util.ToastUtil;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sharing, outside sign-in and WeChat pay for the screens. WeChat answers through the wxapi
 * activities, which hand the answer to the screen in front.
 */
public abstract class ShareActivity extends BaseActivity {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    protected static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    /**
     * Set in onResume and cleared in onDestroy only while it still points at the destroyed screen,
     * so an older screen finishing does not clear a newer one.
     */
    private static ShareActivity current;

    protected IWXAPI wechat;
    protected LoginHelper loginHelper;

    /**
     * Shared by shareToQq and shareToQzone. ToastUtil posts each toast to the main thread,
     * whichever thread the callback runs on.
     */
    private final IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            ToastUtil.showShortToast("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtil.showShortToast(uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            ToastUtil.showShortToast("分享取消");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same app id that WXEntryActivity uses to read answers, so requests and answers
        // match.
        wechat = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, true);
        wechat.registerApp(WECHAT_APP_ID);
        loginHelper = new LoginHelper(this);
        // After a successful outside sign-in the helper's dialog is dismissed; a failure does
        // nothing here.
        loginHelper.setLoginResultListener(new LoginHelper.LoginResultListener() {
            @Override
            public void onLoginSucceed(UserInfo userInfo) {
                loginHelper.dismissDialog();
            }

            @Override
            public void onLoginFail() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume rather than create, so the screen most recently brought to the front
        // receives WeChat's answer.
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) {
            current = null;
        }
    }

    /**
     * WeChat's answer, from a wxapi activity, for the screen in front.
     */
    public static void onWechatResp(BaseResp resp) {
        // Any non-OK code stops here with a toast, whatever kind of answer it is: user cancel gets
        // one message and every other code gets the generic failure one.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            ToastUtil.showShortToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消" : "操作失败");
        } else if (resp instanceof SendAuth.Resp) {
            current.onWechatCodeObtain((SendAuth.Resp) resp);
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            current.onWechatPaySuccess();
        }
    }

    /**
     * Receives an OK sign-in answer; each screen decides what to do with its code.
     */
    protected abstract void onWechatCodeObtain(SendAuth.Resp authResp);

    /**
     * Default after an OK pay answer; screens may override it.
     */
    protected void onWechatPaySuccess() {
        ToastUtil.showShortToast("支付成功");
    }

    protected void bindWechat() {
        // The request asks for the snsapi_userinfo scope. The state value "login" is sent along
        // and comes back in the answer.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        wechat.sendReq(req);
    }

    protected void bindQq() {
        // Creates a Tencent instance for QQ_APP_ID on each call and asks for scope "all". On
        // success the listener reads openid and access_token and passes them to loginHelper as a
        // QQ sign-in.
        Tencent.createInstance(QQ_APP_ID, getApplicationContext()).login(this, "all", new IUiListener() {
            @Override
            public void onComplete(Object o) {
                try {
                    // A missing openid or access_token makes getString throw, which lands in the
                    // catch and shows the failure toast instead of signing in.
                    JSONObject answer = new JSONObject(o.toString());
                    ShareUserInfo shareUserInfo = new ShareUserInfo();
                    shareUserInfo.externalUid = answer.getString("openid");
                    shareUserInfo.token = answer.getString("access_token");
                    loginHelper.login(LoginType.QQ, shareUserInfo);
                } catch (Exception e) {
                    ToastUtil.showLongToast("qq授权失败");
                }
            }

            @Override
            public void onError(UiError uiError) {
                ToastUtil.showLongToast(uiError.errorMessage);
            }

            @Override
            public void onCancel() {
                ToastUtil.showLongToast("qq授权取消");
            }
        });
    }

    protected void bindSina() {
        // Weibo binding opens the authorize page in a SecondaryActivity web page, with only
        // client_id in the query.
        startActivity(SecondaryActivity.getIntent("url",
                "https://api.weibo.com/oauth2/authorize?client_id=" + WEIBO_APP_KEY, this));
    }

    protected void bindMobile() {
        // Phone binding opens the login page with empty params.
        startActivity(SecondaryActivity.getIntent("login", "", this));
    }

    protected void shareUrlToWeixin(String title, String desc, String imgUrl, String url, boolean timeline) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = webpage;
        message.title = title;
        message.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        // timeline true posts to the timeline scene; false sends to a chat session.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wechat.sendReq(req);
    }

    protected void shareToQq(String title, String desc, String imgUrl, String url) {
        Tencent.createInstance(QQ_APP_ID, getApplicationContext())
                .shareToQQ(this, qqShareParams(title, desc, imgUrl, url), qqShareListener);
    }

    protected void shareToQqZone(String title, String desc, String imgUrl, String url) {
        Tencent.createInstance(QQ_APP_ID, getApplicationContext())
                .shareToQzone(this, qqShareParams(title, desc, imgUrl, url), qqShareListener);
    }

    /**
     * The keys are the ones the QQ share calls read: title, summary, imageUrl and targetUrl.
     */
    private Bundle qqShareParams(String title, String desc, String imgUrl, String url) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("summary", desc);
        params.putString("imageUrl", imgUrl);
        params.putString("targetUrl", url);
        return params;
    }

    protected void shareToWeibo(String title, String desc, String imgUrl, String url) {
        // Each value is percent-encoded with Uri.encode, so a url of a?b=1 becomes a%3Fb%3D1
        // inside the query. imgUrl is sent as pic.
        startActivity(SecondaryActivity.getIntent("url", "https://service.weibo.com/share/share.php?url="
                + Uri.encode(url) + "&title=" + Uri.encode(title) + "&pic=" + Uri.encode(imgUrl), this));
    }

    protected void shareCopyUrl(String url) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Replaces the current primary clip with the url as plain text labelled "url".
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url));
        showToast("链接已复制");
    }
}
