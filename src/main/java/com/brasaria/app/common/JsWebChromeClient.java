/*
 * Replaces the WebView's default alert with a non-cancelable AlertDialog that confirms the
 * JsResult only when OK is tapped.
 */
package com.brasaria.app.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JavaScript alert as a native dialog.
 */
public class JsWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Not cancelable, so back or an outside touch cannot close it without confirming the
        // result.
        new AlertDialog.Builder(view.getContext())
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .show();
        // Returning true tells WebView the alert is handled here; the page's script waits until
        // result.confirm runs.
        return true;
    }
}
