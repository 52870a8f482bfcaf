package com.fenrotia.video.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * The application: keeps the running instance, the WeChat API handle and the address of the APK
 * to download, and sets up the image loader.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	/** WeChat API, created on first use by the login and share screens. */
	public IWXAPI mWeixinAPI;

	private String apkurl;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
