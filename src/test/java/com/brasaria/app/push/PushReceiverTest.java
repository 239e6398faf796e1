/*
 * Sends the push service's broadcast to the app and checks what the app's receiver makes of it.
 * Action 10001 carries a JSON payload that becomes a notification opening SecondaryActivity;
 * action 10002 carries the client id, which later reaches the page of an open MainActivity.
 * PushManager.getInstance() keeps the context the app initialised it with and the last feedback
 * receipt, which the tests read back.
 */
package com.brasaria.app.push;

import static com.brasaria.app.Pages.idle;
import static com.brasaria.app.Pages.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.brasaria.app.R;
import com.brasaria.app.activity.MainActivity;
import com.brasaria.app.activity.SecondaryActivity;
import com.igexin.sdk.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Plays the push service: its broadcast to the app. */
    private void push(Intent extras) {
        // The extras ride on the action the receiver listens for; idle(0) lets the broadcast be
        // delivered before the caller checks anything.
        app.sendBroadcast(new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID").putExtras(extras));
        idle(0);
    }

    private void message(String payload) {
        // The payload goes as bytes; taskid and messageid are fixed, so every receipt starts with
        // t1/m1/.
        push(new Intent().putExtra("action", 10001).putExtra("payload", payload.getBytes())
                .putExtra("taskid", "t1").putExtra("messageid", "m1"));
    }

    @Test
    public void messagesPostNotificationsThatOpenTheirPage() {
        // The app has already initialised PushManager with the application, not with an activity.
        assertSame(app, PushManager.getInstance().context);
        // Each row is the payload's leibie, the page expected and the params expected; for id 9,
        // hongbao gets empty params and the others get id=9.
        String[][] kinds = {{"choujiang", "goods", "id=9"}, {"hongbao", "me_hblist", ""},
                {"fabu", "sys_message", "id=9"}, {"zhongjiang", "me_awardlist", "id=9"}};
        for (String[] kind : kinds) {
            // Clearing first makes get(0) this message's notification.
            notifications.cancelAll();
            message("{\"leibie\":\"" + kind[0] + "\",\"id\":9,\"biaoti\":\"标题\",\"neirong\":\"内容\"}");
            // Every kind sends the same receipt.
            assertEquals("t1/m1/90001", PushManager.getInstance().lastFeedback);
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("标题", shadowOf(notification).getContentTitle());
            assertEquals("内容", shadowOf(notification).getContentText());
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(SecondaryActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(kind[1], open.getStringExtra(SecondaryActivity.PAGE));
            assertEquals(kind[2], open.getStringExtra(SecondaryActivity.PARAMS));
        }
        // Over the four messages, exactly one awarding broadcast goes out.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> "awarding".equals(i.getAction())).count());

        // A payload that is not JSON posts nothing and toasts the raw text after the prefix.
        message("not json");
        assertEquals("数据解析异常：not json", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clientIdReachesPageEightSecondsLater() {
        WebView page = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webView);
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-1"));
        // The client id is held back: at 7900 ms the page still shows index.html, and by 8000 ms
        // the getuiid call has loaded.
        idle(7900);
        assertEquals("file:///android_asset/html/index.html", lastUrl(page));
        idle(100);
        assertEquals("javascript:getuiid({id:\"cid-1\"})", lastUrl(page));
    }
}
