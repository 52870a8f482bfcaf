/*
 * Full-screen page that shows a web address in an HTML5WebView with its own title bar, whose left
 * button closes the activity. Callers pass the URL and the title as intent extras under WEB_URL
 * and WEB_TITLE.
 */
package com.fenrotia.video.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.fenrotia.video.R;
import com.fenrotia.video.view.HTML5WebView;

public class WebActivity extends Activity {
	
	public static final String WEB_URL = "com.fenrotia.video.ui.WebActivity.web_url"; // 网页地址
	public static final String WEB_TITLE = "com.fenrotia.video.ui.WebActivity.web_title"; // 网页标题
	private HTML5WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**init requestWindowFeature at the **front** of setContentView */
		requestWindowFeature(Window.FEATURE_NO_TITLE); // NO TITLE
		mWebView = new HTML5WebView(this,new HTML5WebView.CallBackListener(){

			@Override
			public void rightTopButtonClick() {
			}

			@Override
			public void leftTopButtonClick() {
				finish();
			}
		});
		// On recreation the saved web state is restored instead of reloading the URL; this relies
		// on onSaveInstanceState having stored that state.
		if (savedInstanceState != null) {
			mWebView.restoreState(savedInstanceState);
		} else {
			mWebView.loadUrl(getIntent().getStringExtra(WEB_URL));
		}
		mWebView.setTitleString(getIntent().getStringExtra(WEB_TITLE));
		mWebView.setTopLeftButtonBackGround(R.drawable.left_arrow);
		// The web view supplies the whole layout, so its title and button are set before it
		// becomes the content view.
		setContentView(mWebView.getLayout());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mWebView.saveState(outState);
	}

}
