/*
 * Swaps a WebView for a full-screen container while the page shows a custom view, and swaps back
 * when it is hidden. The custom view and its callback are held from onShowCustomView until
 * onHideCustomView, and the host is told of each switch through VideoFullScreenHandler.
 */
package com.brasaria.app.common;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoWebChromeClient extends WebChromeClient  {

    private View mCustomView;
    private WebView webView;
    private ViewGroup fullWebViewContainer;
    private CustomViewCallback customViewCallback;
    private VideoFullScreenHandler handler;

    public VideoWebChromeClient(WebView webView, ViewGroup fullWebViewContainer, VideoFullScreenHandler handler) {
        super();
        this.webView = webView;
        this.fullWebViewContainer = fullWebViewContainer;
        this.handler = handler;
    }

    /**
     * Only one custom view is kept at a time; a second request while one is shown is refused at
     * once by reporting it hidden.
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (mCustomView != null) {
            callback.onCustomViewHidden();
        }
        else {
            mCustomView = view;
            webView.setVisibility(View.GONE);
            fullWebViewContainer.setVisibility(View.VISIBLE);
            fullWebViewContainer.addView(view);
            customViewCallback = callback;
            handler.onFullScreen();
        }
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // Returns early when nothing is shown, so a repeated hide leaves the views and callback
        // alone.
        if (mCustomView == null)
            return;
        webView.setVisibility(View.VISIBLE);
        fullWebViewContainer.setVisibility(View.GONE);
        mCustomView.setVisibility(View.GONE);

        // Remove the custom view from its container.
        fullWebViewContainer.removeView(mCustomView);
        // Tells the WebView the custom view is gone; the field is cleared next, so inCustomView
        // turns false.
        customViewCallback.onCustomViewHidden();

        mCustomView = null;
        handler.onExitFullScreen();
    }

    public boolean inCustomView() {
        return (mCustomView != null);
    }


    public interface VideoFullScreenHandler {
        void onFullScreen();
        void onExitFullScreen();
    }
}
