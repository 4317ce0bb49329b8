package com.mivavan.explorercore.util;

/**
 * Reads a line token by token. A token ends before its delimiter; when the delimiter is missing
 * the token runs to the end of the line.
 */
public class LineParser {
	private final String mLine;
	private int mPos;

	public LineParser(String line) {
		mLine = line;
	}

	/**
	 * @param skip true to step over the delimiter, false to leave it at the start of the next
	 *            token
	 */
	public String next(String delimiter, boolean skip) {
		int end = mLine.indexOf(delimiter, mPos);
		if (end == -1) {
			return nextToEnd();
		}
		String token = mLine.substring(mPos, end);
		mPos = skip ? end + delimiter.length() : end;
		return token;
	}

	public String next(char delimiter, boolean skip) {
		return next(String.valueOf(delimiter), skip);
	}

	public String next(char delimiter) {
		return next(delimiter, false);
	}

	public String nextToEnd() {
		String token = mLine.substring(mPos);
		mPos = mLine.length();
		return token;
	}
}
