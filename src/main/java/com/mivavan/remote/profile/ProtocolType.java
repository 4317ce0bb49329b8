package com.mivavan.remote.profile;

import java.util.Locale;

public enum ProtocolType {
	FILE, OTHER, SMB, DROPBOX, FTP, FTPS, SFTP, HTTP, HTTPS, GOOGLEDATA, BOX, SKYDRIVE;

	/**
	 * The protocol of a path by its scheme: "googledata://..." gives GOOGLEDATA, a path that starts
	 * with "/" gives FILE, anything else OTHER.
	 */
	public static ProtocolType createProtocol(String path) {
		if (path == null) {
			return OTHER;
		}
		int pos = path.indexOf("://");
		if (pos == -1) {
			return path.startsWith("/") ? FILE : OTHER;
		}
		String scheme = path.substring(0, pos).toUpperCase(Locale.US);
		for (ProtocolType type : values()) {
			if (type.name().equals(scheme)) {
				return type;
			}
		}
		return OTHER;
	}
}
