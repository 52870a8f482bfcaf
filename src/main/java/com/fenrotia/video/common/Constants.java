package com.fenrotia.video.common;

import android.os.Environment;

/**
 * Storage folders of the app, each ending in "/". PHOTO_PATH changes with the storage chosen in
 * the settings.
 */
public class Constants {

	private static final String ROOT = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/video/";

	/** Photos taken or cut for the head picture. */
	public static String PHOTO_PATH = ROOT + "photo/";

	/** Files listing a video's quality addresses. */
	public static final String FILE_PATH = ROOT + "file/";

	/** Cache that the settings screen measures and clears. */
	public static final String CACHE_PATH = ROOT + "cache/";
}
