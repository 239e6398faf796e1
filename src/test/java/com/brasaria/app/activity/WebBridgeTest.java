/*
 * Drives MainActivity and SecondaryActivity through their JavaScript interfaces "Android" and
 * "LocalStorage", the pull-to-refresh layout, the app's broadcasts and VideoWebChromeClient. Only
 * what reaches the WebView's last load, the started intents, toasts and dialogs is checked.
 * Pages.call takes the WebView, the interface name, the method name and its arguments, and lastUrl
 * reads back the last page or script loaded.
 */
package com.brasaria.app.activity;

import static com.brasaria.app.Pages.call;
import static com.brasaria.app.Pages.idle;
import static com.brasaria.app.Pages.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brasaria.app.R;
import com.brasaria.app.common.VideoWebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The page's bridges, refresh, broadcasts to the page and full-screen video. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own resumed
     * MainActivity; the controller is kept so the broadcast test can pause it.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();

    @Test
    public void jspageSwitchesTabOrOpensPage() throws Exception {
        // A main tab page such as main_gwc loads in the current WebView; had it started an
        // activity, the intent read below would be that one and the goods checks would fail.
        call(main.webView, "Android", "jspage", "{\"page\":\"main_gwc\",\"params\":\"\"}");
        assertEquals("file:///android_asset/html/main_gwc.html", lastUrl(main.webView));

        // Any other page starts SecondaryActivity with page and params as extras.
        call(main.webView, "Android", "jspage", "{\"page\":\"goods\",\"params\":\"id=3\"}");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("goods", page.getStringExtra(SecondaryActivity.PAGE));
        assertEquals("id=3", page.getStringExtra(SecondaryActivity.PARAMS));

        SecondaryActivity secondary = Robolectric.buildActivity(SecondaryActivity.class, page).setup().get();
        call(secondary.webView, "Android", "jspage", "{\"page\":\"main_geren\",\"params\":\"\"}");
        // From SecondaryActivity, main_geren goes back to MainActivity with tab index 4 in the TAB
        // extra; -1 only shows up if the extra is missing.
        assertEquals(4, shadowOf(secondary).getNextStartedActivity().getIntExtra(MainActivity.TAB, -1));

        // Malformed JSON must be swallowed: no exception comes out of call and nothing is started.
        call(main.webView, "Android", "jspage", "{page:");
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void jsinfoToastsAndLoadingShowsFromBridgeThread() throws Exception {
        call(main.webView, "Android", "jsinfo", "{\"info\":\"已加入购物车\"}");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

        // jsloading runs on a plain thread, as WebView runs bridge methods off the main thread;
        // the dialog only shows once idle(0) lets the main looper run.
        Thread bridge = new Thread(() -> ReflectionHelpers.callInstanceMethod(
                shadowOf(main.webView).getJavascriptInterface("Android"), "jsloading", ReflectionHelpers.ClassParameter.from(String.class, "")));
        bridge.start();
        bridge.join();
        idle(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // jsloaded, called from the test thread, dismisses that same dialog.
        call(main.webView, "Android", "jsloaded", "");
        assertFalse(loading.isShowing());
    }

    @Test
    public void localStorageSetsGetsRemovesAndClears() throws Exception {
        // A missing key gives null, not an empty string; setItem overwrites, and clear drops keys
        // set before it.
        assertNull(call(main.webView, "LocalStorage", "getItem", "k"));
        call(main.webView, "LocalStorage", "setItem", "k", "v1");
        call(main.webView, "LocalStorage", "setItem", "k", "v2");
        assertEquals("v2", call(main.webView, "LocalStorage", "getItem", "k"));
        call(main.webView, "LocalStorage", "removeItem", "k");
        assertNull(call(main.webView, "LocalStorage", "getItem", "k"));
        call(main.webView, "LocalStorage", "setItem", "a", "1");
        call(main.webView, "LocalStorage", "clear");
        assertNull(call(main.webView, "LocalStorage", "getItem", "a"));
    }

    @Test
    public void pullReloadsAndTitleShowsAndRefreshFollowsScroll() {
        // The load callbacks and the refresh below must leave the title view showing the index
        // page's URL.
        shadowOf(main.webView).performSuccessfulPageLoadClientCallbacks();
        SwipeRefreshLayout swiper = main.findViewById(R.id.swipe_ctn);
        swiper.setRefreshing(true);
        // SwipeRefreshLayout has no getter for its listener, so it is read from the private
        // mListener field; onRefresh must reload and end refreshing once idle(0) has run.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swiper, "mListener").onRefresh();
        idle(0);
        assertFalse(swiper.isRefreshing());
        assertEquals("file:///android_asset/html/index.html", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());

        // Pull-to-refresh is enabled only with the page at the top: 120 px down disables it, back
        // at 0 enables it again.
        main.webView.scrollTo(0, 120);
        assertFalse(swiper.isEnabled());
        main.webView.scrollTo(0, 0);
        assertTrue(swiper.isEnabled());
    }

    @Test
    public void broadcastsReachPageOnlyWhileResumed() {
        // The id holds a quote, so the page gets it escaped: c"1 becomes "c\"1" inside
        // getuiid({id:...}).
        main.sendBroadcast(new Intent(BaseWebViewActivity.BROAD_GETUI_ID).putExtra("id", "c\"1"));
        idle(0);
        assertEquals("javascript:getuiid({id:\"c\\\"1\"})", lastUrl(main.webView));
        main.sendBroadcast(new Intent(BaseWebViewActivity.BROAD_ZHONG_JIANG));
        idle(0);
        assertEquals("javascript:awarding()", lastUrl(main.webView));

        // Once paused, the receiver must ignore broadcasts, so the last load stays awarding().
        controller.pause();
        main.sendBroadcast(new Intent(BaseWebViewActivity.BROAD_GETUI_ID).putExtra("id", "2"));
        idle(0);
        assertEquals("javascript:awarding()", lastUrl(main.webView));
    }

    @Test
    public void customViewReplacesWebViewAndBack() {
        // The client is built with its own container and handler, so full screen is checked apart
        // from MainActivity's own client.
        FrameLayout container = new FrameLayout(main);
        View video = new View(main);
        final List<String> heard = new ArrayList<>();
        VideoWebChromeClient client = new VideoWebChromeClient(main.webView, container, new VideoWebChromeClient.VideoFullScreenHandler() {
            @Override
            public void onFullScreen() {
                heard.add("full");
            }

            @Override
            public void onExitFullScreen() {
                heard.add("exit");
            }
        });

        client.onShowCustomView(video, () -> heard.add("hidden"));
        assertEquals(View.GONE, main.webView.getVisibility());
        assertSame(video, container.getChildAt(0));
        // A second show while one is up is refused: its callback is told hidden at once, before
        // the first video's.
        client.onShowCustomView(new View(main), () -> heard.add("refused"));
        client.onHideCustomView();
        assertEquals(View.VISIBLE, main.webView.getVisibility());
        assertEquals(0, container.getChildCount());
        // A second hide does nothing: the list has one hidden and one exit, so neither the
        // callback nor the handler hears it again.
        client.onHideCustomView();
        // onFullScreen comes first; on hide, the video's callback is told before onExitFullScreen.
        assertEquals(List.of("full", "refused", "hidden", "exit"), heard);
    }
}
