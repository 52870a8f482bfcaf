/*
 * Presents share targets in a dimmed, full-width dialog and sends a fixed app link to WeChat or QQ
 * zone through the Tencent SDKs. onClick routes the two WeChat views to shareToWeixin with a scene
 * flag and sends the QQ view to shareToQq. The close icon cancels, while the share branches leave
 * the dialog open. QQ results come back through BaseUiListener, which reports each outcome as a
 * toast.
 */
package com.fenrotia.video.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenrotia.video.R;
import com.fenrotia.video.application.MyApplication;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.utils.WeiChatUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShareDialog extends AlertDialog implements View.OnClickListener{
	private TextView tv_weixin,tv_weibo,tv_friend,tv_qq;
	/**
	 * shareToQq casts this to Activity, so the QQ path needs an Activity context.
	 */
	private Context mContext;
	/**
	 * Holds the QQ SDK instance from the latest shareToQq call; closeqq clears it.
	 */
	private Tencent mTencent;
	private ImageView iv_close;
	public ShareDialog(Context context, String title) {
		super(context);
		this.mContext = context;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBlurEffect();
		init();
	}
	private void init() {
		setContentView(R.layout.dialog_share);
		tv_weixin = (TextView) findViewById(R.id.tv_weixin);
		tv_weibo = (TextView) findViewById(R.id.tv_weibo);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_weixin.setOnClickListener(this);
		tv_weibo.setOnClickListener(this);
		tv_friend.setOnClickListener(this);
		tv_qq.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}
	/**
	 * 给窗口背景设置变暗效果
	 */
	protected void setBlurEffect() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 1f;
		lp.dimAmount = 0.8f;
		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_weixin:
			shareToWeixin(true);
			break;
		case R.id.tv_friend:
			shareToWeixin(false);
			break;
		case R.id.tv_qq:
			shareToQq();
			break;
		case R.id.iv_close:
			cancel();
			break;
		default:
			break;
		}
	}
	/**
	 * 分享weixin
	 */
	private void shareToWeixin(boolean toChatSession) {
		// Set on every attempt before the install check, so it is true even when no message is
		// sent.
		SharedPreferencesUtil.setPrefBoolean("com.fenrotia.video.common.WeiChatBack", true);
		// The API object lives on the application singleton, so it is created on the first share
		// and reused by later ones.
		if(MyApplication.getInstance().mWeixinAPI==null){
			MyApplication.getInstance().mWeixinAPI = WXAPIFactory.createWXAPI(mContext,
					"YOUR_WEIXIN_APP_ID", true);
		}
		if(!MyApplication.getInstance().mWeixinAPI.isWXAppInstalled()){
			Toast.makeText(mContext, "没有安装微信", Toast.LENGTH_LONG).show();
		}else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://download.example/appdownload";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "V播点播";
			msg.description = "V播点播";
			// The launcher icon is decoded and converted to bytes to serve as the message
			// thumbnail.
			Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
			msg.thumbData = WeiChatUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// Tags the request with "webpage" followed by the current time in milliseconds, so
			// successive requests carry different tags unless they are sent in the same
			// millisecond.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true, from tv_weixin, sends to a chat session; false, from tv_friend, posts to the
			// timeline.
			req.scene =  toChatSession?SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
			MyApplication.getInstance().mWeixinAPI.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// A null type yields just the millisecond count; otherwise the count is appended to the
		// type.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享qq
	 */
	private void shareToQq() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "V播点播");
		params.putString("summary", "V播点播");
		params.putString("targetUrl", "http://download.example/appdownload");
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add("http://media-cdn.tripadvisor.com/media/photo-s/01/3e/05/40/the-sandbar-that-links.jpg");
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		// A new SDK instance is created on every share and replaces any earlier one held in
		// mTencent.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext);
		// The listener reports success, error or cancellation as toasts shown for 1900 ms.
		mTencent.shareToQzone((Activity)mContext, params, new BaseUiListener());
	}
	
	/**
	 * 将qq关闭掉
	 */
	public void closeqq(){
		// Only drops the reference; no SDK method is called.
		if(mTencent!=null){
			mTencent = null;
		}
	}

	/**
	 * qq回调
	 */
	private class BaseUiListener implements IUiListener {
		public void onComplete(Object response) {
			// Assumes the response is a JSONObject; any other type throws ClassCastException here.
			doComplete((JSONObject)response);
		}
		protected void doComplete(JSONObject values) {
			ToastCustom.showToast(mContext, "分享成功", 1900);
		}
		@Override
		public void onError(UiError e) {
			// Without an error detail a fixed message is shown; otherwise the SDK's detail text is
			// shown.
			if(e.errorDetail == null){
				ToastCustom.showToast(mContext, "没有qq", 1900);
			}else{
				ToastCustom.showToast(mContext, e.errorDetail, 1900);
			}
		}
		@Override
		public void onCancel() {
			ToastCustom.showToast(mContext, "取消分享", 1900);
		}
	}

	private class ExecuteAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

	}
}
