/*
 * Posts every toast to the main looper with the application context. Worker threads and SDK
 * callbacks can therefore show a toast without an activity.
 */
package com.brasaria.app.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brasaria.app.common.MyApp;

/**
 * Toasts from any thread: the toast is shown on the main thread.
 */
public class ToastUtil {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    private static void show(final String text, final int duration) {
        // The toast is posted even when the caller is already on the main thread, so it appears on
        // a later turn of the loop; tests see it after idling the main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MyApp.getInstance(), text, duration).show();
            }
        });
    }
}
