/*
 * Writes bitmaps and byte arrays into app cache files and reads input streams into byte arrays.
 * Callers that give no name get one built from the current time in milliseconds. Every named
 * writer resolves its directory through getCacheDir, deletes any file already there under that
 * name, creates it, then streams the content in. createEmptyCacheFile instead uses the directory
 * path from CoreApplication and a fixed name.
 */
package com.mivavan.explorercore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.mivavan.explorercore.CoreApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class CacheUtils {
	/**
	 * The name comes from the clock, so a time of 1234 ms gives "1234.tmp".
	 */
	public static File genCache(Context context, Bitmap bitmap) throws IOException {
		String name = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
		return genCache(context, bitmap, name);
	}

	public static File genCache(Context context, byte[] data) throws IOException {
		String name = String.format("%d.tmp", Calendar.getInstance().getTimeInMillis());
		return genCache(context, data, name);
	}

	/**
	 * An existing file with the same name is deleted and recreated, so its old content is
	 * replaced.
	 */
	public static File genCache(Context context, Bitmap bitmap, String name) throws IOException {
		File cachefile = new File(getCacheDir(context), name);
		if (cachefile.exists()) {
			cachefile.delete();
		}
		cachefile.createNewFile();
		FileOutputStream out = new FileOutputStream(cachefile);
		// PNG is lossless, so compress ignores the quality value 80.
		bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
		out.close();
		return cachefile;
	}

	public static File genCache(Context context, byte[] data, String name) throws IOException {
		File cacheFile = new File(getCacheDir(context), name);
		if (cacheFile.exists()) {
			cacheFile.delete();
		}
		cacheFile.createNewFile();
		FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
		fileOutputStream.write(data);
		fileOutputStream.flush();
		fileOutputStream.close();
		return cacheFile;
	}

	public static File getCacheDir(Context context) {
		File cacheDir = null;
		// getExternalCacheDir exists from API 8 (FROYO) and can return null when shared storage is
		// unavailable; on older versions the same Android/data/<package>/cache layout is built by
		// hand on external storage and created if missing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			cacheDir = context.getExternalCacheDir();
		} else {
			cacheDir = new File(Environment.getExternalStorageDirectory(), String.format("Android/data/%s/cache/",
					context.getPackageName()));
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}

		return cacheDir;
	}

	/**
	 * Produces an empty file named c_<millis>_<filename>, e.g. "c_1234_a.txt", for the caller to
	 * fill.
	 */
	public static File createNewCache(Context context, String filename) throws IOException {
		File cache = new File(getCacheDir(context), String.format("c_%d_%s", Calendar.getInstance().getTimeInMillis(),
				filename));
		if (cache.exists()) {
			cache.delete();
		}
		cache.createNewFile();
		return cache;
	}

	/**
	 * The name is always "temp", so each call discards the previous file; any failure, including
	 * one from CoreApplication, surfaces as an IOException carrying only the message.
	 */
	public static File createEmptyCacheFile() throws IOException {
		try {
			File cache = new File(CoreApplication.getCacheDirPath(), "temp");
			if (cache.exists()) {
				cache.delete();
			}
			cache.createNewFile();
			return cache;
		} catch (Exception e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Copies in 16 KiB chunks until read returns -1; the input stream is left open for the caller.
	 */
	public static byte[] toByteArray(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024 * 16]; 
		while (true) {
		    int len = in.read(buffer, 0, buffer.length);
		    if (len == -1) {
		        break;
		    }
		    out.write(buffer, 0, len);
		}
		out.flush();
		out.close();
		
		return out.toByteArray();
	}
	
	/**
	 * Unlike genCache, failure is reported by returning null instead of throwing; FileOutputStream
	 * truncates any existing file of the same name.
	 */
	public static File saveData(Context context, byte[] data) {
		File cacheFile = null;
		try {
			cacheFile = new File(getCacheDir(context), String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".cache");
			FileOutputStream out = new FileOutputStream(cacheFile);
			out.write(data);
			out.flush();
			out.close();
		}catch (Exception e) {
			cacheFile = null;
		}
		return cacheFile;
	}
}
