/*
 * Collects a nickname and an optional cropped avatar during sign-up, then registers the account
 * and opens the main screen. The phone and password come in through intent extras in initData.
 * Tapping the avatar opens a chooser: the camera (request 12) or the album (request 11) leads to a
 * 250x250 crop (request 13), whose bitmap is saved under Constants.PHOTO_PATH and recorded in
 * imgUrl. The done button checks the nickname and calls exeRequest with type 0, which sends
 * userPhone, userPw, the nickname and imgUrl to the register endpoint through interactive. A
 * result code of 1 saves the returned user, closes the earlier sign-up screens and this one, and
 * starts MainActivity.
 */
package com.fenrotia.video.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ruijin.library.service.Interactive;
import com.ruijin.library.utils.JsonUtils;
import com.ruijin.library.utils.Tool;
import com.fenrotia.video.R;
import com.fenrotia.video.common.Constants;
import com.fenrotia.video.dialog.ChoosePhotoDialog;
import com.fenrotia.video.dialog.DialogUtils;
import com.fenrotia.video.jsonbean.LoginInfo;
import com.fenrotia.video.jsonbean.OneResult;
import com.fenrotia.video.service.GetUserInfo;
import com.fenrotia.video.service.RequestDataManagerNew;
import com.fenrotia.video.utils.FileUtils;
import com.fenrotia.video.utils.ImageTools;
import com.fenrotia.video.utils.SharedPreferencesUtil;
import com.fenrotia.video.utils.TextUtils;
import com.fenrotia.video.utils.ToastCustom;
import com.fenrotia.video.view.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 完善资料界面，注册时用的一个界面
 */

public class ImprovePersonInforActivity extends BaseActivity implements View.OnClickListener{
	private CircleImageView iv_userPic;//头像
	private EditText et_nickname;//昵称
	private Button bt_done;//下一步
	/**
	 * Taken from the "userphone" extra; it is sent to the server as "username".
	 */
	private String userPhone;
	private String userPw;
	/**
	 * Full path of the photo the camera is asked to write; set in TakePicture and read back when
	 * request 12 returns.
	 */
	private String imgDir = null;
	/**
	 * Stays "" until a crop succeeds; the register request sends it as the "photo" file entry.
	 */
	private String imgUrl = "";//截图之后的路径
	private static final int EDITMIN = 4;//昵称的最小字符长度
	private static final int EDITMAX = 15;//昵称的最大字符长度
	/**
	 * Passed to the crop intent together with a 1:1 aspect ratio, so the avatar is a 250x250
	 * square.
	 */
	private static final int outputX = 250;//截图的宽
	private static final int outputY = 250;//截图的高
	@Override
	protected int getCurrentLayoutID() {
		return R.layout.activity_improve_person_infor;
	}

	@Override
	public void init() {
		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		initListener();
		initData();
	}

	private void initView() {
		setTitleString(getResources().getString(R.string.improve_person_infor));
		setTopLeftButtonBackGround(R.drawable.left_arrow);
		hideTopRightButton();
		
		bt_done = (Button) findViewById(R.id.bt_done);
		iv_userPic = (CircleImageView) findViewById(R.id.iv_userPic);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
	}

	private void initListener() {
		bt_done.setOnClickListener(this);
		iv_userPic.setOnClickListener(this);
	}

	private void initData() {
		userPhone = getIntent().getStringExtra("userphone");
		userPw = getIntent().getStringExtra("userpw");
	}
	/**
	 * 登陆返回的数据
	 * @param obj
	 */
	private void updateLongin(JsonObject obj){

		// The register response carries the user records in its "querry" array; they are parsed
		// into LoginInfo and stored through GetUserInfo.
		List<LoginInfo> listtemp = JsonUtils.fromJson(obj.getAsJsonArray("querry").toString(), new TypeToken<List<LoginInfo>>(){});
		GetUserInfo.saveUserInfor(listtemp);
		
		closeActivity();
		//界面跳转
		Intent intent = new Intent(ImprovePersonInforActivity.this,MainActivity.class);
		startActivity(intent);
	}
	/**
	 * 关闭之前的两个界面
	 */
	private void closeActivity(){
		// One broadcast per CLOSE_TAG action, so that ChooseActivity and RegisterActivity can
		// close and MainActivity is left in their place.
		Intent intent = new Intent();
		intent.setAction(ChooseActivity.CLOSE_TAG);
		sendBroadcast(intent);
		
		Intent intent1 = new Intent();
		intent1.setAction(RegisterActivity.CLOSE_TAG);
		sendBroadcast(intent1);
		
		finish();
	}
	/**
	 * 保存个人信息
	 * @param mUserInfors
	 */
	private void saveUserInfor(List<LoginInfo> mUserInfors) {
		// Reads only the first record, so an empty list throws here; username and password come
		// from the intent extras, not from the server.
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.id", mUserInfors.get(0).getId());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.birth", mUserInfors.get(0).getBirth());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.sex", mUserInfors.get(0).getSex());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.username", userPhone);
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.status", mUserInfors.get(0).getStatus());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.nickname", mUserInfors.get(0).getNickname());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.createdate", mUserInfors.get(0).getCreatedate());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.enddate", mUserInfors.get(0).getEnddate());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.photo", mUserInfors.get(0).getPhoto());
		SharedPreferencesUtil.setPrefString("com.fenrotia.video.common.UserInfo.password", userPw);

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
		case R.id.iv_userPic://头像
			chooseHeadPic();
			break;
		case R.id.bt_done://完成
			clickDone();
			break;
		default:
			break;
		}
	}
	/**
	 * 完成
	 */
	private void clickDone(){
		// The progress dialog opens only after validation passes, and onPostExecute closes it.
		if(isNotNull()){
			DialogUtils.startProgressDialog(this);//显示进度条
			// Type 0 selects the register branch in doInBackground, where the nickname arrives as
			// the parameter.
			exeRequest(0, et_nickname.getText().toString(), interactive);
		}
	}
	/**
	 * 判断昵称是否合法
	 */
	private boolean isNotNull(){
		boolean isNext = false;
		// Length is counted with TextUtils.getCharacterNum, not String.length, and 4 to 15
		// inclusive is accepted; for example, a count of 3 shows the "too short" toast and 16
		// shows the "too long" toast.
		if(Tool.isEmpty(et_nickname.getText().toString())){//昵称
			ToastCustom.showToast(this,R.string.judge_nickname_not,1900);
		}else if(TextUtils.getCharacterNum(et_nickname.getText().toString()) < EDITMIN){//判断昵称的最小长度
			ToastCustom.showToast(this,R.string.judge_nickname_little,1900);
		}else if(TextUtils.getCharacterNum(et_nickname.getText().toString()) >EDITMAX){
			ToastCustom.showToast(this,R.string.judge_nickname_max,1900);
		}else{
			isNext= true;
		}
		return isNext;
	}
	/**
	 * 选择图片来源
	 */
	private void chooseHeadPic(){
		
		ChoosePhotoDialog mChoosePhotoDialog = new ChoosePhotoDialog(this, new ChoosePhotoDialog.CallBackListener() {
			@Override
			public void clickTackPhoto() {
				TakePicture();
			}
			@Override
			public void clickLocation() {
				PickPicture();
			}
		});
		mChoosePhotoDialog.show();
	}
	/**
	 * 从相册取图片
	 */
	private void PickPicture() {

		Intent pickAlbumIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickAlbumIntent.setType("image/*");
		startActivityForResult(pickAlbumIntent, 11);
	}
	/**
	 * 拍照
	 */
	public void TakePicture() { 
		try {
			// The name is the current time in milliseconds. The full path is kept in imgDir
			// because the camera result gives no path back once EXTRA_OUTPUT is set.
			String imgName = System.currentTimeMillis() + ".jpg";

			imgDir = Constants.PHOTO_PATH + imgName;

			// Creates the folder before the camera is asked to write into it.
			FileUtils.makeDirs(Constants.PHOTO_PATH);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Constants.PHOTO_PATH, imgName)));
			startActivityForResult(intent, 12);
		} catch (ActivityNotFoundException e) {
			ToastCustom.showToast(this,R.string.openCameraError,1900);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri PPicUri;
		Uri uriPic;
		Uri uriPicPath;
		String path;
		String photoName;
		Bitmap photoBitmap;
		// Cancelled results are ignored, so an earlier avatar in imgUrl is kept.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 12: // 有SD卡，拍照
				String sdState = Environment.getExternalStorageState();
				// The camera photo goes on to cropping only when external storage is mounted;
				// otherwise the result is dropped.
				if (sdState.equals(Environment.MEDIA_MOUNTED)) {
					uriPic = Uri.parse("file://" + imgDir);
					cropImageUri(uriPic,outputX,outputY,13);
				}
				break;

			case 11: // 从相册中取图片
				try {
					PPicUri = data.getData();
					Cursor cursor = getContentResolver().query(PPicUri, null,
							null, null, null);
					try {
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						path = cursor.getString(column_index);
					} finally {
						cursor.close();
					}
					uriPicPath = Uri.parse("file://" + path);
					cropImageUri(uriPicPath,outputX,outputY,13);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				break;

			case 13: // 头像剪切完后，保存图片并显示
				data.getData();
				data.getExtras().get("data");
				data.getParcelableExtra("data");

				photoName  = System.currentTimeMillis() + ".jpg";
				// Because return-data is true, the cropped bitmap arrives in the "data" extra. It
				// is written under a new timestamp name, and the preview then loads from that
				// saved file.
				photoBitmap = (Bitmap) data.getExtras().get("data");

				ImageTools.savePhotoToSDCard(Constants.PHOTO_PATH,photoName, photoBitmap);
				imgUrl = Constants.PHOTO_PATH + photoName;
				iv_userPic.setImageURI(Uri.parse(imgUrl));//显示图片


				break;
			}
		}
	}
	/**
	 * 
	 * @param uri
	 * @param outputX 宽
	 * @param outputY 高
	 * @param requestCode
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY,  
			int requestCode) {  
		// The same crop request serves both the camera and the album paths. It uses a 1:1 aspect
		// ratio, the given output size and return-data, and its result comes back under the
		// requestCode passed in, 13 here.
		Intent intent = new Intent("com.android.camera.action.CROP");  
		intent.setDataAndType(uri, "image/*");  
		intent.putExtra("crop", "true");  
		intent.putExtra("aspectX", 1);  
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", outputX);  
		intent.putExtra("outputY", outputY);  
		intent.putExtra("return-data", true);  
		startActivityForResult(intent, requestCode);  
	} 
	Interactive interactive = new Interactive() {

		@Override
		public void onPreExecute(int type) {
		}

		@Override
		public Object doInBackground(Object parameter, int type) {

			String result = null;
			// Only type 0 builds a request; any other type returns null.
			if (type == 0) {
				// 数据
				Map<String, String> data = new HashMap<String, String>();
				data.put("username", userPhone);
				data.put("password", userPw);
				data.put("nickname", parameter.toString());
				
				//文件
				Map<String, String> fileData = new HashMap<String, String>();
				fileData.put("photo", imgUrl);

				// 请求地址和参数
				String url = RequestDataManagerNew.getMemberURL("register");
				result = RequestDataManagerNew.PostDataNews(url, data,fileData,
						"UTF-8");
				
				Log.i("myLog", "注册：：："+result);
			}
			return result;
		}

		@Override
		public void onCancelled(int type) {
		}

		@Override
		public void onPostExecute(Object rets, int type) {
			// An empty response only closes the progress dialog and shows no message.
			if (Tool.isEmpty(rets)) {
				DialogUtils.DismissProgressDialog();
			} else {
				
				OneResult res = new OneResult();
				Gson g = new Gson();
				JsonParser jsonparser = new JsonParser();
				// The response is parsed once: OneResult supplies the result code and message, and
				// updateLongin reads the "querry" array from the same object.
				JsonObject jsonobj = jsonparser.parse(rets.toString()).getAsJsonObject();
				res = g.fromJson(jsonobj, OneResult.class);
				// A code of 0 shows the server's message, a code of 1 completes the login, and any
				// other code only closes the dialog.
				if (res.getResult() == 0) {
					ToastCustom.showToast(ImprovePersonInforActivity.this, res.getContent(),1900);
				}
				else if (res.getResult() == 1) {
					if (type == 0) {
						updateLongin(jsonobj);
					}
				}
				// Runs after either branch, so the dialog also closes when updateLongin has
				// already finished this activity.
				DialogUtils.DismissProgressDialog();
			}
		}

	};
}
