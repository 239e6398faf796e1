package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the update SDK: no update server here, so a check is counted and finds no update.
 */
public class UmengUpdateAgent {

    public static boolean updateOnlyWifi = true;
    public static int checks;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /**
     * Only counts; Umeng's agent queries its update server.
     */
    public static void update(Context context) {
        checks++;
    }
}
