/*
 * Checks LoginHelper's sign-in dialog and its round trip to a login server that LoginServer starts
 * in-process. The dialog test follows each icon's route (mobile and Weibo start SecondaryActivity,
 * QQ calls Tencent.login, WeChat sends a SendAuth.Req) and both ways of closing the dialog. The QQ
 * test feeds an openid and token, then waits for the stored user. The failure test reads what the
 * listener and the toasts report for a server error and for a stopped server.
 */
package com.brasaria.app.share;

import static com.brasaria.app.Pages.await;
import static com.brasaria.app.Pages.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.brasaria.app.R;
import com.brasaria.app.activity.MainActivity;
import com.brasaria.app.activity.SecondaryActivity;
import com.brasaria.app.bean.UserInfo;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import loginserver.LoginServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login dialog, and signing in to the app server (its stand-in, on a free local port). */
@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {

    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final SharedPreferences user = main.getSharedPreferences("user", 0);
    /**
     * Port 0 lets the system pick a free port, which is read back with getAddress() when
     * server_url is built.
     */
    private final HttpServer server = LoginServer.start(0);

    /**
     * Field initialisers run before this body, so main and server already exist when their address
     * is written.
     */
    public LoginHelperTest() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("server_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void dialogIconsBindAndOutsideTapDismisses() {
        // These are static and shared between tests, so they are cleared to make the asserts below
        // see only this dialog's clicks.
        Tencent.lastRequest = null;
        WXAPIFactory.lastReq = null;
        main.loginHelper.showLoginDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        boolean iconsMove = false;
        // Runs main-looper tasks one at a time until the QQ icon carries a TranslateAnimation, so
        // the icons' entry animation is caught while still attached; it stops if the looper
        // empties first.
        while (!iconsMove && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            iconsMove = dialog.findViewById(R.id.login_qq).getAnimation() instanceof TranslateAnimation;
        }
        assertTrue(iconsMove);

        dialog.findViewById(R.id.login_mobile).performClick();
        // Mobile opens the login page; Sina opens SecondaryActivity with Weibo's authorize URL in
        // params.
        assertEquals("login", shadowOf(main).getNextStartedActivity().getStringExtra(SecondaryActivity.PAGE));
        dialog.findViewById(R.id.login_sina).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra(SecondaryActivity.PARAMS)
                .startsWith("https://api.weibo.com/oauth2/authorize"));
        dialog.findViewById(R.id.login_qq).performClick();
        // With nextAnswer cleared, Tencent.login answers onCancel at once, so the dialog stays up
        // for the WeChat click.
        assertEquals("login", Tencent.lastRequest);
        dialog.findViewById(R.id.login_wexin).performClick();
        assertTrue(WXAPIFactory.lastReq instanceof SendAuth.Req);

        ((View) dialog.findViewById(R.id.login_mobile).getParent().getParent()).performClick();
        // Tapping the view two levels above the mobile icon, outside the icons, closes the dialog.
        assertFalse(dialog.isShowing());
        main.loginHelper.showLoginDialog();
        main.loginHelper.dismissDialog();
        idle(500);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qqSignInStoresUserAndClosesDialog() throws Exception {
        main.loginHelper.showLoginDialog();
        // nextAnswer serves only the next request; onComplete gets this JSON with openid and
        // access_token.
        Tencent.nextAnswer = new JSONObject().put("openid", "o-1").put("access_token", "a-1");
        ShadowDialog.getLatestDialog().findViewById(R.id.login_qq).performClick();
        // await polls until a token is stored, since the sign-in finishes only after the server
        // answers.
        await(() -> user.contains("token"));
        // openid is stored as uid in the user_info JSON.
        assertTrue(user.getString("user_info", "").contains("\"uid\":\"o-1\""));
        idle(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void serverErrorAndNoServerTellUserAndListener() throws Exception {
        final StringBuilder told = new StringBuilder();
        // A separate helper with an empty ShareUserInfo, so failure reaches this listener and not
        // the activity's.
        LoginHelper helper = new LoginHelper(main);
        helper.setLoginResultListener(new LoginHelper.LoginResultListener() {
            @Override
            public void onLoginSucceed(UserInfo userInfo) {
                told.append("ok");
            }

            @Override
            public void onLoginFail() {
                told.append("fail");
            }
        });
        helper.login(LoginType.MOBILE, new ShareUserInfo());
        await(() -> told.length() > 0);
        assertEquals("fail", told.toString());
        assertEquals("缺少用户标识", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the second login cannot connect; the listener again hears
        // onLoginFail, the network toast shows, and no token is stored.
        server.stop(0);
        helper.login(LoginType.MOBILE, new ShareUserInfo());
        // More than 4 characters means the second "fail" has arrived.
        await(() -> told.length() > 4);
        assertEquals("failfail", told.toString());
        assertEquals("网络不通，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(user.contains("token"));
    }
}
