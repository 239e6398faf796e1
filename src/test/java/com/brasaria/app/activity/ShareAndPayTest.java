/*
 * Checks the share targets, page-started QQ and WeChat sign-in, and WeChat pay. The test WeChat
 * and Tencent classes' static fields (lastReq, lastRequest, lastParams, nextAnswer) show each
 * request and script the next answer. wechatAnswers plays WeChat by building the activity named in
 * the answer the test SDK started; that activity hands the answer to the screen in front.
 */
package com.brasaria.app.activity;

import static com.brasaria.app.Pages.call;
import static com.brasaria.app.Pages.idle;
import static com.brasaria.app.Pages.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;

import com.brasaria.app.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share dialog, and QQ / WeChat sign-in and WeChat pay from the page. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {

    /**
     * A prepay order as the page passes it to jswxpay; the test checks that prepayid and package
     * reach the PayReq.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\","
            + "\"timestamp\":\"1\",\"package\":\"Sign=WXPay\",\"sign\":\"s\"}";

    /**
     * Built with the default intent and fully set up for each test method, since JUnit makes a new
     * instance per test.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Opens the share dialog, clicks one target by id and returns the next started activity, which
     * is null for targets that start none.
     */
    private Intent share(int target) {
        main.findViewById(R.id.btn_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Plays WeChat: the app's wxapi activity opens with WeChat's answer. */
    private static void wechatAnswers() throws Exception {
        // The answer arrives as an activity start on the application, and its component names the
        // wxapi activity to build.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // create alone is enough, because the wxapi activity handles the answer in onCreate; idle
        // then runs the toasts it posted.
        Robolectric.buildActivity(Class.forName(answer.getComponent().getClassName()).asSubclass(Activity.class), answer).create();
        idle(0);
    }

    /** WeChat's answer when the user confirms: type and fields come from the request. */
    private static SendAuth.Resp confirmed(String code) {
        // Only code is set; the pay cases pass null, where just the answer's routing matters.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        return resp;
    }

    @Test
    public void shareTargets() {
        // The page's share data is expected to be title "title" and url "url". weixin_friends uses
        // the timeline scene and weixin the session scene.
        share(R.id.share_weixin_friends);
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("url", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("title", req.message.title);
        share(R.id.share_weixin);
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

        // Weibo opens SecondaryActivity with the share URL as PARAMS; plain values such as url and
        // title are unchanged by encoding.
        Intent weibo = share(R.id.share_weibo);
        assertTrue(weibo.getStringExtra(SecondaryActivity.PARAMS).startsWith("https://service.weibo.com/share/share.php?url=url&title=title"));
        // QQ and Qzone differ only in the SDK call made; both carry the url as targetUrl.
        share(R.id.share_qq);
        assertEquals("shareToQQ", Tencent.lastRequest);
        assertEquals("url", Tencent.lastParams.getString("targetUrl"));
        share(R.id.share_qq_zone);
        assertEquals("shareToQzone", Tencent.lastRequest);
        assertEquals("url", Tencent.lastParams.getString("targetUrl"));
        share(R.id.share_url);
        assertEquals("url", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void qqLoginFromPage() throws Exception {
        // With no scripted answer the QQ login is cancelled and the cancel toast shows. A scripted
        // UiError's message is then shown as it is.
        call(main.webView, "Android", "jsqqlogin", "");
        assertEquals("qq授权取消", ShadowToast.getTextOfLatestToast());
        Tencent.nextAnswer = new UiError(100, "网络错误", "");
        call(main.webView, "Android", "jsqqlogin", "");
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        // A successful answer reaches the page as a loginSuccess call with type qq and the raw
        // answer as content.
        Tencent.nextAnswer = new JSONObject().put("openid", "o1");
        call(main.webView, "Android", "jsqqlogin", "");
        assertEquals("javascript:loginSuccess({\"type\":\"qq\",\"content\":{\"openid\":\"o1\"}})", lastUrl(main.webView));
    }

    @Test
    public void wechatLoginFromPage() throws Exception {
        // The scripted answer is delivered when wechatAnswers builds the wxapi activity. The page
        // then gets loginSuccess with type weixin and the auth answer, including its code, as
        // content.
        WXAPIFactory.nextAnswer = confirmed("code-7");
        call(main.webView, "Android", "jswxlogin", "");
        assertTrue(WXAPIFactory.lastReq instanceof SendAuth.Req);
        wechatAnswers();
        assertTrue(lastUrl(main.webView).startsWith("javascript:loginSuccess({type: 'weixin', content:{"));
        assertTrue(lastUrl(main.webView).contains("\"code\":\"code-7\""));
    }

    @Test
    public void wechatPayFromPage() throws Exception {
        // On the charge page, a successful pay starts MainActivity on tab 4.
        SecondaryActivity charge = Robolectric.buildActivity(SecondaryActivity.class,
                SecondaryActivity.getIntent("charge", "", main)).setup().get();
        // The first pay has no scripted answer and must end in the cancel toast.
        call(charge.webView, "Android", "jswxpay", ORDER);
        assertEquals("pp", ((PayReq) WXAPIFactory.lastReq).prepayId);
        assertEquals("Sign=WXPay", ((PayReq) WXAPIFactory.lastReq).packageValue);
        wechatAnswers();
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());

        WXAPIFactory.nextAnswer = confirmed(null);
        call(charge.webView, "Android", "jswxpay", ORDER);
        wechatAnswers();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(4, shadowOf(charge).getNextStartedActivity().getIntExtra(MainActivity.TAB, -1));

        // On the pay page, when it is not the task root, success opens the pay_result page and
        // finishes this screen.
        SecondaryActivity pay = Robolectric.buildActivity(SecondaryActivity.class,
                SecondaryActivity.getIntent("pay", "", main)).setup().get();
        shadowOf(pay).setIsTaskRoot(false);
        WXAPIFactory.nextAnswer = confirmed(null);
        call(pay.webView, "Android", "jswxpay", ORDER);
        wechatAnswers();
        assertEquals("pay_result", shadowOf(pay).getNextStartedActivity().getStringExtra(SecondaryActivity.PAGE));
        assertTrue(pay.isFinishing());
    }
}
