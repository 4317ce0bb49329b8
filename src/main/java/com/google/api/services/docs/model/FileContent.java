/*
 * Abstract HttpContent that sends a local File. Its length is the file's size, retries are not
 * supported, and subclasses set type and encoding through package-private setters. meta starts as
 * an empty FileEntry.
 */
package com.google.api.services.docs.model;

import com.google.api.client.http.HttpContent;

import java.io.File;

public abstract class FileContent implements HttpContent {
	protected static final String DEFAULTTYPE = "application/octet-stream";
	protected File file;
	protected String type;
	protected String encoding;
	protected FileEntry meta = new FileEntry();
	protected FileContentCounter.ProgressListener listener;

	public FileContent() {
		super();
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public long getLength() {
		return file.length();
	}

	@Override
	public boolean retrySupported() {
		return false;
	}

	public File getFile() {
		return file;
	}

	abstract FileContent setEncoding(String encoding);

	abstract FileContent setType(String type);

}
