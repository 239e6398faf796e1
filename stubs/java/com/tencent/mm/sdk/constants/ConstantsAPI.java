package com.tencent.mm.sdk.constants;

/** Stand-in for the WeChat SDK: no WeChat app here. The kinds of request and answer. */
public interface ConstantsAPI {
    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
    int COMMAND_PAY_BY_WX = 5;
}
