package com.mivavan.remote.googlecloud.util;

import android.text.TextUtils;

import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.remote.googlecloud.googledocs.GoogleDataEntryImpl;

import java.net.MalformedURLException;

/**
 * A googledata path: googledata://{encoded email}:{token}@{encoded email}/{title}?id={resource id}/...
 * The query is not split off, since every segment carries its own "?id=".
 */
public class GGDocPathHelper extends PathHelper {

	public GGDocPathHelper(String path) {
		super(path, false);
	}

	/**
	 * The URL-encoded email before the token.
	 */
	public String getUserName() {
		String authenInfo = getAuthenInfo();
		if (TextUtils.isEmpty(authenInfo)) {
			return null;
		}
		int pos = authenInfo.indexOf(':');
		return pos == -1 ? authenInfo : authenInfo.substring(0, pos);
	}

	public String getGoogleId() throws MalformedURLException {
		return GoogleDataEntryImpl.getResourceId(getPath());
	}

	/**
	 * The path less its last segment, with a trailing "/"; null for an account's root.
	 */
	public static String getParentPath(String path) {
		String url = isDirectoryPath(path) ? path.substring(0, path.length() - 1) : path;
		url = url.substring(0, url.lastIndexOf(SEPARATE)) + SEPARATE;
		return url.endsWith("://") ? null : url;
	}
}
