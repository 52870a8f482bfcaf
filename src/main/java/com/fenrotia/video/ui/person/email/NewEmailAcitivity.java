/*
 * Runs the last step of changing the email. The user types a new address, requests a code for it,
 * types the code, and after a passed check the address is saved on the server and in shared
 * preferences. Requests go through exeRequest with id 0 (send code), 1 (check code) and 2 (save
 * email), and onPostExecute chains a successful 1 into 2 while keeping the progress dialog up.
 * After saving, it broadcasts VerifyAccountActivity.CLOSE_TAG so the previous screen closes, then
 * finishes itself. The 60-second resend countdown works like the verify screen's but uses this
 * class's own static counter.
 */
package com.fenrotia.video.ui.person.email;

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
 * 修改邮箱
 *
 */
public class NewEmailAcitivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * A broadcast with this action finishes this screen; the receiver is registered in initData
	 * and removed in onDestroy.
	 */
	public final static String CLOSE_TAG = "com.fenrotia.video.ui.RegisterActivity.closetag";
	private TextView regist_btn;
	private EditText account_et;
	private Button send_code_btn;//发送验证码
	private EditText code_et;
	private CloseBroadCastReceiver mCloseBroadCastReceiver;
	@Override
	protected int getCurrentLayoutID() {
		// Reuses the forget-password layout; initView relabels its button and hint for the email
		// case.
		return R.layout.activity_forget_password;
	}

	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}
	
	private void initView() {
		setTitleString(getResources().getString(R.string.new_email_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		regist_btn = (TextView) findViewById(R.id.regist_btn);
		// The submit button reads as done, and the account field hints for a new email.
		regist_btn.setText(R.string.text_done);
		account_et = (EditText) findViewById(R.id.account_et);
		account_et.setHint(R.string.new_email_hint);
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

	private void initBroadCast()
	{
		mCloseBroadCastReceiver = new CloseBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(CLOSE_TAG);
        registerReceiver(mCloseBroadCastReceiver, intentFilter);
	}
	
	@Override
    protected void onDestroy() {
        unregisterReceiver(mCloseBroadCastReceiver);
        // Zeroing the shared counter ends the running countdown after its current sleep and frees
        // the send button for the next instance.
        currntTime = 0;
        super.onDestroy();
    }
	
	public class CloseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        		// Finishes on any broadcast matching CLOSE_TAG.
        		NewEmailAcitivity.this.finish();
        }
    }

	private void nextStay() {
		Intent intent = new Intent(NewEmailAcitivity.this, NewPasswordActivity.class);
		intent.putExtra("userphone", account_et.getText().toString());
		startActivity(intent);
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
			// The typed code travels as the request object and becomes the "number" parameter.
			exeRequest(1, code_et.getText().toString(), interactive);
		}
	}
	
	/**
	 * Returns true only when both the address and the code are non-empty; the address is checked
	 * first, so at most one toast appears.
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
		} else if (!Tool.isEmail(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.new_email_wrong, 2000);
		}else {
			// Taps are ignored while the counter is above zero; the counter is static, so it
			// outlives an instance until onDestroy zeroes it.
			if (currntTime <= 0) {
				DialogUtils.startProgressDialog(this);
				send_code_btn.setClickable(false);
				updateSendMess();
				exeRequest(0, null, interactive);
			}
		}
	}
	
	/**
	 * Seconds left before another code may be requested; this field is separate from
	 * VerifyAccountActivity's counter.
	 */
	public static volatile int currntTime = 0;
	/** The thread counting down; one that a later send replaced stops after its current sleep. */
	private static volatile Thread timerThread;
	private void updateSendMess() {
		// Set before the thread starts; each tick is one second, so 60 reaches 0 after 60 ticks.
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
						// The handler reads the counter itself; the message carries no data.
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
	 * Bound to the thread that builds the activity, so it may update the button: above zero it
	 * shows the formatted remaining seconds and stays locked, and at zero the send text and
	 * clickability return.
	 */
	Handler myTimerSendHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (currntTime > 0) {
				send_code_btn.setText(StringFormat.stringToFormat(NewEmailAcitivity.this, R.string.register_time, String.valueOf(currntTime)));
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
			String reString = null;
			if (id == 0) {
				Map<String, String> params = new HashMap<String, String>();
				// The typed address goes in under "tel", with type "1".
				params.put("tel", account_et.getText().toString());
				params.put("type", "1");
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("sendNum"), params, null, "UTF-8");
				Log.i("myLog", "发送验证码：：："+reString);
			} else if (id == 1) {
				Map<String, String> params = new HashMap<String, String>();
				// The check sends the field's current text again, so the address must not change
				// between the send and the check.
				params.put("tel", account_et.getText().toString());
				params.put("number", object.toString());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("checkNum"), params, null, "UTF-8");
				Log.i("myLog", "验证验证码：：："+reString);
			} else if(id == 2){
				Map<String, String> params = new HashMap<String, String>();
				// Id 2 is started only from onPostExecute after a passed check, with a null
				// object; it reads the uid, "" if none was saved, and the field text.
				params.put("uid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id", ""));
				params.put("email", account_et.getText().toString());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("setEmail"), params, null, "UTF-8");
				Log.i("myLog", "设置新的邮箱：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object object, int id) {
			// An empty reply ends any chain and only dismisses the dialog.
			if (Tool.isEmpty(object)) {
				DialogUtils.DismissProgressDialog();
			} else {
				OneResult obResult = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(object.toString()).getAsJsonObject();
				obResult = gson.fromJson(obj, OneResult.class);
				// result 0: the server sends a message to show; result 1: the step went through
				if (obResult.getResult() == 0) {
					// A failed send zeroes the counter so the timer loop stops after its sleep,
					// and the button is unlocked for a retry.
					if (id == 0) {
						currntTime = 0;
						send_code_btn.setClickable(true);
						send_code_btn.setText(R.string.register_sendcode);
					}
					ToastCustom.showToast(NewEmailAcitivity.this, obResult.getContent(), 1900);
				} else if (obResult.getResult() == 1 && id != 0) {
					if(id == 1){
						// Chains into saving the address; the progress dialog from nextBtn stays
						// open through this second request.
						exeRequest(2, null, interactive);
					}else if(id == 2){
						ToastCustom.showToast(NewEmailAcitivity.this, obResult.getContent(), 1900);
						// The local copy is updated only after the server confirms the save.
						SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.email", account_et.getText().toString());
						// The verify screen closes along with this one.
						sendBroadcast(new Intent(VerifyAccountActivity.CLOSE_TAG));
						HttpUtil.setIntegral(1, NewEmailAcitivity.this);
						// Runs after the broadcast, so the verify screen and this one both close.
						finish();
					}
				}
				// keep the dialog only while the code check chains into setting the email
				if(id != 1 || obResult.getResult() != 1){
					// Trace: for id 1 with result 1 the dismiss is skipped and id 2's reply
					// dismisses the dialog; for id 1 with result 0, or any reply to id 0 or 2, the
					// dialog is dismissed here.
					DialogUtils.DismissProgressDialog();
				}
			}
		}

		@Override
		public void onCancelled(int arg0) {

		}
	};
}
