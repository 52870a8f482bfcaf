/*
 * Lets the user replace their phone number in two server steps. Requesting a code for the typed
 * number ("sendNum") starts a 60-second countdown on a background thread, which posts each tick to
 * myTimerSendHandler to relabel the send button. The static currntTime is the shared counter and
 * also decides whether a new send is allowed. Tapping done checks the code ("checkNum") and, only
 * on success, posts the number with the stored user id ("setMobile"). The interactive callback
 * routes all three calls by request id, and the progress dialog opened for the check stays up
 * until the last step ends.
 */
package com.fenrotia.video.ui.person.phone;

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
import com.fenrotia.video.ui.BaseActivity;
import com.fenrotia.video.ui.NewPasswordActivity;
import com.fenrotia.video.ui.person.VerifyAccountActivity;
import com.fenrotia.video.utils.HttpUtil;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.StringFormat;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新手机号
 * 
 */
public class NewPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Action that CloseBroadCastReceiver listens for; any broadcast carrying it finishes this
	 * screen.
	 */
	public static final String CLOSE_TAG = "com.fenrotia.video.ui.RegisterActivity.closetag";

	private CloseBroadCastReceiver mCloseBroadCastReceiver;
	private Button send_code_btn;
	private TextView regist_btn;
	private EditText account_et;
	private EditText code_et;

	/**
	 * Seconds left before another code may be requested. Being static, it is shared by every
	 * instance. It can reach -1 when it is zeroed during a sleep, and since the checks use <= 0 or
	 * > 0, -1 acts like 0.
	 */
	public static volatile int currntTime = 0;
	/** The thread counting down; one that a later send replaced stops after its current sleep. */
	private static volatile Thread timerThread;

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_forget_password;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();

	}

	private void initView() {
		setTitleString(getResources().getString(R.string.new_phone_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);

		regist_btn = (TextView) findViewById(R.id.regist_btn);
		regist_btn.setText(R.string.text_done);
		account_et = (EditText) findViewById(R.id.account_et);
		account_et.setHint(R.string.new_phone_hint);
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

	private void initBroadCast() {
		mCloseBroadCastReceiver = new CloseBroadCastReceiver();
		IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
		registerReceiver(mCloseBroadCastReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mCloseBroadCastReceiver);
		// Zeroing the shared counter makes a running timer thread leave its loop after at most one
		// more tick, so it stops posting to this screen.
		currntTime = 0;
		super.onDestroy();
	}

	private void nextStay() {
		Intent intent = new Intent(this,NewPasswordActivity.class);
		intent.putExtra("userphone", account_et.getText().toString());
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
		// Returns early when Utils.isFastDoubleClick reports a repeated tap, so one burst of taps
		// cannot fire two requests.
		if (Utils.isFastDoubleClick()) {
			return;
		}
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

	private void nextBtn() {
		if (isNotNull()) {
			DialogUtils.startProgressDialog(this);
			// The typed code travels as obj, and id 1 selects the "checkNum" branch of
			// doInBackground.
			exeRequest(1, code_et.getText().toString(), interactive);
		}
	}

	/**
	 * Only checks that both fields are filled, the account first, and shows one toast for the
	 * first empty field; the number's format is checked in sendCode, not here.
	 */
	private boolean isNotNull() {
		boolean flag = false;
		if (Tool.isEmpty(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_account_not,
					1900);
		} else if (Tool.isEmpty(code_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_sendcode_not,
					1900);
		} else {
			flag = true;
		}
		return flag;
	}

	private void sendCode() {
		if (Tool.isEmpty(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_account_not, 2000);
			return;

		} else if (!Tool.isMobileNO(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.new_phone_wrong, 2000);
			return;

		}

		// While a countdown runs (currntTime above 0), the tap does nothing. The countdown starts
		// before the response arrives, and a result of 0 for id 0 cancels it in onPostExecute.
		if (currntTime <= 0) {
			DialogUtils.startProgressDialog(this);
			send_code_btn.setClickable(false);
			updateSendMess();
			exeRequest(0, null, interactive);
		}
	}

	private void updateSendMess() {
		// Set before the thread starts so the loop condition already holds on its first test.
		// Trace: from 60, after 60 one-second sleeps it reaches 0, the handler restores the
		// button, and the loop ends.
		currntTime = 60;
		timerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				while (currntTime > 0) {
					try {
						Thread.sleep(1000);
						if (timerThread != Thread.currentThread()) {
							return;
						}
						currntTime--;
						myTimerSendHandler.sendEmptyMessage(0);

					} catch (InterruptedException e) {
						// An interrupt is only logged; the loop then re-tests currntTime and
						// sleeps again.
						e.printStackTrace();
					}
				}

			}
		});
		timerThread.start();
	}

	Handler myTimerSendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// The handler is created with the activity on the main thread, so it runs there and
			// may touch the views the timer thread cannot.
			if (currntTime > 0) {
				send_code_btn.setText(StringFormat.stringToFormat(
						NewPhoneActivity.this, R.string.register_time,
						String.valueOf(currntTime)));
				send_code_btn.setClickable(false);
			} else {
				send_code_btn.setClickable(true);
				send_code_btn.setText(R.string.register_sendcode);
			}

		};
	};

	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object obj, int id) {
			String reString = null;
			// Each id is one server call: 0 sends a code to the typed number, 1 checks obj as that
			// code, and 2 sets the number for the user id in preferences (an empty string if none
			// is stored).
			if (id == 0) {
				// 获取验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", account_et.getText()
						.toString());
				params.put("type", "1");
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMemberURL("sendNum"),
						params, null,
						"UTF-8");
				Log.i("myLog", "发送验证码：：：" + reString);
			} else if (id == 1) {
				// 验证验证码
				Map<String, String> params = new HashMap<String, String>();
				params.put("tel", account_et.getText()
						.toString());
				params.put("number", obj.toString());
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMemberURL("checkNum"),
						params, null,
						"UTF-8");
				Log.i("myLog", "验证验证码：：：" + reString);
			} else if (id == 2) {
				// 设置新的手机号
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", SharedPreferencesUtil.getPrefString(
						"com.fenrotia.video.common.UserInfo.id", ""));
				params.put("mobile", account_et.getText().toString());
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMemberURL("setMobile"),
						params, null,
						"UTF-8");
				Log.i("myLog", "设置新的手机号：：：" + reString);
			}
			return reString;
		}

		@Override
		public void onCancelled(int id) {
		}

		@Override
		public void onPostExecute(Object result, int id) {
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				return;
			}

			OneResult mOneResult = new OneResult();
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
			mOneResult = gson.fromJson(obj, OneResult.class);

			// A result of 0 shows the server's content as a toast; for id 0 it also zeroes the
			// countdown so another code can be requested at once.
			if (mOneResult.getResult() == 0) {
				if (id == 0) {
					currntTime = 0;
					send_code_btn.setClickable(true);
					send_code_btn.setText(R.string.register_sendcode);

				}
				ToastCustom.showToast(NewPhoneActivity.this, mOneResult.getContent(),
						1900);

			} else if (mOneResult.getResult() == 1) {
				// A result of 1 moves the flow on. A passed check (id 1) chains into id 2, and a
				// finished id 2 stores the number locally, broadcasts
				// VerifyAccountActivity.CLOSE_TAG, calls HttpUtil.setIntegral and closes this
				// screen. For id 0 it shows nothing, and any other result value only closes the
				// dialog.
				if (id == 1) {
					// 验证通过后设置新的手机号
					exeRequest(2, null, interactive);

				} else if (id == 2) {

					ToastCustom.showToast(NewPhoneActivity.this, mOneResult.getContent(), 1900);
					SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.mobile", account_et.getText().toString());
					sendBroadcast(new Intent(VerifyAccountActivity.CLOSE_TAG));
					HttpUtil.setIntegral(2, NewPhoneActivity.this);
					finish();
				}

			}
			// 验证成功时进度框保留到设置手机号完成
			if (id != 1 || mOneResult.getResult() != 1) {
				DialogUtils.DismissProgressDialog();
			}
		}
	};
	public class CloseBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			NewPhoneActivity.this.finish();
		}
		
	}
}
