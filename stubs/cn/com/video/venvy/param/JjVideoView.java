package cn.com.video.venvy.param;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video SDK's player view. It decodes nothing. Opening a resource reports
 * open-start, then checks on a worker thread that the resource can be read (http/https: a HEAD,
 * or else a GET, answers 2xx; anything else: a file that exists) and reports open-success or
 * open-failed on the main looper. After a successful open it "plays": the position advances on a
 * Handler until paused. The length of what it does not decode is unknown, so getDuration() is -1.
 * It never buffers, so the buffering listeners are kept but not called and the buffering view
 * stays hidden; it shows no outside links, so that listener is not called either.
 */
public class JjVideoView extends FrameLayout {
    private static final int TICK_MS = 500;
    private static final int TIMEOUT_MS = 10000;
    /** Exit positions by resource, kept for the process when setVideoJjSaveExitTime(true). */
    private static final Map<String, Integer> sExitTimes = new HashMap<String, Integer>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private OnJjOpenStartListener mOpenStartListener;
    private OnJjOpenSuccessListener mOpenSuccessListener;
    private OnJjOnOpenFailedListener mOpenFailedListener;
    private OnJjBufferStartListener mBufferStartListener;
    private OnJjBufferingUpdateListener mBufferingUpdateListener;
    private OnJjBufferCompleteListener mBufferCompleteListener;
    private OnJjOutsideLinkClickListener mOutsideLinkClickListener;

    private JjMediaController mController;
    private View mBufferingView;
    private String mAppKey;
    private String mPageName;
    private int mVideoType;
    private boolean mSaveExitTime;
    private boolean mShowChain;
    private boolean mMediaCodecEnabled = true;

    private String mResource;
    /** Raised on every open and on detach, so a check that is no longer wanted reports nothing. */
    private int mOpenId;
    private boolean mOpened;
    private boolean mPlaying;
    private int mPosition;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mPlaying) {
                advance();
                mHandler.postDelayed(this, TICK_MS);
            }
        }
    };

    public JjVideoView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public JjVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoJjAppKey(String appKey) {
        mAppKey = appKey;
    }

    public void setVideoJjPageName(String pageName) {
        mPageName = pageName;
    }

    public void setVideoJjType(int type) {
        mVideoType = type;
    }

    public void setVideoJjSaveExitTime(boolean save) {
        mSaveExitTime = save;
    }

    public void setMediaCodecEnabled(boolean enabled) {
        mMediaCodecEnabled = enabled;
    }

    /** Allows outside links over the picture; the stand-in has none to show. */
    public void showChain() {
        mShowChain = true;
    }

    public void onOpenShowChain() {
        mShowChain = true;
    }

    public void setMediaBufferingView(View view) {
        mBufferingView = view;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setMediaController(JjMediaController controller) {
        if (mController != null && mController.getView() != null) {
            removeView(mController.getView());
        }
        mController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            View view = controller.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnJjOpenStart(OnJjOpenStartListener listener) {
        mOpenStartListener = listener;
    }

    public void setOnJjOpenSuccess(OnJjOpenSuccessListener listener) {
        mOpenSuccessListener = listener;
    }

    public void setOnJjOpenFailedListener(OnJjOnOpenFailedListener listener) {
        mOpenFailedListener = listener;
    }

    public void setOnJjBufferStart(OnJjBufferStartListener listener) {
        mBufferStartListener = listener;
    }

    public void setOnJjBufferingUpdateListener(OnJjBufferingUpdateListener listener) {
        mBufferingUpdateListener = listener;
    }

    public void setOnJjBufferComplete(OnJjBufferCompleteListener listener) {
        mBufferCompleteListener = listener;
    }

    public void setOnJjOutsideLinkClickListener(OnJjOutsideLinkClickListener listener) {
        mOutsideLinkClickListener = listener;
    }

    public void setResourceVideo(Uri uri) {
        open(uri.toString());
    }

    public void setResourceVideo(String url) {
        open(url);
    }

    /** Starts or resumes the clock; does nothing before a successful open. */
    public void start() {
        if (mOpened && !mPlaying) {
            mPlaying = true;
            mLastTick = SystemClock.uptimeMillis();
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    public void pause() {
        if (mPlaying) {
            advance();
            mPlaying = false;
            mHandler.removeCallbacks(mTick);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public void seekTo(int msec) {
        if (mOpened) {
            mPosition = Math.max(0, msec);
            mLastTick = SystemClock.uptimeMillis();
        }
    }

    /** Position in milliseconds. */
    public int getCurrentPosition() {
        if (mPlaying) {
            advance();
        }
        return mPosition;
    }

    /** Length in milliseconds: -1, as the stand-in cannot know it. */
    public int getDuration() {
        return -1;
    }

    /** Nothing is fetched ahead: 100 once open, else 0. */
    public int getBufferPercentage() {
        return mOpened ? 100 : 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        mOpenId++;
        super.onDetachedFromWindow();
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        mPosition += (int) (now - mLastTick);
        mLastTick = now;
    }

    /** Stops the current resource and keeps its exit position when asked to. */
    private void stop() {
        pause();
        if (mOpened && mSaveExitTime) {
            sExitTimes.put(mResource, mPosition);
        }
        mOpened = false;
        mPosition = 0;
    }

    private void open(final String resource) {
        stop();
        mResource = resource;
        final int openId = ++mOpenId;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (openId == mOpenId && mOpenStartListener != null) {
                    mOpenStartListener.onJjOpenStart(resource);
                }
            }
        });
        new Thread() {
            @Override
            public void run() {
                final boolean readable = isReadable(resource);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (openId != mOpenId) {
                            return;
                        }
                        if (readable) {
                            opened();
                        } else if (mOpenFailedListener != null) {
                            mOpenFailedListener.onJjOpenFailed(MediaPlayer.MEDIA_ERROR_UNKNOWN,
                                    MediaPlayer.MEDIA_ERROR_IO);
                        }
                    }
                });
            }
        }.start();
    }

    private void opened() {
        mOpened = true;
        Integer exitTime = mSaveExitTime ? sExitTimes.get(mResource) : null;
        mPosition = exitTime != null ? exitTime : 0;
        if (mOpenSuccessListener != null) {
            mOpenSuccessListener.onJjOpenSuccess();
        }
        start();
    }

    private static boolean isReadable(String resource) {
        if (resource == null || resource.length() == 0) {
            return false;
        }
        Uri uri = Uri.parse(resource);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return answers2xx(resource, "HEAD") || answers2xx(resource, "GET");
        }
        String path = scheme == null ? resource : "file".equalsIgnoreCase(scheme) ? uri.getPath() : null;
        return path != null && new File(path).exists();
    }

    private static boolean answers2xx(String url, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
