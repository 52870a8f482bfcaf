/*
 * Entry screen that opens registration, login or the user agreement from three tapped views. A
 * CloseBroadCastReceiver is registered in init and unregistered in onDestroy. It finishes the
 * screen when a CLOSE_TAG broadcast arrives, which lets the bind screen clear it after a
 * successful bind.
 */
package com.fenrotia.video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrotia.video.R;

public class ChooseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Action string the close receiver listens for; BindingActivity broadcasts it after binding.
     */
    public static final String CLOSE_TAG = "com.fenrotia.video.ui.ChooseActivity.closetag";
    private LinearLayout ll_agree;
    private TextView regist_btn, login_btn, tv_lineText;
    private CloseBroadCastReceiver mCloseBroadCastReceiver;

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.mainactivity;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setHideTitle();
        regist_btn = (TextView) findViewById(R.id.regist_btn);
        login_btn = (TextView) findViewById(R.id.login_btn);
        ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
        tv_lineText = (TextView) findViewById(R.id.tv_lineText);
        // setFlags replaces the paint's whole flag set, leaving only the underline flag on this
        // label.
        tv_lineText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void initListener() {
        regist_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        ll_agree.setOnClickListener(this);
    }

    private void initData() {
        // 初始化广播
        initBroadCast();
    }

    /**
     * 方法作用: TODO(初始化关闭广播)
     */
    private void initBroadCast() {
        mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        // Registered once per instance here and released in onDestroy, so each register has a
        // matching unregister.
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseBroadCastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each listened view maps to one target activity. The agreement link passes its title and
        // page address as WebActivity extras.
        Intent intent = null;
        switch (v.getId()) {
        case R.id.regist_btn:
            intent = new Intent(ChooseActivity.this, RegisterActivity.class);
            break;
        case R.id.login_btn:
            intent = new Intent(ChooseActivity.this, LoginActivity.class);
            break;
        case R.id.ll_agree:
            intent = new Intent(ChooseActivity.this, WebActivity.class);
            intent.putExtra(WebActivity.WEB_TITLE, "用户协议");
            intent.putExtra(WebActivity.WEB_URL, "http://media.video-app.example/Home/Protocol/index");
            break;

        default:
            break;
        }
        startActivity(intent);
    }

    @Override
    protected void LeftTopButtonClick() {
    }

    @Override
    protected void RightTopButtonClick() {
    }

    @Override
    protected void onBackKeyDown() {
        finish();
    }

    /**
     * Finishes the enclosing activity on any broadcast it receives, ignoring the intent's
     * contents.
     */
    public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent ii) {
            ChooseActivity.this.finish();
        }
    }

}
