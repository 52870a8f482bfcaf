/*
 * Screen titled from the third_login_title string, with a back arrow and a done button; the back
 * key and the top-left button both finish it. The button is wired to onClick, but the switch there
 * has only a default branch, so a tap has no effect.
 */
package com.fenrotia.video.ui;

import android.view.View;
import android.widget.Button;

import com.fenrotia.video.R;

public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_done;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_third_login;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleString(getResources().getString(R.string.third_login_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		bt_done = (Button) findViewById(R.id.bt_done);
	}

	private void initListener() {
		bt_done.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
