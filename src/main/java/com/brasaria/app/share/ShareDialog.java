/*
 * Builds a dialog from dialog_share and gives every direct child of its root the same click
 * listener. The listener must therefore tell the targets apart itself, for example by the clicked
 * view's id.
 */
package com.brasaria.app.share;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.brasaria.app.R;

/**
 * The dialog of share targets: each target's click goes to the listener.
 */
public class ShareDialog {

    public static Dialog getShareDialog(Activity activity, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        ViewGroup targets = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.dialog_share, null);
        // Only direct children get the listener, and the layout root must be a ViewGroup or the
        // cast throws ClassCastException.
        for (int i = 0; i < targets.getChildCount(); i++) {
            targets.getChildAt(i).setOnClickListener(listener);
        }
        dialog.setContentView(targets);
        return dialog;
    }
}
