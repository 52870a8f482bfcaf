/*
 * Sets a new password as the last step of password recovery: the phone number from the "userphone"
 * extra and the new password are posted to the setPassword member endpoint. Before sending, the
 * two fields must match and be 6 to 16 characters long. On result 1 it shows the server message,
 * broadcasts RegisterActivity.CLOSE_TAG and finishes itself. The back key and the top-left button
 * just finish.
 */
package com.fenrotia.video.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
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
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.Map;

/**
 * @describe:忘记密码——设置新密码
 */
public class NewPasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView done_btn;
    private EditText pwd_et_new, pwd_et_again;
    private String userPhone;
    /**
     * Inclusive length bounds checked in isEquality: 6 and 16 characters pass, 5 and 17 fail.
     */
    private static final int EDITMIN = 6;
    private static final int EDITMAX = 16;

    Interactive interactive = new Interactive() {

        // Left empty because clickDone opens the progress dialog itself before calling exeRequest.
        @Override
        public void onPreExecute(int what) {
        }

        @Override
        public Object doInBackground(Object obj, int what) {
            String reString = null;
            switch (what) {
                case 0:
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("username", userPhone);
                    // Read from the field when the request runs, after isEquality has checked it
                    // at click time.
                    params.put("password", pwd_et_new.getText().toString());
                    params.put("type", "0");
                    reString = RequestDataManagerNew.PostDataNews(
                            RequestDataManagerNew
                                    .getMemberURL("setPassword"),
                            params, null, "UTF-8");
                    Log.i("myLog", "修改密码：：：" + reString);
                    break;
            }
            return reString;
        }

        @Override
        public void onPostExecute(Object result, int what) {

            // An empty response only dismisses the dialog, and the user stays on this screen.
            if (Tool.isEmpty(result)) {
                DialogUtils.DismissProgressDialog();
                return;
            }

            OneResult res = new OneResult();
            Gson gson = new Gson();
            JsonParser parser = new JsonParser();
            JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
            res = gson.fromJson(obj, OneResult.class);

            if (res.getResult() == 0) {
                ToastCustom.showToast(NewPasswordActivity.this, res.getContent(), 1900);
            } else if (res.getResult() == 1 && what == 0) {
                ToastCustom.showToast(NewPasswordActivity.this, res.getContent(), 1900);
                sendBroadcast(new Intent().setAction(RegisterActivity.CLOSE_TAG));
                finish();
            }
            DialogUtils.DismissProgressDialog();
        }

        @Override
        public void onCancelled(int what) {
        }
    };

    @Override
    protected int getCurrentLayoutID() {
        return R.layout.activity_new_password;
    }

    @Override
    public void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        // The phone number from the previous step is sent as the username.
        userPhone = getIntent().getStringExtra("userphone");
        setTitleString(getResources().getString(R.string.forget_password_title2));
        setTopLeftButtonBackGround(R.drawable.left_arrow);

        pwd_et_new = (EditText) findViewById(R.id.pwd_et_new);
        pwd_et_again = (EditText) findViewById(R.id.pwd_et_again);
        done_btn = (TextView) findViewById(R.id.done_btn);
    }

    private void initListener() {
        done_btn.setOnClickListener(this);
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
            case R.id.done_btn:
                clickDone();
                break;

            default:
                break;
        }
    }

    private void clickDone(){
        // The request starts only when validation passes; a failure shows a toast and sends
        // nothing.
        if(isEquality()){
            DialogUtils.startProgressDialog(NewPasswordActivity.this);
            exeRequest(0, null, interactive);
        }
    }

    /**
     * 判断两次输入的登录密码是否相同
     */
    private boolean isEquality(){
        // Checks run in order, so a mismatch is reported before length. "abc" and "abd" report the
        // mismatch, "abc" twice reports too short, and a matching 17-character pair reports too
        // long.
        boolean isValid = false;
        if (!pwd_et_new.getText().toString()
                .equals(pwd_et_again.getText().toString())) {
            ToastCustom.showToast(NewPasswordActivity.this, R.string.judge_password_again_not, 1900);
        } else if (pwd_et_new.getText().toString().length() < EDITMIN) {
            ToastCustom.showToast(NewPasswordActivity.this, R.string.judge_password_little, 1900);
        } else if (pwd_et_new.getText().toString().length() > EDITMAX) {
            ToastCustom.showToast(NewPasswordActivity.this, R.string.judge_password_max, 1900);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
