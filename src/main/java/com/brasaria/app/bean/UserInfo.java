/*
 * Holds the signed-in user's fields as the server's JSON gives them; only token has a getter.
 */
package com.brasaria.app.bean;

/**
 * The signed-in user as the app server describes it.
 */
public class UserInfo {

    public String uid;
    public String name;
    public String avatar;
    public String type;
    public String token;

    public String getToken() {
        return token;
    }
}
