/*
 * Robolectric checks of the launcher activity: which class the launch intent names, that its
 * banner starts hidden, when it hands over to MainActivity, what the banner opens, and how a
 * refused write-settings permission is handled. Each test builds its own StartupActivity and reads
 * what it started from its shadow, where getNextStartedActivity removes one intent per call.
 */
package com.brasaria.app.activity;

import static com.brasaria.app.Pages.idle;
import static com.brasaria.app.Pages.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.brasaria.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts the app as the launcher does and prints what opens: the README's start command. */
    @Test
    public void launcherOpensMainAfterSplash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the launch intent instead of being named, so the assertion below
        // fails if the manifest's launcher changes; a non-Activity class would already throw at
        // asSubclass.
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        assertEquals(StartupActivity.class, launcher);
        // R.id.activity is the banner the next test clicks; it starts GONE.
        assertEquals(View.GONE, splash.findViewById(R.id.activity).getVisibility());

        // Nothing is started after idle(1400), but MainActivity is after a further idle(100), so
        // the splash delay must fall between the two totals.
        idle(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        // MainActivity is built from the intent the splash started, so it gets whatever extras the
        // splash put there.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        System.out.println("opened " + launcher.getSimpleName() + ", then MainActivity: " + lastUrl(main.webView));
        assertEquals("file:///android_asset/html/index.html", lastUrl(main.webView));
    }

    @Test
    public void campaignBannerOpensCampaignAddress() {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // The banner is clicked while GONE; performClick still runs its listener.
        splash.findViewById(R.id.activity).performClick();
        SecondaryActivity page = Robolectric.buildActivity(SecondaryActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals("http://www.campaign.example/activity?app", lastUrl(page.webView));
    }

    @Test
    public void refusedWriteSettingsAsksThenToasts() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With OP_WRITE_SETTINGS set to MODE_ERRORED before the activity is built, setup() itself
        // already starts the write-settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, ask.getAction());

        // The user comes back without granting; after idle(2000) the refusal toast shows and
        // nothing more starts, in particular not MainActivity.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_CANCELED, null);
        idle(2000);
        assertEquals("此应用需要修改系统配置权限，请允许", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
