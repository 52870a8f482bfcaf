/*
 * Shows a two-option gender picker in a dimmed, full-width dialog, with the option passed to the
 * constructor marked as selected. onCreate sizes and dims the window, then init inflates the
 * layout, binds the views, paints the current choice and wires the clicks. Tapping an option
 * reports it through CallBackListener and closes the dialog; the cancel view only closes it.
 */
package com.fenrotia.video.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrotia.video.R;

public class ChooseGenderDialog extends AlertDialog implements View.OnClickListener{
	/**
	 * Initial choice: 0 marks the female row and 1 the male row; any other value leaves both
	 * images as the layout draws them.
	 */
	private int sexNum;
	private RelativeLayout rl_man ;
	private RelativeLayout rl_female;
	private ImageView iv_man ;
	private ImageView iv_female;
	private TextView tv_cancle;
	/**
	 * Must be non-null, since onClick calls it for either option without a check.
	 */
	private CallBackListener mCallBackListener;
	
	public ChooseGenderDialog(Context context,int sexNum,CallBackListener mCallBackListener) {
		super(context);
		this.sexNum = sexNum;
		this.mCallBackListener = mCallBackListener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();	
		init();
	}
	private void init() {
		setContentView(R.layout.dialog_choose_gender);
		rl_man = (RelativeLayout) findViewById(R.id.rl_man);
		rl_female = (RelativeLayout) findViewById(R.id.rl_female);
		iv_man = (ImageView) findViewById(R.id.iv_man);
		iv_female = (ImageView) findViewById(R.id.iv_female);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		// Runs after every findViewById, so both image views exist when setSex sets their
		// drawables.
		setSex(sexNum);
		rl_man.setOnClickListener(this);
		rl_female.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	private void setSex(int sexNum) {
		switch (sexNum) {
		case 0://0是女
			iv_man.setImageResource(R.drawable.unselected);
			iv_female.setImageResource(R.drawable.selected);
			break;
		case 1://1是男
			iv_man.setImageResource(R.drawable.selected);
			iv_female.setImageResource(R.drawable.unselected);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 给窗口背景设置变暗效果
	 */
	protected void setBlurEffect() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.4f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_man://是男
			mCallBackListener.clickMan();
			// cancel runs after the callback, so the listener sees the choice while the dialog is
			// still showing.
			cancel();
			break;
		case R.id.rl_female://是女
			mCallBackListener.clickFemale();
			cancel();
			break;
		case R.id.tv_cancle:
			cancel();
			break;
		default:
			break;
		}
	}
	
	public interface CallBackListener{
		void clickMan();
		void clickFemale();
	}
}
