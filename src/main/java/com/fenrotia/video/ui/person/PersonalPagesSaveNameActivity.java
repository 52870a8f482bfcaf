/*
 * Lets the user edit and save their display name. init fills the field from the stored username,
 * puts the cursor at the end and opens the keyboard 200 ms later. The save button validates the
 * text, shows a progress dialog and runs request id 0 through the Interactive below. Its
 * background step posts the user id and the text to "setTruename" and its result step parses a
 * OneResult. Result 1 stores the new name, calls HttpUtil.setIntegral(5, ...) and closes the
 * screen; result 0 shows the server's content as a toast.
 */
package com.fenrotia.video.ui.person;

import android.os.Handler;
import android.util.Log;
import android.widget.EditText;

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
import com.fenrotia.video.utils.HttpUtil;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.TextUtils;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人设置：设置个人昵称页面
 * 
 */
public class PersonalPagesSaveNameActivity extends BaseActivity{
	
	private EditText account_et;
	
	/**
	 * Inclusive bounds on the count returned by TextUtils.getCharacterNum: a count of 4 through 15
	 * passes, while 3 or 16 is rejected with its own toast.
	 */
	private static final int EDITMIN = 4;
	private static final int EDITMAX = 15;
	
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.personal_pages_save_activity;
	}

	@Override
	public void init() {
		setTitleString(getResources().getString(R.string.personal_pages_save_name_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		setTopRightButtonText(getResources().getString(R.string.text_save));
		account_et = (EditText) findViewById(R.id.account_et);
		account_et.setHint(R.string.personal_pages_save_name_hint);
		// Falls back to "" when no username is stored, so the field starts empty.
		account_et.setText(SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.username", ""));
		account_et.setSelection(account_et.length());
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				showSoftKeyboard();
			}
		}, 200);
		
	}
	
	@Override
	protected void LeftTopButtonClick() {
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void RightTopButtonClick() {//点击保存
		// The progress dialog is shown only after validation passes, and every path through
		// onPostExecute dismisses it.
		if(isNotNull()){
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}
	}
	
	/**
	 * 
	 * 判断昵称是否为空及长度是否合法
	 */
	private boolean isNotNull(){
		// Checks run in order (empty, too short, too long) and stop at the first failure, so an
		// empty field shows only the "not" message; each failure returns false.
		if (Tool.isEmpty(account_et.getText().toString())) {
			ToastCustom.showToast(this, R.string.judge_nickname_not, 1900);
		} else if(TextUtils.getCharacterNum(account_et.getText().toString())<EDITMIN) {
			ToastCustom.showToast(this, R.string.judge_nickname_little, 1900);
		} else if(TextUtils.getCharacterNum(account_et.getText().toString())>EDITMAX){
			ToastCustom.showToast(this, R.string.judge_nickname_max, 1900);
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	protected void onBackKeyDown() {
		finish();
	}
	
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
		}

		@Override
		public Object doInBackground(Object arg0, int id) {
			String reString = null;
			// Only id 0 builds a request; any other id returns null, which onPostExecute handles
			// as an empty reply.
			if (id==0) {
				Map<String, String> params=new HashMap<String, String>();
		        params.put("uid", SharedPreferencesUtil.getPrefString("com.fenrotia.video.common.UserInfo.id",""));
		        params.put("truename",account_et.getText().toString());
				reString = RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("setTruename"),params,null,"UTF-8");
				Log.i("myLog", "设置姓名：：："+reString);
			}
			return reString;
		}

		@Override
		public void onPostExecute(Object result, int id) {
			// A null or empty reply only closes the dialog and leaves the screen open with the
			// text intact.
			if (Tool.isEmpty(result)) {
				DialogUtils.DismissProgressDialog();
				return;
			} else {
				OneResult mOneResult = new OneResult();
				Gson gson = new Gson();
				JsonParser jsonParser = new JsonParser();
				JsonObject obj = jsonParser.parse(result.toString()).getAsJsonObject();
				mOneResult = gson.fromJson(obj, OneResult.class);
				
				if (mOneResult.getResult()==0) {
					ToastCustom.showToast(PersonalPagesSaveNameActivity.this, mOneResult.getContent(), 1900);
				} else if(mOneResult.getResult()==1){
					if (id==0) {
						// The name is written to preferences only after the server confirms, so
						// the next open prefills the saved value.
						SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.username",account_et.getText().toString());
						DialogUtils.DismissProgressDialog();
						HttpUtil.setIntegral(5, PersonalPagesSaveNameActivity.this);
						finish();
					}
				} 
				// Also reached for result 0 and for any other result code, so the dialog closes
				// whatever the server answered.
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {
		}
	};
}
