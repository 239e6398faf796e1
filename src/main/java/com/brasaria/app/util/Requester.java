/*
 * Posts a URL-encoded form to the app server and parses the JSON answer. login flattens its
 * arguments into name/value pairs, runs post on a new thread and parses the body with fastjson. It
 * then posts the outcome to the main thread. Any exception, from the network or from parsing,
 * leaves the result null and becomes onNetError; an answer carrying an error object becomes
 * onServerError.
 */
package com.brasaria.app.util;

import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.brasaria.app.R;
import com.brasaria.app.bean.wrapper.UserInfoWrapper;
import com.brasaria.app.common.MyApp;
import com.brasaria.app.share.LoginType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Requests to the app server, at the "server_url" preference or else R.string.server_url. Each
 * runs off the main thread and tells its callback on the main thread.
 */
public class Requester {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void login(LoginType loginType, String externalUid, String externalName, String avatar,
                             String token, String other, final HttpCallBack<UserInfoWrapper> callBack) {
        // Names and values alternate, and post reads them in pairs, so the array length must stay
        // even. loginType.name() is the enum constant's name, such as QQ.
        final String[] fields = {"type", loginType.name(), "uid", externalUid, "name", externalName,
                "avatar", avatar, "token", token, "other", other};
        new Thread(new Runnable() {
            @Override
            public void run() {
                UserInfoWrapper result = null;
                try {
                    // Any exception leaves result null: a connect or read timeout, an HTTP status
                    // of 400 or above (getInputStream throws), or a body fastjson cannot parse.
                    result = JSON.parseObject(post("login", fields), UserInfoWrapper.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed so the inner Runnable can capture it.
                final UserInfoWrapper answer = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so every callback method may touch views.
                        if (answer == null) {
                            callBack.onNetError();
                        } else if (answer.getError() != null) {
                            callBack.onServerError(answer);
                        } else {
                            callBack.onSucceed(answer);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(String path, String[] fields) throws IOException {
        StringBuilder form = new StringBuilder();
        // Walks the array two at a time. For {"type","QQ","uid",null} it builds type=QQ&uid=,
        // because a null value becomes empty. Values are UTF-8 URL-encoded, so a space becomes +;
        // names are appended as they are.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(fields[i + 1] == null ? "" : URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        MyApp app = MyApp.getInstance();
        // The server_url preference wins over R.string.server_url. path is appended with no
        // separator, so the base must end with "/" for "login" to become its own path segment.
        String server = PreferenceManager.getDefaultSharedPreferences(app)
                .getString("server_url", app.getString(R.string.server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            // Ten-second limits for connecting and for each read; a timeout throws, which login
            // reports as onNetError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // setDoOutput makes HttpURLConnection send a POST with this body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // The \A delimiter matches only at the start of input, so next returns the whole body
            // as one token.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } finally {
            // disconnect runs even when writing or reading throws, so the connection is always
            // released.
            connection.disconnect();
        }
    }
}
