/*
 * Plain holder passed to LoginHelper.login; bindQq fills only externalUid and token.
 */
package com.brasaria.app.share;

/**
 * A user as an outside sign-in (QQ, WeChat, Weibo) describes it.
 */
public class ShareUserInfo {

    public String externalUid;
    public String externalName;
    public String avatar;
    public String token;
    public String other;
}
