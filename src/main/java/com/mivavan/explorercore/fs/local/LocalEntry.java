/*
 * Wraps a java.io.File. Path, parent, name, type, modified time and size are read once, in the
 * constructor, so later changes on disk show only in a new entry. Listing and delete go to the
 * disk each time.
 */
package com.mivavan.explorercore.fs.local;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A file or folder on the device.
 */
public class LocalEntry extends ExplorerEntry {
	protected final File mFile;

	public LocalEntry(File file) {
		mFile = file;
		mPath = file.getPath();
		mParent = file.getParent();
		mName = file.getName();
		mBasicType = file.isDirectory() ? FileType.DIRECTORY : FileType.FILE;
		// Must follow the line above, because getType reads isDirectory, which reads mBasicType.
		mFileType = FileType.getType(this);
		mModifiedTime = String.valueOf(file.lastModified());
		mSize = file.length();
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		File[] files = mFile.listFiles();
		// listFiles gives null for a non-directory or on an I/O error, and that null becomes an
		// IOException here.
		if (files == null) {
			throw new IOException("Can not list " + mPath);
		}
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
		for (File file : files) {
			childs.add(new LocalEntry(file));
		}
		return childs;
	}

	/**
	 * A folder is deleted with all it holds.
	 */
	@Override
	public void delete() throws IOException {
		// Children go first because File.delete fails on a non-empty folder. A failure part-way
		// through leaves the children already deleted gone.
		if (isDirectory()) {
			for (ExplorerEntry child : getChilds()) {
				child.delete();
			}
		}
		if (!mFile.delete()) {
			throw new IOException("Can not delete " + mPath);
		}
	}
}
