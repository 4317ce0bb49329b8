/*
 * Reads the client ID and secret from string resources and locates the cache directory when the
 * application starts, then creates download temp files there; createCache depends on onCreate
 * having set CACHEDIR first.
 */
package com.mivavan.remote.googlecloud;

import com.mivavan.explorercore.CoreApplication;
import com.mivavan.explorercore.util.CacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class CloudApplication extends CoreApplication {
	public static String CLIENT_SECRET;
	public static String CLIENT_ID;
	private static File CACHEDIR;

	@Override
	public void onCreate() {
		super.onCreate();
		CACHEDIR = CacheUtils.getCacheDir(this);
		CLIENT_ID = getString(R.string.client_id);
		CLIENT_SECRET = getString(R.string.client_secret);
	}

	public static File createCache(String name) throws IOException {
		// A name "a" at millis 42 gives "cloud_download_a_42.tmp".
		File file = new File(CACHEDIR, String.format("cloud_download_%s_%d.tmp", name,
				Calendar.getInstance().getTimeInMillis()));
		// Deleting a same-named leftover lets createNewFile produce a fresh empty file.
		if (file.exists()) {
			file.delete();
		}
		file.createNewFile();
		return file;
	}

}
