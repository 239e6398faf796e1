package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK: no WeChat app here. A shared message: title, description and what it carries. */
public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;
}
