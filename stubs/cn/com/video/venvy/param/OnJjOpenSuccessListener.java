package cn.com.video.venvy.param;

/** Stand-in for the video SDK's open-success listener: told when the opened resource can be read. */
public interface OnJjOpenSuccessListener {
    void onJjOpenSuccess();
}
