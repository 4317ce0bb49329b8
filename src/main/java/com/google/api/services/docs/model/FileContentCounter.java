package com.google.api.services.docs.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URLConnection;

public class FileContentCounter extends FileContent {
	private static final int BUFFER_SIZE = 2048;

	/**
	 * Closes only the input; the caller keeps the output.
	 */
	public static void copy(InputStream input, OutputStream output) throws IOException {
		try {
			byte[] tmp = new byte[BUFFER_SIZE];
			int l;
			while ((l = input.read(tmp)) != -1) {
				output.write(tmp, 0, l);
			}
		} finally {
			input.close();
		}
	}

	public FileContentCounter(File f, ProgressListener p) throws MalformedURLException {
		this(getMimeType(f.toURL().toExternalForm()), f, p);
	}

	public interface ProgressListener {
		void transferred(long v);
	}

	public static String getMimeType(String outputFilename) {
		Log.e("wwwww", "determine minetype: "+outputFilename);
		String type = URLConnection.guessContentTypeFromName(outputFilename);
		if (TextUtils.isEmpty(type)) {
			type = "*/*";
		}
		return type;
	}

	/**
	 * A null listener is replaced by one that ignores reports, so writeTo never checks for null.
	 */
	public FileContentCounter(String type, File f, ProgressListener p) {
		setType(type);
		if (p != null) {
			listener = p;
		} else {
			listener = new ProgressListener() {

				@Override
				public void transferred(long v) {
				}
			};
		}
		file = Preconditions.checkNotNull(f);
		meta.title = f.getName();
	}

	@Override
	FileContent setEncoding(String encoding) {
		this.encoding = encoding;
		return this;
	}

	@Override
	FileContent setType(String type) {
		this.type = type;
		return this;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		InputStream in = new FileInputStream(file);
		long length = getLength();
		if (length >= 0) {
			byte[] buffer = new byte[BUFFER_SIZE];
			long remaining = length;
			try {
				while (remaining > 0) {
					// Reads at most BUFFER_SIZE bytes and never past the remaining count.
					int len = in.read(buffer, 0, (int) Math.min(BUFFER_SIZE, remaining));
					if (len == -1) {
						break;
					}
					out.write(buffer, 0, len);
					// Reports the bytes written before this chunk: a 5000-byte file gives 0, 2048,
					// then 4096.
					listener.transferred(length - remaining);
					remaining -= len;
				}
			} finally {
				in.close();
			}
		} else {
			// When the length is unknown just copy the stream
			copy(in, out);
		}
	}

	public FileEntry getEntry() {
		return meta;
	}
}
