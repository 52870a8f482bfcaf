/*
 * Registers a new account in two requests through the shared interactive. Request 0 sends a code
 * to the phone number or email in account_et and starts a 60-second countdown on the send button.
 * Request 1 checks the typed code, and on success the account and password go on to
 * ImprovePersonInforActivity. The countdown lives in the static currntTime, decremented by a
 * background thread and shown through myTimerSendHandler. The screen closes on back, on the left
 * button, or when the CLOSE_TAG broadcast arrives.
 */
package com.fenrotia.video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.StringFormat;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册：手机号或邮箱、验证码、密码，验证通过后进入完善资料界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    /** Finishes this screen; sent once the account is registered or bound. */
    public static final String CLOSE_TAG = "com.fenrotia.video.ui.RegisterActivity.closetag";
    /**
     * Seconds left before another code may be sent; 0 or less means sending is allowed. Static, so
     * it is shared by all instances, and reset to 0 in onDestroy.
     */
    public static int currntTime = 0;
    /**
     * Inclusive password length bounds checked in isNotNull: 6 to 16 characters pass.
     */
    private static final int EDITMIN = 6;
    private static final int EDITMAX = 16;
    private EditText account_et, pwd_et, code_et;
    private TextView regist_btn;
    private Button send_code_btn;
    private CloseBroadCastReceiver mCloseBroadCastReceiver;
    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {
        }

        @Override
        public Object doInBackground(Object number, int id) {
            String reString = null;
            // Request 0 sends the code; number is null for it.
            if (id == 0) {
                // type 1: the number must not belong to an account yet
                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", account_et.getText().toString());
                params.put("type", "1");
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("sendNum"), params, null, "UTF-8");
                Log.i("myLog", "发送验证码：：：" + reString);
            } else if (id == 1) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", account_et.getText().toString());
                params.put("number", number.toString());
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("checkNum"), params, null, "UTF-8");
                Log.i("myLog", "验证验证码：：：" + reString);
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int id) {
            // An empty reply, which PostDataNews gives on any failure, only closes the dialog; the
            // countdown keeps running.
            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
            } else {
                OneResult res = new OneResult();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result.toString()).getAsJsonObject();

                res = gson.fromJson(obj, OneResult.class);
                // Result 0 is a refusal whose message comes in content; for a refused send the
                // countdown is cut short so the button can be used again at once.
                if (res.getResult() == 0) {
                    if (id == 0) {
                        // Setting 0 also ends the timer thread: after its current second it
                        // decrements to -1, the handler sees no time left and restores the button,
                        // and the loop stops.
                        currntTime = 0;
                        send_code_btn.setClickable(true);
                        send_code_btn.setText(R.string.register_sendcode);
                    }
                    ToastCustom.showToast(RegisterActivity.this, res.getContent(), 1900);
                } else if (res.getResult() == 1) {
                    // Only an accepted code (request 1) moves on; an accepted send needs nothing
                    // more, since the countdown is already running.
                    if (id == 1) {
                        nextStay();
                    }
                }
                DialogUtils.DismissProgressDialog();
            }
        }

        @Override
        public void onCancelled(int id) {
        }
    };

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.registeractivity;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        setTitleString(getResources().getString(R.string.register_title));
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        regist_btn = (TextView) findViewById(R.id.regist_btn);
        account_et = (EditText) findViewById(R.id.account_et);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        code_et = (EditText) findViewById(R.id.code_et);
        send_code_btn = (Button) findViewById(R.id.send_code_btn);
    }

    private void initListener() {
        send_code_btn.setOnClickListener(this);
        regist_btn.setOnClickListener(this);
    }

    private void initData() {
        initBroadCast();
    }

    /**
     * 方法作用: TODO(初始化关闭广播)
     */
    private void initBroadCast() {
        mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        // Registered in init, which runs once per onCreate, and unregistered in onDestroy.
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseBroadCastReceiver);
        // Stops the countdown loop and lets the next screen send a code at once.
        currntTime = 0;
        super.onDestroy();
    }

    /**
     * The code was accepted: the account and password go on to the profile screen, which
     * registers them. This screen stays until CLOSE_TAG arrives.
     */
    private void nextStay() {
        Intent intent = new Intent(this, ImprovePersonInforActivity.class);
        intent.putExtra("userphone", account_et.getText().toString());
        intent.putExtra("userpw", pwd_et.getText().toString());
        startActivity(intent);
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
        // Taps that Utils.isFastDoubleClick flags are ignored.
        if (Utils.isFastDoubleClick()) {

        } else {
            switch (v.getId()) {
            case R.id.send_code_btn:
                sendCode();
                break;
            case R.id.regist_btn:
                nextBtn();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 方法作用: TODO(下一步)
     */
    private void nextBtn() {
        if (isNotNull()) {
            DialogUtils.startProgressDialog(RegisterActivity.this);
            exeRequest(1, code_et.getText().toString(), interactive);
        }
    }

    /**
     * 方法作用: TODO(注册前验证字段是否合法)
     * 
     * @return
     */
    private boolean isNotNull() {
        // Checks run in order and stop at the first failure, each with its own message: empty
        // account, an account that is neither a mobile number nor an email, empty code, empty
        // password, then length. For example, a 5-character password shows judge_password_little
        // and a 17-character one shows judge_password_max.
        if (Tool.isEmpty(account_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_account_not, 1900);
            return false;
        } else if (!Tool.isMobileNO(account_et.getText().toString()) && !Tool.isEmail(account_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_account_wrong, 1900);
            return false;
        } else if (Tool.isEmpty(code_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_sendcode_not, 1900);
            return false;
        } else if (Tool.isEmpty(pwd_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_password_not, 1900);
            return false;
        } else if (pwd_et.getText().toString().length() < EDITMIN) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_password_little, 1900);
            return false;
        } else if (pwd_et.getText().toString().length() > EDITMAX) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_password_max, 1900);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 方法作用: TODO(发送验证码)
     */
    private void sendCode() {
        // Only the account is checked here, as the code and password are not needed to send a
        // code.
        if (Tool.isEmpty(account_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_account_not, 2000);
        } else if (!Tool.isMobileNO(account_et.getText().toString()) && !Tool.isEmail(account_et.getText().toString())) {
            ToastCustom.showToast(RegisterActivity.this, R.string.judge_account_wrong, 2000);
        } else if (currntTime <= 0) {
            DialogUtils.startProgressDialog(RegisterActivity.this);
            // The button is disabled and the countdown started before the request, so the
            // countdown runs while the reply is awaited.
            send_code_btn.setClickable(false);
            updateSendMess();
            exeRequest(0, null, interactive);
        }
    }

    /**
     * 方法作用: TODO(启动一个线程更新按钮状态)
     */
    private void updateSendMess() {
        currntTime = 60;
        Thread timerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass sleeps one second, decrements and posts message 0; from 60 that makes
                // 60 updates, showing 59 down to 1 and then restoring the button.
                while (currntTime > 0) {
                    try {
                        Thread.sleep(1000);
                        currntTime--;
                        myTimerSendHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();
    }

    public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent ii) {
            RegisterActivity.this.finish();
        }
    }

    /**
     * Created with the screen on the main thread, so handleMessage runs there and may change the
     * button; it reads currntTime when handling rather than taking it from the message.
     */
    Handler myTimerSendHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (currntTime > 0) {
                send_code_btn.setText(StringFormat.stringToFormat(RegisterActivity.this, R.string.register_time, String.valueOf(currntTime)));
                send_code_btn.setClickable(false);
            } else {
                send_code_btn.setClickable(true);
                send_code_btn.setText(R.string.register_sendcode);
            }

        };
    };
}
