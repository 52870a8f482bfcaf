package cn.com.video.venvy.param;

/** Stand-in for the video SDK's open-failed listener: told when the resource cannot be read. */
public interface OnJjOnOpenFailedListener {
    /** what and extra are android.media.MediaPlayer error codes; returns true when handled. */
    boolean onJjOpenFailed(int what, int extra);
}
