package com.fenrotia.video.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;

/**
 * File helpers: folder size and its display, deleting, making folders and writing text files.
 */
public class FileUtils {

	/** Total size in bytes of the files under file (or of file itself). */
	public static long getFolderSize(File file) {
		long size = 0;
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		for (File f : files) {
			if (f.isDirectory()) {
				size += getFolderSize(f);
			} else {
				size += f.length();
			}
		}
		return size;
	}

	/** Formats a byte count for display, e.g. "512B", "3.25K", "1.50M", "2.00G". */
	public static String getFormatSize(double size) {
		double kb = size / 1024;
		if (kb < 1) {
			return (long) size + "B";
		}
		double mb = kb / 1024;
		if (mb < 1) {
			return round(kb) + "K";
		}
		double gb = mb / 1024;
		if (gb < 1) {
			return round(mb) + "M";
		}
		double tb = gb / 1024;
		if (tb < 1) {
			return round(gb) + "G";
		}
		return round(tb) + "T";
	}

	private static String round(double value) {
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/** Deletes file; a folder is deleted with everything in it. */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/** Makes the folder path (and its parents) when it does not exist yet. */
	public static void makeDirs(String path) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/** Writes message to the file fileName as UTF-8, replacing what was there. */
	public static void writeFileSdcard(String fileName, String message) {
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
			out.write(message);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
