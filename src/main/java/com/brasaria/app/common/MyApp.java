/*
 * Sets a static instance in onCreate, applies the manifest's application theme and starts the push
 * SDK. MyTheme resolves theme attributes through that instance, so it works only after onCreate
 * has run.
 */
package com.brasaria.app.common;

import android.app.Application;
import android.util.TypedValue;

import com.igexin.sdk.PushManager;

/**
 * The application: starts the push service and gives static access to itself and its theme.
 */
public class MyApp extends Application {

    private static MyApp instance;
    private static final MyTheme myTheme = new MyTheme();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Applying the manifest theme to the application context lets MyTheme resolve attributes
        // such as colorPrimary against it.
        setTheme(getApplicationInfo().theme);
        PushManager.getInstance().initialize(this);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static MyTheme getMyTheme() {
        return myTheme;
    }

    public static class MyTheme {

        public int getMainColor() {
            return getThemeColor(android.R.attr.colorPrimary);
        }

        public int getThemeColor(int attr) {
            TypedValue value = new TypedValue();
            instance.getTheme().resolveAttribute(attr, value, true);
            // When the attribute resolves to a color, data holds the packed ARGB value;
            // resolveRefs true follows references to their final value first.
            return value.data;
        }
    }
}
