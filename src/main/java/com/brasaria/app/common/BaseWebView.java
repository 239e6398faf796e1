/*
 * Forwards every scroll-position change to one optional listener after WebView's own handling.
 * Setting a new listener replaces the old one, and null turns forwarding off.
 */
package com.brasaria.app.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its listener when it scrolls.
 */
public class BaseWebView extends WebView {

    private ScrollChangeListener scrollChangeListener;

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollChangeListener(ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so WebView's own scroll handling is done before the listener sees the
        // change. l and t are the new horizontal and vertical offsets; oldl and oldt are the
        // previous ones.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollChangeListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
