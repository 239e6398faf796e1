/*
 * Robolectric test helpers. idle advances the paused main looper's clock and runs due tasks. call
 * finds a registered JavaScript interface by name, invokes its first public method with a matching
 * name, then idles so posted work runs. await polls a condition for up to about five seconds.
 */
package com.brasaria.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: the main looper, a page's calls into a JavaScript bridge, answers from other threads. */
public final class Pages {

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static String lastUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    public static Object call(WebView webView, String bridge, String method, Object... args) throws Exception {
        Object target = shadowOf(webView).getJavascriptInterface(bridge);
        // Matches by name only, not by parameter types: the first matching overload wins, and args
        // must fit it or invoke throws.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                Object result = m.invoke(target, args);
                idle(0);
                return result;
            }
        }
        throw new NoSuchMethodException(method);
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 tries of a 10 ms sleep plus an idle, about five seconds in all. It returns silently
        // if the condition never holds, so the caller must assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }
}
