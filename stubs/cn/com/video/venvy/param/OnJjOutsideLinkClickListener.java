package cn.com.video.venvy.param;

/** Stand-in for the video SDK's outside-link listener (links laid over the picture). */
public interface OnJjOutsideLinkClickListener {
    void onJjOutsideLinkClick(String url);

    void onJjOutsideLinkClose();
}
