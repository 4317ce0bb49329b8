package com.mivavan.explorercore;

import android.app.Application;

import com.mivavan.explorercore.util.CacheUtils;

/**
 * Base application of the explorer core; keeps the cache folder for code that has no context.
 */
public class CoreApplication extends Application {
	private static String sCacheDirPath;

	@Override
	public void onCreate() {
		super.onCreate();
		sCacheDirPath = CacheUtils.getCacheDir(this).getPath();
	}

	public static String getCacheDirPath() {
		return sCacheDirPath;
	}
}
