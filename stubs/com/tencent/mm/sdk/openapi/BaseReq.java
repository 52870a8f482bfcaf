package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's BaseReq: what IWXAPI.sendReq takes. */
public abstract class BaseReq {
    public String transaction;
}
