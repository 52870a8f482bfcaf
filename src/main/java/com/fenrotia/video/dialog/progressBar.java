/*
 * Shows a non-cancelable full-screen spinner that dismisses itself ten seconds after show unless
 * the user presses back first. show bumps a counter and starts a one-shot timer tagged with it.
 * When the timer fires, it posts r to the main thread only if the dialog is still showing under
 * the same counter value. r then dismisses and notifies DialogTimeOverListener, but a back press
 * sets isback to skip this and notifies DialogBackListener.
 */
package com.fenrotia.video.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.fenrotia.video.R;

import java.util.Timer;
import java.util.TimerTask;

public class progressBar extends Dialog {

	// 进度条图片帧动画
	private ViewFlipper flipperView;

	/**
	 * Incremented on each show, so a timer left over from an earlier showing finds a different
	 * value and does nothing.
	 */
	private int id;

	// 菊花旋转Handler，控制Runnable的发送
	Handler dialoghandler = new Handler();
	// Runnable 用于控制菊花的停止旋转
	Runnable r = new Runnable() {
		public void run() {
			// 停止旋转菊花
			if (!isback) {
				dismiss();
				if (l != null) {
					l.DialogTimeOver();
				}
			}
		}
	};

	/**
	 * 用来标记用户是否点击了Dialog的返回键，如果点击了返回键，则此Dialog不响应timeout事件
	 */
	private boolean isback = false;

	DialogTimeOverListener l;
	DialogBackListener backl;

	public progressBar(Context context) {
		super(context, R.style.dialog_fullscreen);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
		// 初始化控件
		initView();
		// Back presses still reach onKeyDown but do not close the dialog, so once isback is set
		// the spinner stays up past the timeout until code dismisses it.
		setCancelable(false);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 初始化控件（框架）;
		flipperView = (ViewFlipper) findViewById(R.id.logindialog_view_flipper);
		// 设置运行帧动画
		flipperView.setFlipInterval(80);// 每帧间隔80毫秒
		flipperView.startFlipping();// 进度条开始旋转
	}

	/**
	 * 设置超时停止
	 */
	private void SetDialogTimer(final int id) {
		// The daemon timer runs off the main thread, so the task posts r through dialoghandler
		// rather than dismissing directly. Its one task ends the timer and so its thread.
		final Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {
			public void run() {
				// Example: show (id 1), dismiss, then show again (id 2); the first timer sees 2
				// and skips, so only the second timer can post.
				if (isShowing() && progressBar.this.id == id) {
					dialoghandler.post(r);
				}
				timer.cancel();
			}
		};
		timer.schedule(task, 10000);// 超时10s
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("progressBar", "key_back");
			isback = true;
			if (backl != null) {
				backl.DialogBack();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void show() {
		if(!isShowing()){
			// 启动定时器,计时10s
			id++;
			SetDialogTimer(id);
			super.show();
		}

	}

	@Override
	public void dismiss() {
		// Clearing the flag here lets the next showing time out again.
		isback = false;

		if (isShowing()) {
			super.dismiss();
		}
	}

	/**
	 * 用于设定当Dialog Timeout的时候的回掉
	 */
	public void setDialogTimeOverListener(DialogTimeOverListener l) {
		this.l = l;
	}

	public void setDialogBackListener(DialogBackListener l) {
		this.backl = l;
	}

	public interface DialogTimeOverListener {
		public void DialogTimeOver();
	}

	public interface DialogBackListener {
		public void DialogBack();
	}
}
