/*
 * Sends the user's feedback text and contact details to the "Addopinion" media endpoint. The
 * top-right title button, labelled as send, runs checkIsNull and then starts request id 0 through
 * interactive. Its background step reads both fields, and its result step shows the server's
 * message and closes the screen on success.
 */
package com.fenrotia.video.ui.person;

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
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.Map;

public class AdviceFeedbackActivity extends BaseActivity {

	/**
	 * Feedback body and contact fields, found in init and read by doInBackground when the request
	 * runs.
	 */
	private EditText et_feedback_content, et_et_feedback_contact;
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int id) {
			DialogUtils.startProgressDialog(AdviceFeedbackActivity.this);
		}

		@Override
		public Object doInBackground(Object object, int id) {
			String reString = null;
			if (id == 0) {
				Map<String, String> parames = new HashMap<String, String>();
				parames.put("content", et_feedback_content.getText()
						.toString());
				// The contact may be empty, since only the content is checked before sending.
				parames.put("contact",
						et_et_feedback_contact.getText().toString());
				reString = RequestDataManagerNew.PostDataNews(
						RequestDataManagerNew.getMediaURL("Addopinion"),
						parames, null, "UTF-8");
				Log.i("myLog", "意见反馈：：：" + reString);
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
				// Code 0 shows the server's content as a 1900 ms toast and keeps the screen open
				// so the user can send again. Code 1 shows the message and closes the screen.
				if (oneResult.getResult() == 0) {
					ToastCustom.showToast(AdviceFeedbackActivity.this,
							oneResult.getContent(),
							1900);
				} else if (oneResult.getResult() == 1) {
					if (id == 0) {
						ToastCustom.showToast(AdviceFeedbackActivity.this,
								oneResult.getContent(),
								1900);
						finish();
					}
				}
				// Also runs after finish, so the dialog started in onPreExecute is closed for
				// every parsed reply.
				DialogUtils.DismissProgressDialog();
			}
		}

		@Override
		public void onCancelled(int id) {
			
		}
	};

	@Override
	protected int getCurrentLayoutID() {
		return R.layout.advice_feedback_activity;
	}

	@Override
	public void init() {
		setTitleString(getResources().getString(
				R.string.adivice_feedback_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		setTopRightButtonText(getResources().getString(
				R.string.adivice_feedback_send));
		et_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
		et_et_feedback_contact = (EditText) findViewById(R.id.et_et_feedback_contact);
	}

	/**
	 * Returns false and shows a hint toast when the content field has no characters, so
	 * whitespace-only text still counts as filled. The do-while(false) lets each check break out
	 * early.
	 */
	private boolean checkIsNull() {
		boolean isTrue = true;
		do {
			if (et_feedback_content.getText().length() == 0) {
				isTrue = false;
				ToastCustom.showToast(this,
						R.string.adivice_feedback_text_hint_not,
						1900);
				break;
			}
		} while (false);
		return isTrue;
	}

	@Override
	protected void LeftTopButtonClick() {
		finish();
	}

	@Override
	protected void RightTopButtonClick() {
		if (checkIsNull()) {
			exeRequest(0, null, interactive);
		}
	}

	@Override
	protected void onBackKeyDown() {
		finish();
	}
}
