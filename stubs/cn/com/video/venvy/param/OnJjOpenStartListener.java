package cn.com.video.venvy.param;

/** Stand-in for the video SDK's open-start listener: told when the player begins to open a resource. */
public interface OnJjOpenStartListener {
    void onJjOpenStart(String url);
}
