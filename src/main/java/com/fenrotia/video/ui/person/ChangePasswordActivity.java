/*
 * Lets a signed-in user change their password. Tapping done_btn runs isEquality, which checks the
 * fields in order and stops with a toast at the first failure. If every check passes, clickDone
 * opens the progress dialog and starts request id 0. The background step posts the stored user
 * name, the new and old passwords and type "1" to the member "setPassword" endpoint. On success
 * the result step saves the new password in preferences and closes the screen.
 */
package com.fenrotia.video.ui.person;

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
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Inclusive length bounds for the new password: 6 to 16 characters pass, while 5 or 17 fail.
	 */
	private static final int EDITMIN = 6;
	private static final int EDITMAX = 16;
	private EditText pwd_old;
	private EditText pwd_et_new;
	private EditText pwd_et_again;
	private TextView done_btn;
	private String userPhone;
	/**
	 * onPreExecute does nothing here because clickDone already opens the progress dialog before
	 * the request starts.
	 */
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {

		}

		@Override
		public Object doInBackground(Object object, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> parames = new HashMap<String, String>();
				// The stored mobile number is used as the user name. An empty one falls back to
				// the stored email, and if both are missing an empty name is sent.
				String userName = SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.mobile", "");
				if (Tool.isEmpty(userName)) {
					userName = SharedPreferencesUtil.getPrefString(
							"com.fenrotia.video.common.UserInfo.email", "");
				}
				parames.put("username", userName);
				parames.put("password", pwd_et_new.getText().toString());
				parames.put("oldpassword", pwd_old.getText().toString());
				parames.put("type", "1");
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMemberURL("setPassword"),
						parames, null, "UTF-8");
				Log.i("myLog", "修改密码：：：" + reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult oneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject json = parser.parse(result.toString())
						.getAsJsonObject();
				oneResult = gson.fromJson(json, OneResult.class);
				// Code 0 shows the server's message and leaves the fields filled for another try.
				// Code 1 also replaces the password kept in preferences with the new one before
				// closing.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(ChangePasswordActivity.this,
							oneResult.getContent(),
							1900);
				} else if (oneResult.getResult() == 1) {
					if (id == 0) {
						ToastCustom.showToast(ChangePasswordActivity.this,
								oneResult.getContent(),
								1900);
						SharedPreferencesUtil
								.setPrefString(
										"com.fenrotia.video.common.UserInfo.password",
										pwd_et_new.getText().toString());
						finish();
					}
				}
				// Also runs after finish, so the dialog opened in clickDone is closed for every
				// parsed reply.
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {

		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_change_password;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}

	private void initView() {
		userPhone = getIntent().getStringExtra("userphone");
		setTitleString(getResources().getString(R.string.change_password_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		pwd_old = (EditText) findViewById(R.id.pwd_old);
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

		}
	}

	private void clickDone() {
		if (isEquality()) {
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}

	}

	/**
	 * Order decides which toast appears: a missing old password is reported first, then a
	 * mismatch, then length. For example, new "abc" with confirmation "abd" gives the mismatch
	 * toast, not the too-short one. Length is checked on the new field only, which by then equals
	 * the confirmation.
	 */
	private boolean isEquality() {
		boolean isTrue = false;
		do {
			if (Tool.isEmpty(pwd_old.getText().toString())) {
				ToastCustom.showToast(this,
						R.string.change_password_not_old_password,
						1900);
				isTrue = false;
				break;
			}
			if (!pwd_et_new.getText().toString()
					.equals(pwd_et_again.getText().toString())) {
				ToastCustom.showToast(this, R.string.judge_password_again_not,
						1900);
				isTrue = false;
				break;
			}
			if (pwd_et_new.getText().toString().length() < EDITMIN) {
				ToastCustom.showToast(this, R.string.judge_password_change_little,
						1900);
				isTrue = false;
				break;
			}
			if (pwd_et_new.getText().toString().length() > EDITMAX) {
				ToastCustom.showToast(this, R.string.judge_password_change_max,
						1900);
				isTrue = false;
				break;
			}
			isTrue = true;
		} while (false);
		return isTrue;
	}

}
