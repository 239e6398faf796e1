/*
 * Plain holder for a push payload's four string fields, each with a getter: kind, target id, title
 * and text.
 */
package com.brasaria.app.push;

/**
 * A push message's payload: its kind (leibie), the id it points at, title (biaoti) and text (neirong).
 */
public class PushMsg {

    public String leibie;
    public String id;
    public String biaoti;
    public String neirong;

    public String getLeibie() {
        return leibie;
    }

    public String getId() {
        return id;
    }

    public String getBiaoti() {
        return biaoti;
    }

    public String getNeirong() {
        return neirong;
    }
}
