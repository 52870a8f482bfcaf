package cn.com.video.venvy.param;

/** Stand-in for the video SDK's buffering-progress listener. */
public interface OnJjBufferingUpdateListener {
    void onJjBufferingUpdate(int percent);
}
