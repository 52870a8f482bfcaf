package cn.com.video.venvy.param;

/** Stand-in for the video SDK's buffer-start listener. */
public interface OnJjBufferStartListener {
    void onJjBufferStartListener(int bufferLength);
}
