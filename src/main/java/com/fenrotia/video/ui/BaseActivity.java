/*
 * Builds every screen's shell in onCreate in a fixed order. It sets the base layout, looks up the
 * title bar views and hides their icons and texts, adds click handlers that forward to the
 * subclass, inflates the subclass layout into the body, and only then calls init. Subclasses must
 * therefore look up their own views in init, and the title bar setters work from init onward.
 * Requests go through exeRequest, which checks the network first.
 */
package com.fenrotia.video.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ruijin.library.service.Interactive;
import com.ruijin.library.service.MobileService;
import com.ruijin.library.utils.NetworkTools;
import com.fenrotia.video.R;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.utils.NetworkUtils;

/**
 * Base screen: a title bar (left button, title, right button) above a body into which the
 * subclass layout is inflated. Back calls onBackKeyDown; requests run through MobileService.
 */
public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Looked up once in onCreate; ll_left and ll_right are the clickable containers holding each
	 * side's icon (iv_) and text (tv_), and base_rel is the whole bar.
	 */
	private View base_rel, ll_left, ll_right;
	private ImageView iv_left, iv_right;
	private TextView tv_left, tv_right, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		base_rel = findViewById(R.id.base_rel);
		ll_left = findViewById(R.id.ll_left);
		ll_right = findViewById(R.id.ll_right);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		title = (TextView) findViewById(R.id.title);
		// Icons and texts show only once a subclass sets them.
		iv_left.setVisibility(View.GONE);
		tv_left.setVisibility(View.GONE);
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.GONE);
		ll_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LeftTopButtonClick();
			}
		});
		ll_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RightTopButtonClick();
			}
		});
		ViewGroup body = (ViewGroup) findViewById(R.id.body);
		// Attached to the body at once, so findViewById in init finds the subclass views.
		LayoutInflater.from(this).inflate(getCurrentLayoutID(), body, true);
		init();
	}

	/** Layout inflated into the body. */
	protected abstract int getCurrentLayoutID();

	/** Called once the layout is in place. */
	protected abstract void init();

	protected abstract void LeftTopButtonClick();

	protected abstract void RightTopButtonClick();

	/** Called instead of the default back handling. */
	protected abstract void onBackKeyDown();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKeyDown();
			// Returning true consumes the key, so the default back handling does not run; a screen
			// that should close on back must call finish in onBackKeyDown, as the screens here do.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void setTitleString(String text) {
		title.setText(text);
	}

	/** Hides the whole title bar. */
	protected void setHideTitle() {
		base_rel.setVisibility(View.GONE);
	}

	protected void setTopLeftButtonBackGround(int resId) {
		iv_left.setBackgroundResource(resId);
		// Showing an icon also shows its container, which hideTopLeftButton may have made
		// invisible.
		iv_left.setVisibility(View.VISIBLE);
		ll_left.setVisibility(View.VISIBLE);
	}

	protected void setTopRightButtonBackGround(int resId) {
		iv_right.setBackgroundResource(resId);
		iv_right.setVisibility(View.VISIBLE);
		ll_right.setVisibility(View.VISIBLE);
	}

	protected void setTopLeftButtonText(String text) {
		tv_left.setText(text);
		tv_left.setVisibility(View.VISIBLE);
		ll_left.setVisibility(View.VISIBLE);
	}

	protected void setTopRightButtonText(String text) {
		tv_right.setText(text);
		tv_right.setVisibility(View.VISIBLE);
		ll_right.setVisibility(View.VISIBLE);
	}

	protected void hideTopLeftButton() {
		// INVISIBLE keeps the button's space in the bar, unlike setHideTitle, which uses GONE for
		// the whole bar; the setters above make the button visible again.
		ll_left.setVisibility(View.INVISIBLE);
	}

	protected void hideTopRightButton() {
		ll_right.setVisibility(View.INVISIBLE);
	}

	/** Opens the keyboard for the focused view. */
	protected void showSoftKeyboard() {
		View view = getCurrentFocus();
		// With no focused view nothing opens.
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** Runs the request through MobileService, or offers the network settings when offline. */
	public void exeRequest(int what, Object obj, Interactive l) {
		if (hasInternet()) {
			// With no MobileService instance the request is not sent and l gets no callbacks.
			if (MobileService.getInstance() != null)
				MobileService.getInstance().exeRequest(what, obj, l);
		} else {
			// Offline, the progress dialog that callers open before exeRequest is closed here,
			// since no callback will run to close it; NetworkUtils.setInternet is then called with
			// this screen.
			DialogUtils.DismissProgressDialog();
			NetworkUtils.setInternet(this);
		}
	}

	protected boolean hasInternet() {
		return NetworkTools.isNetworkAvailable(this);
	}
}
