package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's SendMessageToWX: the share request. */
public class SendMessageToWX {

    public static class Req extends BaseReq {
        /** Share to a chat. */
        public static final int WXSceneSession = 0;
        /** Share to the moments timeline. */
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
