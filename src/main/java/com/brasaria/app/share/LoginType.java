/*
 * Login channels passed to LoginHelper.login and on to Requester.login.
 */
package com.brasaria.app.share;

public enum LoginType {
    NULL,
    MOBILE,
    WECHAT,
    QQ,
    SINA
}
