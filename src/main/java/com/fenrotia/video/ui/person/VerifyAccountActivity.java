/*
 * Runs the second step of changing a bound phone or email. It shows the account passed in the
 * intent, asks the server to send a code to the signed-in user, checks the typed code, and on a
 * pass opens the screen for a new phone or a new email. Taps go through onClick to sendCode or
 * nextBtn, which call exeRequest with id 0 or 1. The Interactive callback builds the POST for that
 * id and handles the JSON reply. A static countdown, driven by a worker thread and a Handler,
 * keeps the send button locked for 60 seconds, and a broadcast on CLOSE_TAG finishes the screen.
 */
package com.fenrotia.video.ui.person;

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
import com.fenrotia.video.ui.person.email.NewEmailAcitivity;
import com.fenrotia.video.ui.person.phone.NewPhoneActivity;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.StringFormat;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class VerifyAccountActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Action of the broadcast that finishes this screen; the new-email screen sends it after
	 * saving the address, so both screens close together.
	 */
	public final static String CLOSE_TAG = "com.fenrotia.video.ui.VerifyPhoneActivity.closetag";
	private TextView regist_btn;
	/**
	 * Only shows the account from the ACCOUNT extra; it is checked for emptiness and format but is
	 * never put into a request.
	 */
	private TextView account_et;
	private Button send_code_btn;
	private EditText code_et;
	private CloseBroadCastReceiver mCloseBroadCastReceiver;
	
	/**
	 * Read once from the ACCOUNT_TYPE extra; "0" picks the new-phone screen and any other value
	 * picks the new-email screen.
	 */
	private String accountType;
	public static final String ACCOUNT = "com.fenrotia.video.ui.VerifyPhoneActivity.account";
	public static final String ACCOUNT_TYPE = "com.fenrotia.video.ui.VerifyPhoneActivity.account_type";
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_verify_phone;
	}

	@Override
	public void init() {
		// Views are looked up before listeners are attached to them; initData then reads the type
		// and registers the close receiver.
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		setTitleString(getResources().getString(R.string.verify_account_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		String account = getIntent().getStringExtra(ACCOUNT);
		regist_btn = (TextView) findViewById(R.id.regist_btn);
		account_et = (TextView) findViewById(R.id.account_et);
		account_et.setText(account);
		code_et = (EditText) findViewById(R.id.code_et);
		send_code_btn = (Button) findViewById(R.id.send_code_btn);
	}
	
	private void initListener() {
		send_code_btn.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
	}

	private void initData() {
		// nextStay calls equals on this value, so the extra must be present before a code check
		// passes.
		accountType = getIntent().getStringExtra(ACCOUNT_TYPE);
		initBroadCast();
	}
	
	private void initBroadCast()
	{
		mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        // Registered once per instance and paired with unregisterReceiver in onDestroy.
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
	}
	
	@Override
    protected void onDestroy() {
        unregisterReceiver(mCloseBroadCastReceiver);
        // Zeroing the shared counter ends the countdown loop after its current sleep and lets a
        // new instance send at once.
        currntTime = 0;
        super.onDestroy();
    }
	
	public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        		VerifyAccountActivity.this.finish();
        }
    }

	private void nextStay() {
		if(accountType.equals("0")){
			Intent intent = new Intent(VerifyAccountActivity.this, NewPhoneActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(VerifyAccountActivity.this, NewEmailAcitivity.class);
			startActivity(intent);
		}
		
	}
	
	/**
	 * 左上角按钮点击事件
	 */
	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	/**
	 * 右上角按钮点击事件
	 */
	@Override
	protected void RightTopButtonClick() {

	}

	/**
	 * 返回键按下事件
	 */
	@Override
	protected void onBackKeyDown() {
		finish();
	}
	@Override
	public void onClick(View v) {
		// Taps that Utils.isFastDoubleClick flags are dropped without feedback.
		if(!Utils.isFastDoubleClick()){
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

	private void nextBtn() {
		if(isNotNull()){
			DialogUtils.startProgressDialog(this);
			// The typed code is passed as the request object, and doInBackground reads it with
			// toString; the progress dialog stays up until onPostExecute dismisses it.
			exeRequest(1, code_et.getText().toString(), interactive);
		}
	}
	
	/**
	 * Returns true only when both fields are non-empty; the account is checked first, so at most
	 * one toast appears.
	 */
	private boolean isNotNull() {
		boolean valid = false;
		if (Tool.isEmpty(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_account_not, 1900);
		}else if (Tool.isEmpty(code_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_sendcode_not, 1900);
		} else {
			valid = true;
		}
		return valid;
	}
	
	private void sendCode() {
		if (Tool.isEmpty(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_account_not, 2000);
		} else if (!Tool.isMobileNO(account_et.getText().toString()) && !Tool.isEmail(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_account_wrong, 2000);
		}else {
			// While a countdown from an earlier send is above zero, a tap does nothing; the
			// counter is static, so this also holds across instances.
			if (currntTime <= 0) {
				DialogUtils.startProgressDialog(this);
				// The button is locked before the request and unlocks when the countdown reaches
				// zero or when the server answers a send with result 0.
				send_code_btn.setClickable(false);
				updateSendMess();
				exeRequest(0, null, interactive);
			}
		}
	}
	
	/**
	 * Seconds left before another code may be requested; written by the timer thread and by the
	 * main thread and read by both.
	 */
	public static volatile int currntTime = 0;
	/** The thread counting down; one that a later send replaced stops after its current sleep. */
	private static volatile Thread timerThread;
	private void updateSendMess() {
		// The counter is set before the thread starts, so the loop condition holds on the first
		// check: 60 becomes 59 after one second and reaches 0 after 60 ticks.
		currntTime = 60;
		timerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (currntTime > 0) {
					try {
						Thread.sleep(1 * 1000);
						if (timerThread != Thread.currentThread()) {
							return;
						}
						currntTime--;
						// The message carries nothing; the handler reads currntTime itself.
						myTimerSendHandler.sendEmptyMessage(0);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		timerThread.start();
	}

	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the activity and
	 * may touch the button; at 59 the label is register_time formatted with "59", and at 0 the
	 * send text and clickability come back.
	 */
	Handler myTimerSendHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (currntTime > 0) {
				send_code_btn.setText(StringFormat.stringToFormat(VerifyAccountActivity.this, R.string.register_time, String.valueOf(currntTime)));
				send_code_btn.setClickable(false);
			} else {
				send_code_btn.setClickable(true);
				send_code_btn.setText(R.string.register_sendcode);
			}
		}
	};
	
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int arg0) {
		}

		@Override
		public Object doInBackground(Object object, int id) {
			// Stays null for an id other than 0 or 1, which onPostExecute treats as an empty
			// reply.
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				// The uid comes from shared preferences, "" if none was saved; the request names
				// the user only by this uid, not by the shown account.
				params.put("uid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
				params.put("action", "android");
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("sendUserNum"), params, null, "UTF-8");
				Log.i("myLog", "发送验证码：：："+reString);
			} else if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
				params.put("code", object.toString());
				params.put("action", "android");
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("checkUserNum"), params, null, "UTF-8");
				Log.i("myLog", "验证验证码：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object object, int id) {
			// An empty reply only dismisses the dialog; the send button stays locked until the
			// countdown ends.
			if (Tool.isEmpty(object)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult obResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				// The reply must be a JSON object; any other text makes parsing throw here.
				JsonObject obj = parser.parse(object.toString()).getAsJsonObject();
				obResult = gson.fromJson(obj, OneResult.class);
				// result 0: the server sends a message to show; result 1: the step went through
				if (obResult.getResult() == 0) {
					if (id == 0) {
						// A failed send zeroes the counter so the timer loop ends after its
						// current sleep and the user can retry at once.
						currntTime = 0;
						send_code_btn.setClickable(true);
						send_code_btn.setText(R.string.register_sendcode);
					}
					ToastCustom.showToast(VerifyAccountActivity.this, obResult.getContent(), 1900);
				} else if (obResult.getResult() == 1) {
					if(id == 1){
						// Only a passed code check moves on; a successful send needs nothing more
						// because the countdown is already running.
						nextStay();
					}
				}
				// The dialog is dismissed for every parsed reply, including result values other
				// than 0 or 1.
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int arg0) {

		}
	};
}
