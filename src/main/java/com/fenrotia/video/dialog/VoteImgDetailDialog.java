/*
 * Shows the vote images in a full-screen, dimmed ViewPager, with left and right arrows for paging.
 * chooseImg holds the current index: the arrows change it and move the pager, and swipes update it
 * through the page-change listener. Tapping an image, which the adapter reports through its
 * callback, closes the dialog.
 */
package com.fenrotia.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrotia.video.R;
import com.fenrotia.video.adapter.ViewPagerImgAdapter;
import com.fenrotia.video.jsonbean.VoteImgDetail;
import com.fenrotia.video.utils.ToastCustom;

import java.util.List;

public class VoteImgDetailDialog extends AlertDialog implements View.OnClickListener{
	private Context mContext;
	private ViewPager vPager;
	private ImageView iv_leftImg, iv_rightImg;
	private List<VoteImgDetail> urls;
	/**
	 * Index of the page being shown, kept between 0 and urls.size() - 1 by the arrow checks and by
	 * the modulo in onPageSelected.
	 */
	private int chooseImg = 0;
	private ViewPagerImgAdapter mViewPagerImgAdapter;
	

	public VoteImgDetailDialog(Context context, List<VoteImgDetail> urls) {
		super(context);
		this.mContext = context;
		this.urls = urls;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_vote_img_detail);
		vPager = (ViewPager) findViewById(R.id.vPager);
		iv_leftImg = (ImageView) findViewById(R.id.iv_leftImg);
		iv_rightImg = (ImageView) findViewById(R.id.iv_rightImg);
		mViewPagerImgAdapter = new ViewPagerImgAdapter(mContext,urls,new ViewPagerImgAdapter.CallBackListener() {
			@Override
			public void clickImg(int position) {
				cancel();
			}
		});
		vPager.setAdapter(mViewPagerImgAdapter);
		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try {
					if (urls != null) {
						// Reduces the pager position modulo the list size. An empty list makes
						// this divide by zero; the exception is caught and printed, and chooseImg
						// stays unchanged.
						position %= urls.size();
						chooseImg = position;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		// chooseImg is still 0 here, so the pager opens on the first image.
		chooseImag();
		iv_leftImg.setOnClickListener(this);
		iv_rightImg.setOnClickListener(this);
	}


	/**
	 * 给窗口背景设置变暗效果
	 */
	protected void setBlurEffect() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_leftImg:
			clickLeftImg();
			break;
		case R.id.iv_rightImg:
			clickRightImg();
			break;
		default:
			break;
		}
	}

	private void clickLeftImg() {
		// At the first image a toast is shown instead of moving.
		if(chooseImg==0){
			ToastCustom.showToast(mContext, "已经是第一页图片！", 1900);
		}else{
			chooseImg--;
			chooseImag();
		}
	}

	private void clickRightImg() {
		// Reads urls.size() without a null check, so urls must be non-null here; at the last index
		// a toast is shown instead of moving.
		if(chooseImg==urls.size()-1){
			ToastCustom.showToast(mContext, "已经是最后一页图片！", 1900);
		}else{
			chooseImg++;
			chooseImag();
		}
	}

	private void chooseImag() {
		// When the page changes, the pager also fires onPageSelected, which sets chooseImg to this
		// same index.
		vPager.setCurrentItem(chooseImg);
	}
}
