package cn.com.video.venvy.param;

/** Stand-in for the video SDK's buffer-complete listener. */
public interface OnJjBufferCompleteListener {
    void onJjBufferCompleteListener(int bufferLength);
}
