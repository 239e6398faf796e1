package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK: no QQ app here. Each request ("login", "shareToQQ", "shareToQzone") is
 * kept in lastRequest and lastParams and answered as a user who does not confirm answers (onCancel),
 * unless a test's own call set nextAnswer: a UiError goes to onError, anything else to onComplete.
 */
public class Tencent {

    public static String lastRequest;
    public static Bundle lastParams;
    public static Object nextAnswer;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answer("login", null, listener);
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer("shareToQQ", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer("shareToQzone", params, listener);
    }

    /**
     * Answers synchronously on the calling thread; the QQ SDK calls the listener only after the
     * user acts in QQ.
     */
    private void answer(String request, Bundle params, IUiListener listener) {
        lastRequest = request;
        lastParams = params;
        Object answer = nextAnswer;
        nextAnswer = null;
        if (answer == null) {
            listener.onCancel();
        } else if (answer instanceof UiError) {
            listener.onError((UiError) answer);
        } else {
            listener.onComplete(answer);
        }
    }
}
