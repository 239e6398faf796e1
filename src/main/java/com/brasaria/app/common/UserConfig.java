/*
 * Stores the user as a JSON string under user_info and the request token under token, in the
 * private "user" preferences. apply writes in the background, so the call returns before the data
 * reaches disk.
 */
package com.brasaria.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.brasaria.app.bean.UserInfo;

/**
 * The signed-in user and the token for the app server, kept in SharedPreferences.
 */
public class UserConfig {

    private static SharedPreferences preferences() {
        // Goes through MyApp.getInstance, so MyApp.onCreate must have run first.
        return MyApp.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void updateUserInfo(UserInfo userInfo) {
        preferences().edit().putString("user_info", JSON.toJSONString(userInfo)).apply();
    }

    public static void setRequestToken(String token) {
        preferences().edit().putString("token", token).apply();
    }
}
