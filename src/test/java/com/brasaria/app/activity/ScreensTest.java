/*
 * Drives MainActivity and SecondaryActivity under Robolectric. It checks which URL the WebView
 * loaded, top-bar styling, tab selection and back navigation. main and secondary build fully
 * set-up activities from the activities' own intent factories.
 */
package com.brasaria.app.activity;

import static com.brasaria.app.Pages.idle;
import static com.brasaria.app.Pages.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasaria.app.R;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and back, and secondary pages. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Prefix of every local page URL: pages load from the html folder in the app's assets.
     */
    private static final String HTML = "file:///android_asset/html/";

    /**
     * setup runs create, start, postCreate, resume and visible, so the page load asked for in
     * onCreate is already recorded.
     */
    private MainActivity main(int tab) {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.getIntent(tab, RuntimeEnvironment.getApplication())).setup().get();
    }

    private SecondaryActivity secondary(String page, String params) {
        return Robolectric.buildActivity(SecondaryActivity.class,
                SecondaryActivity.getIntent(page, params, RuntimeEnvironment.getApplication())).setup().get();
    }

    /**
     * A tab counts as selected only when both its first and second child views are selected.
     */
    private static boolean selected(ViewGroup tabs, int tab) {
        ViewGroup container = (ViewGroup) tabs.getChildAt(tab);
        return container.getChildAt(0).isSelected() && container.getChildAt(1).isSelected();
    }

    @Test
    public void tabsSwitchPageSelectionAndTopBar() {
        // The update-check counter is static and shared across tests, so the test reads it before
        // building the activity. Creating MainActivity must then run exactly one check, with
        // updateOnlyWifi false.
        int updateChecks = UmengUpdateAgent.checks;
        MainActivity main = main(2);
        assertFalse(UmengUpdateAgent.updateOnlyWifi);
        assertEquals(updateChecks + 1, UmengUpdateAgent.checks);
        ViewGroup tabs = main.findViewById(R.id.tabs);
        View topBar = main.findViewById(R.id.topbar);
        TextView title = main.findViewById(R.id.txt_title);
        // Tab index 2 loads main_faxian.html, with a 0xFFFAFAFA top bar, a black title and a
        // visible border.
        assertEquals(HTML + "main_faxian.html", lastUrl(main.webView));
        assertEquals(0xFFFAFAFA, ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.topbar_border).getVisibility());

        // Tab 4 hides the top bar entirely and moves selection off tab 2.
        tabs.getChildAt(4).performClick();
        assertEquals(HTML + "main_geren.html", lastUrl(main.webView));
        assertTrue(selected(tabs, 4));
        assertFalse(((ViewGroup) tabs.getChildAt(2)).getChildAt(0).isSelected());
        assertEquals(View.GONE, topBar.getVisibility());

        // Tab 0 shows the bar again in 0xFFE53935, with a white title and no border.
        tabs.getChildAt(0).performClick();
        assertTrue(selected(tabs, 0));
        assertEquals(View.VISIBLE, topBar.getVisibility());
        assertEquals(0xFFE53935, ((ColorDrawable) topBar.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.GONE, main.findViewById(R.id.topbar_border).getVisibility());
    }

    @Test
    public void cartReloadsOnResume() {
        // Only create runs at first, so the test can fire the page-load callbacks before start and
        // resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getIntent(3, RuntimeEnvironment.getApplication())).create();
        // After the reported page load, resume and an idle must leave the title view showing the
        // full URL of main_gwc.html.
        shadowOf(controller.get().webView).performSuccessfulPageLoadClientCallbacks();
        controller.start().resume();
        idle(0);
        assertEquals(HTML + "main_gwc.html", ((TextView) controller.get().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void mainBackGoesToFirstTabThenAsksThenFinishes() {
        // From tab 3, the first back loads index.html. The second back only shows a toast and does
        // not finish, and the third back finishes.
        MainActivity main = main(3);
        main.onBackPressed();
        assertEquals(HTML + "index.html", lastUrl(main.webView));
        main.onBackPressed();
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void secondaryLoadsPageWithParamsOrUrl() {
        // A page name becomes HTML + name + ".html", with params after "?" only when non-empty.
        // The "url" page loads params as they are.
        assertEquals(HTML + "goods.html?id=7", lastUrl(secondary("goods", "id=7").webView));
        assertEquals(HTML + "me_hblist.html", lastUrl(secondary("me_hblist", "").webView));
        assertEquals("https://example.com/a", lastUrl(secondary("url", "https://example.com/a").webView));
    }

    @Test
    public void secondaryBackGoesBackInHistoryElseFinishes() {
        SecondaryActivity page = secondary("goods", "id=7");
        // With history, back calls goBack once and keeps the activity; with no history, back
        // finishes it.
        shadowOf(page.webView).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void secondaryHomeAndBackButtons() {
        SecondaryActivity page = secondary("goods", "id=7");
        // Home starts MainActivity with TAB 0.
        page.findViewById(R.id.btn_home).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra(MainActivity.TAB, -1));

        // When the screen is not the task root, back finishes it and starts nothing. When it is
        // the task root, back starts MainActivity instead.
        shadowOf(page).setIsTaskRoot(false);
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());

        SecondaryActivity root = secondary("goods", "id=7");
        shadowOf(root).setIsTaskRoot(true);
        root.findViewById(R.id.btn_back).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
    }
}
