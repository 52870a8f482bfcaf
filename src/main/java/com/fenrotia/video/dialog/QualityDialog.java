/*
 * Lists quality options as radio buttons built from a caller-supplied id-to-label map, and closes
 * as soon as one is chosen. onCreate dims the window, and init inflates the layout and calls
 * initQualityView. That method adds one button per map entry and pre-checks the one whose label
 * matches the current quality name. The checked-change listener hands the chosen id to
 * CallBackListener; the cancel view just closes.
 */
package com.fenrotia.video.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenrotia.video.R;

import java.util.HashMap;

public class QualityDialog extends AlertDialog implements View.OnClickListener{
	private HashMap<Integer,String> qualityMap = new HashMap<Integer,String>();
	private RadioGroup radioGroup;
	private TextView tv_cancle;
	private String qualityName;
	private Context mContext;
	private CallBackListener mCallBackListener;

	public QualityDialog(Context context, String qualityName, 
			HashMap<Integer,String> qualityMap,CallBackListener mCallBackListener) {
		super(context);
		this.mContext = context;
		this.qualityName =qualityName;
		// Replaces the empty map created at the declaration with the caller's map.
		this.qualityMap = qualityMap;
		this.mCallBackListener =mCallBackListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		init();
	}

	private void init() {
		setContentView(R.layout.dialog_choose_quality);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		initQualityView();
		tv_cancle.setOnClickListener(this);
	}

	@SuppressLint("InflateParams")
	private void initQualityView() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		
		// Buttons appear in HashMap iteration order, not in key order.
		for (int qualityId : qualityMap.keySet()) {
			View radioButtonView = mInflater.inflate(R.layout.popup_quality_item, null);
			RadioButton radioButton = (RadioButton)radioButtonView.findViewById(R.id.quality_item);
			radioButton.setText(qualityMap.get(qualityId));
			// The map key becomes the view id, so the checkedId the group reports is that key; for
			// key 2 the callback receives clickItem(2).
			radioButton.setId(qualityId);
			// An empty or null qualityName checks nothing, and a null label in the map would throw
			// here. The check happens before the listener is attached, so the preselection does
			// not trigger the callback.
			if(!"".equals(qualityName)&&qualityMap.get(qualityId).equals(qualityName)){
				radioButton.setChecked(true);
			}
			radioGroup.addView(radioButtonView);
		}
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mCallBackListener.clickItem(checkedId);
				cancel();
			}
		});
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
		case R.id.tv_cancle:
			cancel();
			break;
		default:
			break;
		}
	}

	public interface CallBackListener{
		void clickItem(int id);
	}
}
