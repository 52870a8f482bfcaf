package com.fenrotia.video.application;

import android.app.Application;

import com.fenrotia.video.common.Constants;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

/**
 * The application: keeps the running instance, the WeChat API handle and the address of the APK
 * to download, and sets up the image loader, which keeps the pictures it loads in memory and in
 * Constants.CACHE_PATH (the cache that the settings screen measures and clears).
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
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.diskCache(new UnlimitedDiskCache(new File(Constants.CACHE_PATH)))
				.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
						.cacheInMemory(true).cacheOnDisk(true).build())
				.build());
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}
