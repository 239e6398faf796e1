/*
 * Carries a parsed sign-in answer. Requester.login calls onServerError when error is non-null and
 * onSucceed otherwise, so error, not data, decides the outcome.
 */
package com.brasaria.app.bean.wrapper;

import com.brasaria.app.bean.UserInfo;

/**
 * The app server's answer to a sign-in: the user, or an error.
 */
public class UserInfoWrapper {

    public UserInfo data;
    public Error error;

    public UserInfo getData() {
        return data;
    }

    public Error getError() {
        return error;
    }

    public static class Error {

        public String message;

        public String getMessage() {
            return message;
        }
    }
}
