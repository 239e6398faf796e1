/*
 * Requester calls exactly one method per request: onNetError when nothing was parsed,
 * onServerError when the answer has an error, and onSucceed otherwise.
 */
package com.brasaria.app.util;

/**
 * The answer of a request to the app server, told on the main thread.
 */
public abstract class HttpCallBack<T> {

    public abstract void onSucceed(T result);

    protected abstract void onNetError();

    protected abstract void onServerError(T result);
}
