/*
 * Links a third-party login identity, passed in as an open id, to an existing account once the
 * user proves control of that account with a verification code. Taps start exeRequest calls tagged
 * 0 (send code), 1 (check code) or 2 (bind), and the shared interactive callback builds each POST
 * and parses the JSON reply. A code check answered with result 1 chains straight into the bind
 * request. A bind answered with result 1 saves the user, broadcasts close actions and opens
 * MainActivity. A static seconds counter, a worker thread and a Handler together drive the send
 * button's 60-second countdown.
 */
package com.fenrotia.video.ui;

import android.content.Intent;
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
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.common.ThirdLoginInfo;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.LoginInfo;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.GetUserInfo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.StringFormat;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Seconds left before another code may be sent; sendCode only proceeds at zero or below. Being
     * static, it outlives this instance, so onDestroy and a result-0 send reply reset it to end
     * the countdown.
     */
    public static volatile int currntTime = 0;
    /** The thread counting down; one that a later send replaced stops after its current sleep. */
    private static volatile Thread timerThread;
    public static final String OPEN_ID = "android.view.View.BindingActivity.open_id";
    /**
     * Intent extra key for an int index, default 0, used both into mLoginValue for the title and
     * into ThirdLoginInfo.mLoginType for the bind request.
     */
    public static final String TITLE_STATE = "android.view.View.BindingActivity.title_state";
    private EditText account_et, pwd_et, code_et;
    private TextView tv_binding;
    private Button send_code_btn;
    /**
     * Display names indexed by type; an index outside 0 to 2 makes initView throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mLoginValue = new String[] {
            "微信", "QQ", "微博"
    };
    /**
     * Inclusive password length bounds checked in isNotNull: lengths 6 through 16 pass, while 5 or
     * 17 are rejected.
     */
    private static final int EDITMIN = 6;
    private static final int EDITMAX = 16;
    private String openId;
    private int type;

    Interactive interactive = new Interactive() {

        @Override
        public void onPreExecute(int id) {
        }

        // Builds the form parameters for the request id and returns the raw reply string, or null
        // for any id other than 0, 1 or 2. For id 1, toString is called on the argument, so it
        // must be the non-null code text that clickBinding passes.
        @Override
        public Object doInBackground(Object number, int id) {
            String reString = null;
            if (id == 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", account_et.getText().toString());
                params.put("type", "2");
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("sendNum"), params, null, "UTF-8");
                Log.i("myLog", "发送验证码：：：" + reString);
            } else if (id == 1) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tel", account_et.getText().toString());
                params.put("number", number.toString());
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("checkNum"), params, null, "UTF-8");
                Log.i("myLog", "验证验证码：：：" + reString);
            } else if (id == 2) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", account_et.getText().toString());
                params.put("password", pwd_et.getText().toString());
                params.put("openid", openId);
                // The same type index that chose the title selects the login-kind string sent to
                // the server.
                params.put("type", ThirdLoginInfo.mLoginType[type]);
                reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("thirdBind"), params, null, "UTF-8");
                Log.i("myLog", "绑定账户：：：" + reString);
            }
            return reString;
        }

        // An empty reply only closes the progress dialog. Otherwise the reply must parse as a JSON
        // object, which is mapped onto OneResult for the result code and also kept for
        // updateUsrInfo to read its array.
        @Override
        public void onPostExecute(Object result, int id) {

            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
            } else {
                OneResult res = new OneResult();
                Gson gson = new Gson();
                JsonParser parser = new JsonParser();
                JsonObject obj = parser.parse(result.toString()).getAsJsonObject();

                res = gson.fromJson(obj, OneResult.class);
                // Result 0 shows the server's message. For a send, the countdown is cleared and
                // the button restored at once; the worker wakes to find zero, posts one last tick
                // and exits.
                if (res.getResult() == 0) {
                    ToastCustom.showToast(BindingActivity.this, res.getContent(), 1900);
                    if (id == 0) {
                        currntTime = 0;
                        send_code_btn.setClickable(true);
                        send_code_btn.setText(R.string.register_sendcode);
                    }
                    DialogUtils.DismissProgressDialog();
                } else if (res.getResult() == 1) {
                    // Result 1 on a send keeps the countdown running. On a code check it starts
                    // the bind without dismissing the dialog, so the progress stays shown through
                    // both calls. On a bind it saves the user and leaves the screen.
                    if (id == 0) {
                        DialogUtils.DismissProgressDialog();
                    } else if (id == 1) {
                        exeRequest(2, null, interactive);
                    } else if (id == 2) {
                        updateUsrInfo(obj);
                    }
                }
                // Bind replies close the dialog here whatever their result code, even after
                // updateUsrInfo has already called finish().
                if (id == 2) {
                    DialogUtils.DismissProgressDialog();
                }
            }
        }

        @Override
        public void onCancelled(int id) {
        }
    };

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_binding;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        type = getIntent().getIntExtra(TITLE_STATE, 0);
        String title = String.format(getResources().getString(R.string.binding_title), mLoginValue[type]);
        setTitleString(title);
        setTopLeftButtonBackGround(R.drawable.left_arrow);
        tv_binding = (TextView) findViewById(R.id.tv_binding);
        account_et = (EditText) findViewById(R.id.account_et);
        pwd_et = (EditText) findViewById(R.id.pwd_et);
        code_et = (EditText) findViewById(R.id.code_et);
        send_code_btn = (Button) findViewById(R.id.send_code_btn);
    }

    private void initListener() {
        tv_binding.setOnClickListener(this);
        send_code_btn.setOnClickListener(this);
    }

    private void initData() {
        // A missing extra leaves openId null, and it goes into the bind parameters as is.
        openId = getIntent().getStringExtra(OPEN_ID);
    }

    /**
     * 方法作用: TODO(保存用户信息，并登陆到主页)
     * 
     * @param obj
     */
    private void updateUsrInfo(JsonObject obj) {
        // Reads the querry array of the bind reply as LoginInfo entries for GetUserInfo to save.
        // It then broadcasts the Choose, Login and Register close actions before opening
        // MainActivity and finishing.
        List<LoginInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<LoginInfo>>() {
        });
        GetUserInfo.saveUserInfor(listtemp);
        sendBroadcast(new Intent().setAction(ChooseActivity.CLOSE_TAG));
        sendBroadcast(new Intent().setAction(LoginActivity.CLOSE_TAG));
        sendBroadcast(new Intent().setAction(RegisterActivity.CLOSE_TAG));

        Intent intent = new Intent(BindingActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @SuppressWarnings("unused")
    private void saveUserInfor(List<LoginInfo> mUserInfors) {
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", mUserInfors.get(0).getId());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.birth", mUserInfors.get(0).getBirth());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.sex", mUserInfors.get(0).getSex());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.username", account_et.getText().toString());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.status", mUserInfors.get(0).getStatus());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.nickname", mUserInfors.get(0).getNickname());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.createdate", mUserInfors.get(0).getCreatedate());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.enddate", mUserInfors.get(0).getEnddate());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.photo", mUserInfors.get(0).getPhoto());
        SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.password", pwd_et.getText().toString());
    }

    /**
     * 方法作用: TODO(发送验证码)
     */
    private void sendCode() {
        // Checks run in order: empty account, then neither a phone number nor an email, each with
        // a toast. While the countdown is above zero, a tap does nothing. Otherwise the button is
        // disabled and the countdown started before the request goes out.
        if (Tool.isEmpty(account_et.getText().toString())) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_account_not, 2000);
        } else if (!Tool.isMobileNO(account_et.getText().toString()) && !Tool.isEmail(account_et.getText().toString())) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_account_wrong, 2000);
        } else if (currntTime <= 0) {
            DialogUtils.startProgressDialog(BindingActivity.this);
            send_code_btn.setClickable(false);
            updateSendMess();
            exeRequest(0, null, interactive);
        }
    }

    /**
     * 方法作用: TODO(启动一个线程更新按钮状态)
     */
    private void updateSendMess() {
        // Replacing timerThread hands the count to the new worker. Each pass sleeps one second,
        // decrements and posts an empty message. From 60, sixty passes reach 0, and that last
        // message restores the button.
        currntTime = 60;
        timerThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while (currntTime > 0) {
                    try {
                        Thread.sleep(1000);
                        // Without this check an older worker would keep decrementing too, and two
                        // workers would halve the wait.
                        if (timerThread != Thread.currentThread()) {
                            return;
                        }
                        currntTime--;
                        // The worker only posts messages. The Handler, created with the activity
                        // on the main thread, changes the button.
                        myTimerSendHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        timerThread.start();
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
        if (Utils.isFastDoubleClick()) {

        } else {
            switch (v.getId()) {
            case R.id.tv_binding:
                clickBinding();
                break;
            case R.id.send_code_btn:
                sendCode();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 方法作用: TODO(绑定已存在的用户)
     */
    private void clickBinding() {
        // Only the code check starts here; the bind itself runs from onPostExecute once the check
        // returns result 1.
        if (isNotNull()) {
            DialogUtils.startProgressDialog(BindingActivity.this);
            exeRequest(1, code_et.getText().toString(), interactive);
        }
    }

    /**
     * 方法作用: TODO(注册前验证字段是否合法)
     * 
     * @return
     */
    private boolean isNotNull() {
        // The first failing check shows its toast and returns false. Account, password and code
        // must be non-empty, then the password length must lie within EDITMIN and EDITMAX. For
        // example, a 5-character password fails with judge_password_little.
        if (Tool.isEmpty(account_et.getText().toString())) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_account_not, 1900);
            return false;
        } else if (Tool.isEmpty(pwd_et.getText().toString())) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_password_not, 1900);
            return false;
        } else if (Tool.isEmpty(code_et.getText().toString())) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_sendcode_not, 1900);
            return false;
        } else if (pwd_et.getText().toString().length() < EDITMIN) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_password_little, 1900);
            return false;
        } else if (pwd_et.getText().toString().length() > EDITMAX) {
            ToastCustom.showToast(BindingActivity.this, R.string.judge_password_max, 1900);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // Zeroing the static counter ends the worker after its current sleep and lets the next
        // instance send at once.
        currntTime = 0;
        super.onDestroy();
    }

    Handler myTimerSendHandler = new Handler() {
        // While the count is positive, shows the remaining seconds through the register_time
        // format; otherwise re-enables the button with its send label.
        public void handleMessage(Message msg) {
            if (currntTime > 0) {
                send_code_btn.setText(StringFormat.stringToFormat(BindingActivity.this, R.string.register_time, String.valueOf(currntTime)));
                send_code_btn.setClickable(false);
            } else {
                send_code_btn.setClickable(true);
                send_code_btn.setText(R.string.register_sendcode);
            }

        };
    };
}
