package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK: no WeChat app here. A request to WeChat. */
public abstract class BaseReq {
    public abstract int getType();
}
