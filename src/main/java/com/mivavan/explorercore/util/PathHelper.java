package com.mivavan.explorercore.util;

import android.text.TextUtils;

import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class PathHelper {
	public static final String SEPARATE = "/";
	
	/**
	 * Set by parse; mAuthenInfo is null when the path carries no credentials, and mQuery stays
	 * null unless query parsing was requested and a '?' is present.
	 */
	private String mScheme;
	private String mAuthenInfo;
	private String mHost;
	private String mPath;
	private String mQuery;

	public PathHelper(String path, boolean parseQuery) {
		parse(path, parseQuery);
	}

	private void parse(String path, boolean parseQuery) {
		LineParser parser = new LineParser(path);
		mScheme = parser.next("://", true);
		// Auth info is looked for only when an '@' comes before the first '/' of the path.
		int at = path.indexOf('@');
		if (at != -1 && path.lastIndexOf('/', at) < mScheme.length() + 3) {
			mAuthenInfo = parser.next('@', true);
		} else {
			mAuthenInfo = null;
		}
		mHost = parser.next('/');

		if (parseQuery && path.indexOf('?') != -1) {
			mPath = parser.next('?');
			mQuery = parser.nextToEnd();
		} else {
			mPath = parser.nextToEnd();
		}
	}

	public String getScheme() {
		return mScheme;
	}

	public String getAuthenInfo() {
		return mAuthenInfo;
	}

	public String getHost() {
		return mHost;
	}

	public String getPath() {
		return mPath;
	}

	public String getQuery() {
		return mQuery;
	}
	
	/**
	 * Takes the text after the first ':' of the auth info, up to any next ':'; "u:p" gives "p",
	 * while "u" or "u:" gives null.
	 */
	public String getPassword(){
		String p = null;
		if(!TextUtils.isEmpty(mAuthenInfo) && mAuthenInfo.indexOf(':') != -1 ){
			String[] parts = mAuthenInfo.split(":");
			if (parts.length > 1) {
				p = parts[1];
			}
		}
		return p;
	}

	/**
	 * The path must be non-empty, since its first character is checked; a missing leading '/' is
	 * added, so "a/b" becomes "/a/b".
	 */
	public String setPath(String path) {
		mPath = SEPARATE.charAt(0) != path.charAt(0) ? SEPARATE + path : path;
		return toString();
	}
	
	/**
	 * Uses the same layout as toString but with the given path, and leaves mPath unchanged.
	 */
	public String peekPath(String path){
		path = SEPARATE.charAt(0) != path.charAt(0) ? SEPARATE + path : path;
		StringBuilder builder = new StringBuilder();
		builder.append(mScheme).append("://");
		if(!TextUtils.isEmpty(mAuthenInfo))
			builder.append(mAuthenInfo).append('@');
		builder.append(mHost).append(path);
		if(!TextUtils.isEmpty(mQuery))
			builder.append(mQuery);
		return builder.toString();
	}

	public String replaceExtension(String extension) {
		// Cuts at the last dot of the file name, so "/a.tar.gz" with "zip" becomes "/a.tar.zip", and
		// "/d.v/f" becomes "/d.v/f.zip".
		int pos = mPath.lastIndexOf('.');
		if (pos > mPath.lastIndexOf('/')) {
			mPath = mPath.substring(0, pos);
		}
		mPath = mPath + '.' + extension;
		return toString();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(mScheme).append("://");
		if (!TextUtils.isEmpty(mAuthenInfo))
			builder.append(mAuthenInfo).append('@');
		builder.append(mHost).append(mPath);
		if (!TextUtils.isEmpty(mQuery))
			builder.append(mQuery);
		return builder.toString();
	}

	/**
	 * url1 must be non-empty; "a/" and "a" each join "b" as "a/b".
	 */
	public static String union(String url1, String url2) {
		if (url1.charAt(url1.length() - 1) == SEPARATE.charAt(0)) {
			return url1 + url2;
		}
		return url1 + SEPARATE + url2;
	}

	public static String getQuery(String url) {
		int pos = url.indexOf('?');
		if (pos != -1) {
			return url.substring(pos);
		}
		return null;
	}

	/**
	 * Cuts at the last dot, so "file.tar.gz" becomes "file.tar"; a name without a dot is returned
	 * unchanged.
	 */
	public static String removeExtension(String filename) {
		int pos = filename.lastIndexOf('.');
		return pos != -1 ? filename.substring(0, pos) : filename;
	}

	/**
	 * A dot at index 0 alone, as in ".nomedia", gives no extension; "a.jpg" gives "jpg".
	 */
	public static String getExtension(String path) {
		if (TextUtils.isEmpty(path)) {
            return "";
        }
		 int dotPos = path.lastIndexOf(".");
		 if (dotPos != -1) {
			 if (dotPos == 0) {
				 return "";
			 }
			 return path.substring(dotPos + 1);
		 }
		return "";
	}

	public static String getDisplayPath(String path) {
		if (TextUtils.isEmpty(path)) {
			return "";
		} 
		// SMB and Dropbox paths only lose their credentials; URL-style protocols also lose the
		// query and are percent-decoded; cloud-drive paths are rebuilt segment by segment.
		ProtocolType protocol = ProtocolType.createProtocol(path);
		switch (protocol) {
		case SMB:
			path = removeAuthenInfo(path);
			break;
		case DROPBOX:
			path = removeAuthenInfo(path);
			break;
		case FTP:
		case FTPS:
		case SFTP:
		case HTTP:
		case HTTPS:
			path = URLDecoder.decode(removeAuthenInfoAndQuery(path));
			break;
		case GOOGLEDATA:
		case BOX:
		case SKYDRIVE:
			PathHelper helper = new PathHelper(path, false);
			String p = helper.getPath();
			if (!TextUtils.isEmpty(p)) {
				String[] temps = p.split(SEPARATE);
				StringBuilder builder = new StringBuilder();
				for (String temp : temps) {
					if (!TextUtils.isEmpty(temp))
						builder.append(SEPARATE).append(URLDecoder.decode(temp.split("\\?")[0]));
				}
				p = builder.toString();
			}
			// The host is decoded too; execution then falls into default, which only breaks.
			path = helper.getScheme() + "://" + URLDecoder.decode(helper.getHost()) + p;

		default:
			break;
		}
		return path;
	}

	private static String removeAuthenInfoAndQuery(String path) {
		int pos = path.indexOf('@');
		int sp = path.indexOf("://");
		sp = sp + 3;
		// Credentials are cut only when '@' lies after "://" and before the first '/' of the path,
		// the same test removeAuthenInfo uses.
		if (pos != -1 && sp != -1 && sp <= pos && path.lastIndexOf('/', pos) < sp) {
			String str = path.substring(0, sp);
			str = str + path.substring(pos + 1, path.length());
			path = str;
		}

		pos = path.indexOf('?');
		if (pos > 0) {
			path = path.substring(0, pos);
		}
		return path;
	}

	public static String getDisplayName(String path) {
		return getFilename(getDisplayPath(path));
	}

	public static String getPath(String urlString) throws MalformedURLException {
		return new URL(urlString).getPath();
	}

	public static String getFilename(String url) {
		int pos = url.indexOf('?');
		if (pos > 0) {
			url = url.substring(0, pos);
		}
		if (url.endsWith(SEPARATE)) {
			url = url.substring(0, url.length() - 1);
		}
		return url.substring(url.lastIndexOf(SEPARATE) + 1);
	}

	public static String getParentPath(String _url) throws MalformedURLException {
		String url = _url;
		ProtocolType protocol = ProtocolType.createProtocol(url);
		if (protocol == ProtocolType.BOX || protocol == ProtocolType.GOOGLEDATA || protocol == ProtocolType.SKYDRIVE) {
			if (isDirectoryPath(url)) {
				url = url.substring(0, url.length() - 1);
			}
			int pos = url.lastIndexOf(SEPARATE);
			url = url.substring(0, pos) + SEPARATE;
			if (isInvalid(url)) {
				url =  null;
			}
		} else {
			String query = null;
			int pos = url.indexOf('?');
			if (pos > 0) {
				query = url.substring(pos);
				// also drops the character right before '?'
				url = url.substring(0, pos - 1);
			}
			// Tests the original _url, so a trailing '/' is stripped only when the whole input
			// ends with one, not when it sits before a query.
			if (isDirectoryPath(_url)) {
				url = url.substring(0, url.length() - 1);
			}
			pos = url.lastIndexOf(SEPARATE);
			url = url.substring(0, pos) + SEPARATE;
			if (isInvalid(url)) {
				url = null;
			} else if (query != null) {
				url += query;
			}
		}

		return url;
	}

	public static boolean isDirectoryPath(String url) {
		return url.endsWith(SEPARATE);
	}

	public static boolean isInvalid(String url) throws MalformedURLException {
		
		// The URL constructor throws MalformedURLException for strings it cannot parse, and
		// callers receive it.
		return TextUtils.isEmpty(new URL(url).getAuthority());
	}

	public static String removeAuthenInfo(String path) {
		int pos = path.indexOf('@');
		int sp = path.indexOf("://");
		sp += 3;
		if (pos != -1 && sp != -1 && sp <= pos && path.lastIndexOf('/', pos) < sp) {
			String str = path.substring(0, sp);
			str = str + path.substring(pos + 1, path.length());
			path = str;
		}

		return path;
	}

	/**
	 * Unlike the instance getPassword, reads credentials through java.net.URL, which throws for
	 * malformed URLs or protocols it has no handler for.
	 */
	public static String getPassword(String url) throws IOException {
		String userInfo = new URL(url).getUserInfo();
		if (userInfo == null) {
			return null;
		}
		String[] userInfos = userInfo.split(":");
		String password = null;
		if (userInfos.length > 1) {
			password = userInfos[1];
		}

		return password;
	}
}
