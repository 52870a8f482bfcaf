/*
 * Bound service that downloads the file at the URL MyApplication supplies into app-private storage
 * on a worker thread, updating one notification as it goes, then stops itself.
 * DownloadBinder.start sets the downloading flag and download clears it, both while holding the
 * service's monitor, so only one download runs at a time. onCreate must create the notification
 * channel before notifyProgress posts anything, because on API 26+ the builder refers to that
 * channel.
 */
package com.fenrotia.video.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.fenrotia.video.R;
import com.fenrotia.video.application.MyApplication;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new version's APK (MyApplication's apk url) into the app's files folder,
 * showing the progress in a notification (layout R.layout.download_notification_layout).
 * Pages bind to it and call {@link DownloadBinder#start()}.
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final String CHANNEL_ID = "download";
	/**
	 * Every progress update reuses this id, so each one replaces the previous notification and a
	 * single cancel removes it.
	 */
	private static final int NOTIFY_ID = 1;

	private final DownloadBinder binder = new DownloadBinder();
	private NotificationManager mNotificationManager;
	/**
	 * Guarded by synchronized(this) on the service, set in start and cleared at the end of
	 * download.
	 */
	private boolean downloading;

	/** The handle that a bound page uses to start the download. */
	public class DownloadBinder extends Binder {
		/** Starts downloading unless a download is already running. */
		public void start() {
			// Checking and setting under one lock keeps two quick start calls from both launching
			// a thread.
			synchronized (DownloadService.this) {
				if (downloading) {
					return;
				}
				downloading = true;
			}
			final String url = MyApplication.getInstance().getApkurl();
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url);
				}
			}).start();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	private void download(String url) {
		// Example: a URL ending in "/dl/app.apk?x=1" gives "app.apk?x=1", which is cut at '?' to
		// "app.apk"; a URL ending in '/' gives "", so the name falls back to "update.apk".
		String name = url.substring(url.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		if (name.length() == 0) {
			name = "update.apk";
		}
		// A file with the same name from an earlier attempt is overwritten by the
		// FileOutputStream.
		File apkFile = new File(getFilesDir(), name);
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;
		try {
			notifyProgress(0, false);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// getContentLength is -1 when the server sends no length; total > 0 then skips the
			// percent updates and only the 0% and final notifications appear.
			int total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// done is a long, so done * 100 cannot overflow int; 512000 of 1024000 bytes
					// gives 50, and the notification changes only when that integer does, at most
					// about 100 times.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyProgress(percent, false);
					}
				}
			}
			// Reached only when the read loop hits end of stream without an IOException.
			success = true;
		} catch (IOException e) {
			Log.e(TAG, "download failed: " + url, e);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (success) {
			notifyProgress(100, true);
		} else {
			// On failure the partial file and the progress notification are both removed.
			apkFile.delete();
			mNotificationManager.cancel(NOTIFY_ID);
		}
		synchronized (this) {
			downloading = false;
		}
		// Runs after every attempt, whether it succeeded or failed.
		stopSelf();
	}

	/** Shows percent in the notification; finished shows the download-success text. */
	private void notifyProgress(int percent, boolean finished) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		views.setImageViewResource(R.id.image, R.drawable.ic_launcher);
		views.setTextViewText(R.id.name, getString(R.string.app_name));
		views.setTextViewText(R.id.tv_progress,
				finished ? getString(R.string.text_download_success) : percent + "%");
		// Max is 100, so percent maps directly onto the bar, and the finished call passes 100 for
		// a full bar.
		views.setProgressBar(R.id.progressbar, 100, percent, false);
		Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
		// The notification stays ongoing while downloading, and becomes auto-cancel only once
		// finished.
		builder.setSmallIcon(R.drawable.ic_launcher)
				.setContent(views)
				.setOngoing(!finished)
				.setAutoCancel(finished);
		mNotificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * Close failures are printed, not thrown, so a failing close of in still lets out and the
	 * connection be closed.
	 */
	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
