/*
 * Builds a complete screen around this web view in the constructor. In the inflated layout's
 * main_content, a vertical column holds a 48dp title bar with this view below it filling the rest.
 * The bar's left picture cell and right blank cell pass taps to the CallBackListener given to the
 * constructor. A chrome client swaps main_content for a page's full-screen view and back.
 * mCustomView and mCustomViewCallback are shared by those two callbacks and are set only while a
 * full-screen view is shown. This view already has a parent inside mLayout, so getLayout() is what
 * gets put on screen.
 */
package com.fenrotia.video.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotia.video.R;

/**
 * WebView that brings its own screen (getLayout()): R.layout.custom_screen, whose main_content
 * gets a title bar (back button, title) above this page, and whose fullscreen_custom_content
 * shows a page's full-screen video in place of main_content. Links open in this view.
 */
public class HTML5WebView extends WebView {

	/** Taps on the title bar's left and right buttons. */
	public interface CallBackListener {
		void leftTopButtonClick();

		void rightTopButtonClick();
	}

	private final View mLayout;
	private final ViewGroup mContent;
	private final ViewGroup mCustomViewContainer;
	private final TextView mTitle;
	private final ImageView mLeftButton;
	private View mCustomView;
	private WebChromeClient.CustomViewCallback mCustomViewCallback;

	public HTML5WebView(Context context, final CallBackListener listener) {
		super(context);
		// With no parent given, the root's layout_width and layout_height from the XML are not
		// applied; whoever adds getLayout() supplies its layout params.
		mLayout = LayoutInflater.from(context).inflate(R.layout.custom_screen, null);
		mContent = (ViewGroup) mLayout.findViewById(R.id.main_content);
		mCustomViewContainer = (ViewGroup) mLayout.findViewById(R.id.fullscreen_custom_content);

		// 48dp in pixels for this screen, e.g. 96 px at density 2. It is the bar's height and also
		// the width of the two square side cells.
		int barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(getResources().getColor(R.color.titlebarclo));
		mLeftButton = new ImageView(context);
		mLeftButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.leftTopButtonClick();
			}
		});
		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setSingleLine();
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		View right = new View(context); // keeps the title centred
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.rightTopButtonClick();
			}
		});
		bar.addView(mLeftButton, new LinearLayout.LayoutParams(barHeight, barHeight));
		// A width of 0 with weight 1 gives the title all the bar width left over after the two
		// barHeight-wide cells.
		bar.addView(mTitle, new LinearLayout.LayoutParams(0, barHeight, 1f));
		// This cell has no picture or background, so it draws nothing but still receives taps.
		bar.addView(right, new LinearLayout.LayoutParams(barHeight, barHeight));

		LinearLayout column = new LinearLayout(context);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
		// A height of 0 with weight 1 makes the page take all of the column's height below the
		// bar.
		column.addView(this, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mContent.addView(column, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Pages may run JavaScript and use DOM storage (localStorage and sessionStorage).
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDomStorageEnabled(true);
		// With a default WebViewClient set, link navigation loads in this view and is not handed
		// to another app.
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second request while one view is shown is refused at once by reporting it
				// hidden, so the container never holds more than one custom view.
				if (mCustomView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mCustomView = view;
				mCustomViewCallback = callback;
				mCustomViewContainer.addView(view);
				// main_content is GONE while the video shows, so the container takes its place on
				// screen.
				mContent.setVisibility(View.GONE);
				mCustomViewContainer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onHideCustomView() {
				if (mCustomView == null) {
					return;
				}
				mCustomViewContainer.removeView(mCustomView);
				mCustomViewContainer.setVisibility(View.GONE);
				mCustomView = null;
				// The page is told only after the view has been removed and mCustomView cleared,
				// so a new show request made from this callback is accepted.
				mCustomViewCallback.onCustomViewHidden();
				mContent.setVisibility(View.VISIBLE);
			}
		});
	}

	/** The whole screen: title bar, this page and the full-screen video area. */
	public View getLayout() {
		return mLayout;
	}

	public void setTitleString(String title) {
		mTitle.setText(title);
	}

	/** Sets the picture of the title bar's left button. */
	public void setTopLeftButtonBackGround(int resId) {
		mLeftButton.setImageResource(resId);
	}
}
