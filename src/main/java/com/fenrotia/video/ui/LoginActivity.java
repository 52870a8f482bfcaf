/*
 * Signs a user in either with the account and password typed into two fields or through QQ, Weibo
 * or WeChat authorization. Clicks are routed by onClick. Password login and the QQ and Weibo paths
 * all call exeRequest with the shared interactive worker. In that worker, what 0 posts the
 * username and password and what 1 posts a provider id with the provider type. The reply is parsed
 * into OneResult: result 1 stores the user records and opens MainActivity, and result 0 opens
 * BindingActivity for third-party logins or shows the server text otherwise. The type field, set
 * by each provider click, is read by the request, by onActivityResult and by the binding screen.
 */
package com.fenrotia.video.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenrotia.video.R;
import com.fenrotia.video.application.MyApplication;
import com.fenrotia.video.common.ThirdLoginInfo;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.LoginInfo;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.GetUserInfo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
* <p>标    题: VboVideo</p>
* <p>说    明: 登录</p>
*
*/

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	/** 关闭本页面   */
	public static final String CLOSE_TAG="com.fenrotia.video.ui.LoginActivity.closetag";
	/** 用户登录账号 */
	private EditText account_et;
	/** 用户登录密码 */
	private EditText pwd_et;
	/** 登录        */
	private Button login_btn;
	/** 腾讯        */
	public static Tencent mTencent;
	/** 关闭本页面广播 */
	private CloseBroadCastReceiver mCloseBroadCastReceiver;
	/** 区分第三方登录类型（1：QQ，2：新浪） */
	private int type;
	/** 微信        */
	private ImageView iv_weiChat;
	/** qq		     */
	private ImageView iv_qq;
	/** 新浪        */
	private ImageView iv_weibo;
	/** 忘记密码    */
	private TextView tv_forget;
	/** 授权Token   */ 
	private Oauth2AccessToken mAccessToken;
	/** 授权认证     */
	private AuthInfo mAuthInfo;       
	/** SSO 授权   */
	private SsoHandler mSsoHandler;


	@Override
	protected int getCurrentLayoutID() {
		return R.layout.loginactivity;
	}

	/**
	 * Order matters: views must be found before listeners are attached to them, and initData
	 * registers the receiver that onDestroy later unregisters.
	 */
	@Override
	public void init() {
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Every later method reads these view fields without null checks, so this must run before any
	 * click can arrive.
	 */
	private void initView(){
		setTitleString(getResources().getString(R.string.login_title));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		account_et=(EditText)findViewById(R.id.account_et);
		pwd_et=(EditText)findViewById(R.id.pwd_et);
		login_btn=(Button)findViewById(R.id.login_btn);
		iv_weiChat=(ImageView)findViewById(R.id.iv_weiChat);
		iv_qq=(ImageView)findViewById(R.id.iv_qq);
		iv_weibo=(ImageView)findViewById(R.id.iv_weibo);
		tv_forget=(TextView)findViewById(R.id.tv_forget);
	}

	private void initListener(){
		login_btn.setOnClickListener(this);
		iv_weiChat.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_weibo.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
	}

	private void initData(){
		initBroadCast();
		initTencent();
		initWeibo();
	}

	/**
	 * mTencent is static, so it is created once per process and reused by later instances of this
	 * screen; clickQQ and initOpenidAndToken both rely on it being set here.
	 */
	private void initTencent(){
		if(mTencent==null){
			mTencent=Tencent.createInstance("YOUR_QQ_APP_ID",  
				this);
		}
	}

	private void initWeibo(){
	}
	
	/**
	 * Worker shared by every login path. The what code picks the request and reaches onPostExecute
	 * unchanged, so one callback can tell a password reply from a third-party reply.
	 */
	Interactive interactive = new Interactive() {
		
		
		// Kept from the last what 1 request so onPostExecute can hand the same id to
		// BindingActivity.
		private String openId;

		public void onPreExecute(int what) {
		}
		
		// Returns the raw response string for what 0 or 1 and null for any other code, which
		// onPostExecute treats as an empty result.
		public Object doInBackground(Object params, int what) {
			if(what==0){
				Map<String, String> map = new HashMap<String, String>();
				map.put("username", account_et.getText().toString());
				map.put("password", pwd_et.getText().toString());
				String reString=RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("login"), map,
						null, "UTF-8");
					Log.i("myLog", "登录：：："+reString);
		
				return reString;
			}else if(what==1){
				Map<String, String> map = new HashMap<String, String>();
				 openId=params.toString();
				map.put("openid", openId);
				// type indexes ThirdLoginInfo.mLoginType, so it is 1 for QQ or 2 for Weibo here,
				// and the array needs at least three entries.
				map.put("type", ThirdLoginInfo.mLoginType[type]);
				String reString=RequestDataManagerNew.PostDataNews(RequestDataManagerNew.getMemberURL("thirdLogin"), map,
						null, "UTF-8");
					Log.i("myLog", "是否已经绑定账号：：："+reString);
			return reString;
				
			}
		
			return null;
		}

		// An empty result only hides the progress dialog. Otherwise the text must be a JSON object
		// whose result field selects the branch.
		public void onPostExecute(Object result, int what) {
			if(Tool.isEmpty(result)){
				DialogUtils.DismissProgressDialog();
			}else{
				OneResult res = new OneResult();
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(result.toString()).getAsJsonObject();
				res = gson.fromJson(obj, OneResult.class);
				
				// For example, a what 1 reply with result 0 opens BindingActivity carrying type
				// and openId, while a what 0 reply with result 0 shows the server's content for
				// 1900 ms.
				if(res.getResult()==0){
					if(what==1){
					
						Intent intent=new Intent();
						intent.setClass(LoginActivity.this,com.fenrotia.video.ui.BindingActivity.class);
						intent.putExtra(BindingActivity.TITLE_STATE, type);
						intent.putExtra(BindingActivity.OPEN_ID, openId);						
						startActivity(intent);
					
					}else{
					
						ToastCustom.showToast(LoginActivity.this, res.getContent(), 1900);
					}

				}else if(res.getResult()==1){
					// Both paths store the user the same way, because updateLongin reads the
					// "querry" array from the same parsed object.
					if(what==0){
						updateLongin(obj);
					}else if(what==1){
					
						updateLongin(obj);
					}
				
					}
					
					// Runs for every parsed reply, including result codes other than 0 and 1, so
					// the dialog started in clickLogin never stays up.
					DialogUtils.DismissProgressDialog();
				}
			

			}

		
		public void onCancelled(int what) {
			
		}
	};
	
	/**
	 * Turns the "querry" array into LoginInfo records and saves them through GetUserInfo. It then
	 * broadcasts ChooseActivity's close action so that screen can finish, opens MainActivity and
	 * finishes this screen.
	 */
	private void updateLongin(JsonObject obj){
		List<LoginInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry")
				.toString(), new TypeToken<List<LoginInfo>>() {
		});
		GetUserInfo.saveUserInfor(listtemp);

		Intent intent1 = new Intent();
		intent1.setAction(ChooseActivity.CLOSE_TAG);
		sendBroadcast(intent1);
		Intent intent3 = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent3);
		closeActivity();
	}
	
	private void closeActivity(){
		this.finish();
	}
	
	/**
	 * @Title: saveUserInfor 
	 * @Description: 保存用户信息
	 * @param @param mUserInfors
	 * @return void 
	 * @throws
	 */
	private void saveUserInfor(List<LoginInfo> mUserInfors){
		// Only the first record is used; the username and password come from the input fields, not
		// from the reply.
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

	/**
	 * Dispatches on view id; only the five views given listeners in initListener can reach it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_forget:
			clickForget();
			break;
		case R.id.login_btn:
			clickLogin();
			break;
		case R.id.iv_weiChat:
			clickWeiChat();
			break;
		case R.id.iv_qq:
			clickQQ();
			break;
		case R.id.iv_weibo:
			clickWeibo();
			break;
		default:
			break;
		}
	}

	private void clickForget(){
		Intent intent=new Intent();
		intent.setClass(this,ForgetPasswordActivity.class);
		startActivity(intent);
	}

	/**
	 * The WeChat API object lives on the application singleton and is created on the first click
	 * only. If WeChat is not installed, a toast is shown and nothing is sent. Otherwise the app is
	 * registered and an auth request is sent with the userinfo scope and a fixed state string.
	 */
	private void clickWeiChat(){
		if (MyApplication.getInstance().mWeixinAPI == null) {
			MyApplication.getInstance().mWeixinAPI=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		}
		if (!MyApplication.getInstance().mWeixinAPI.isWXAppInstalled()) {
			Toast.makeText(getApplicationContext(),"没有安装微信", Toast.LENGTH_LONG).show();
			return;
		} else {
			MyApplication.getInstance().mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_video";
			MyApplication.getInstance().mWeixinAPI.sendReq(req);
		}
		
	}

	private void clickQQ(){
		// Must be set before login starts, so onActivityResult passes the returned result to the
		// Tencent SDK.
		type=1; 
		 mTencent.login(this,"all",  
				 loginListener);
	}
	/**
	 * Receives the QQ authorization result after BaseUiListener has rejected null or empty
	 * responses, then extracts the token and openid.
	 */
	IUiListener loginListener = new BaseUiListener() {  
	    @Override  
	    protected void doComplete(JSONObject values) {  
	    	Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
	    	initOpenidAndToken(values);
	    }  

	};
	
	/**
	 * access_token, expires_in and openid must all be non-empty before the token is stored on the
	 * shared Tencent instance and the openid is sent as a what 1 request. A missing key throws a
	 * JSONException, which is caught, so no request is made.
	 */
	public void initOpenidAndToken(JSONObject jsonObject) {
	    try {
	        String token = jsonObject.getString("access_token");
	        String expires = jsonObject.getString("expires_in");
	        String openId = jsonObject.getString("openid");
	        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
	                && !TextUtils.isEmpty(openId)){
	            mTencent.setAccessToken(token, expires);
	            mTencent.setOpenId(openId);
	            exeRequest(1, openId, interactive);
	        }
	     
	    } catch(Exception e) {
	    }
	}
	
	/**
	 * Shows a toast and stops for a null response or a JSON object with no keys; only a non-empty
	 * object reaches doComplete. Errors and cancellation are ignored.
	 */
	private class BaseUiListener implements IUiListener {  
		   
	    @Override  
	    public void onComplete(Object response) {  
	    	if (null == response) {  
	    		ToastCustom.showToast(LoginActivity.this,"返回为空", 1900);  
	            return;  
	        }  
	        JSONObject jsonResponse = (JSONObject) response;  
	        if (null != jsonResponse && jsonResponse.length() == 0) {  
	        	ToastCustom.showToast(LoginActivity.this,"返回为空", 1900);  
	            return;  
	        }  
	        doComplete((JSONObject) response);  
	    }  
	      
	    protected void doComplete(JSONObject values) {  
	         
	    }  
	      
	    @Override  
	    public void onError(UiError e) {  
	       
	    }  
	  
	    @Override  
	    public void onCancel() {  
	         
	    }  
	}  
	
	 /**
	  * Routes the result by the provider chosen last: 1 goes to the Tencent SDK and 2 to the Weibo
	  * SSO handler. With type still 0, the result is dropped.
	  */
	 @Override   
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        switch (type) { 
			case 1:
		        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
				break;
			case 2:
				  if (mSsoHandler != null) {  
			            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);  
			        }  
				break;
	
			default:
				break;
			}
	    }

	 /**
	  * Builds a new AuthInfo and SsoHandler on each click. The handler is kept in a field because
	  * onActivityResult must pass it the returned data to finish authorization.
	  */
	 private void clickWeibo(){
		 type=2; 
		 mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://login.example",
				 "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
	        mSsoHandler = new SsoHandler(this, mAuthInfo);
	        mSsoHandler.authorize(new AuthListener());
	 }
	/**
	 * On a valid session, the Weibo uid is sent as the openid of a what 1 request and a success
	 * toast is shown. Otherwise the failure toast includes the returned code when there is one.
	 */
	class AuthListener implements WeiboAuthListener {
		
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            mAccessToken.getPhoneNum();
            // 判断 Token 是否有效   
            if (mAccessToken.isSessionValid()) {
            	exeRequest(1, mAccessToken.getUid(), interactive);
                Toast.makeText(LoginActivity.this, 
                        R.string.weibosdk_demo_toast_auth_success,Toast.LENGTH_SHORT).show();
            
            } else {
                String code = values.getString("code");
                String message = getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Cancellation and SDK exceptions only show a toast; no request is made and type keeps its
         * value.
         */
        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, 
            		R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
        }

		@Override
		public void onWeiboException(WeiboException e) {
			  Toast.makeText(LoginActivity.this, 
		                "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}

    }
	/** 登录        */
	private void clickLogin(){
		// The progress dialog opens only after both fields pass the check and is dismissed in
		// onPostExecute.
		if(isNotNull()){
			DialogUtils.startProgressDialog(this);
			exeRequest(0, null, interactive);
		}
	}
	/**
	 * @Title: isNotNull 
	 * @Description: 登录判空 
	 * @param @return
	 * @return boolean 
	 * @throws
	 */
	private boolean isNotNull(){
		// The account is checked before the password, so at most one toast is shown, and true is
		// returned only when both fields are non-empty.
		boolean judge=false;
		if(Tool.isEmpty(account_et.getText().toString())){
			ToastCustom.showToast(this, R.string.judge_account_not, 1900);
		}else if(Tool.isEmpty(pwd_et.getText().toString())){
			ToastCustom.showToast(this, R.string.judge_password_not, 1900);
		}else{
			judge=true;
		}
		return judge;
	}
	/**
	 * @Title: initBroadCast 
	 * @Description: 注册关闭本页面的广播
	 * @param 
	 * @return void 
	 * @throws
	 */
	private void initBroadCast(){
		// Registered while the screen initializes so any screen can close this one by broadcasting
		// CLOSE_TAG. It must stay paired with the unregister in onDestroy.
		mCloseBroadCastReceiver=new CloseBroadCastReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(CLOSE_TAG);
		registerReceiver(mCloseBroadCastReceiver, mIntentFilter);
	}
	/**
	 * @Title: CloseBroadCastReceiver 
	 * @Description: 关闭本页面类
	 * @return 
	 * @throws
	 */
	public class CloseBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Finishes the enclosing activity whatever the intent carries, since the filter admits
			// only CLOSE_TAG.
			LoginActivity.this.finish();
		}
		
	} 
	/**
	 * 释放广播
	 */
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, which matches the single registration made in
		// initBroadCast.
		unregisterReceiver(mCloseBroadCastReceiver);
		super.onDestroy();
	}
}
