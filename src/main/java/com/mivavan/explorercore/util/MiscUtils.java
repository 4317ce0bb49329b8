package com.mivavan.explorercore.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

public class MiscUtils {

	/**
	 * MIME type from the path's extension; any type when the extension is unknown.
	 */
	public static String getMimeType(String path) {
		String extension = PathHelper.getExtension(path).toLowerCase(Locale.US);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		return type == null ? "*/*" : type;
	}
}
