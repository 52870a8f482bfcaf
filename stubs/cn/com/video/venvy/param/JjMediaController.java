package cn.com.video.venvy.param;

import android.view.View;

/**
 * Stand-in for the video SDK's controller hook: what JjVideoView.setMediaController needs from a
 * controller. The player hands itself over and lays the controller's view over its picture.
 */
public interface JjMediaController {
    void setMediaPlayer(JjVideoView player);

    View getView();
}
