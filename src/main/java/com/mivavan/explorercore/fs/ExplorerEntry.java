/*
 * Holds the state every explorer entry shares and gives default operations. Subclasses fill the
 * protected fields, and the base class writes them into a Parcel in a fixed order so an entry can
 * be passed between components. Subclasses that add state, as GoogleDataEntry does, call super on
 * both the read side and the write side and append their own fields after. The optional operations
 * throw UnsupportedOperationException unless overridden; getParent returns null and
 * getExtraMetaInfo returns 0.
 */
package com.mivavan.explorercore.fs;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An entry of any file system the explorer browses. Operations that a file system does not offer
 * throw UnsupportedOperationException.
 */
public abstract class ExplorerEntry implements Parcelable {
	protected String mPath;
	protected String mParent;
	protected String mName;
	protected FileType mBasicType;
	protected FileType mFileType;
	protected String mModifiedTime;
	protected long mSize;
	protected String mPermission;
	protected boolean mThumbable;
	protected String mVersion;

	public ExplorerEntry() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Reordering either side would
	 * shift every later read onto the wrong field.
	 */
	public ExplorerEntry(Parcel in) {
		mPath = in.readString();
		mParent = in.readString();
		mName = in.readString();
		mBasicType = (FileType) in.readSerializable();
		mFileType = (FileType) in.readSerializable();
		mModifiedTime = in.readString();
		mSize = in.readLong();
		mPermission = in.readString();
		// The boolean travels as an int, 1 or 0; any nonzero value reads back as true.
		mThumbable = in.readInt() != 0;
		mVersion = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mPath);
		out.writeString(mParent);
		out.writeString(mName);
		out.writeSerializable(mBasicType);
		out.writeSerializable(mFileType);
		out.writeString(mModifiedTime);
		out.writeLong(mSize);
		out.writeString(mPermission);
		out.writeInt(mThumbable ? 1 : 0);
		out.writeString(mVersion);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getName() {
		return mName;
	}

	public long getSize() {
		return mSize;
	}

	/**
	 * Decided by mBasicType alone, not mFileType; an entry with a null basic type counts as a
	 * file.
	 */
	public boolean isDirectory() {
		return mBasicType == FileType.DIRECTORY;
	}

	public String getPath() {
		return mPath;
	}

	public String getParentPath() {
		return mParent;
	}

	/**
	 * Returns null unless overridden, even when getParentPath returns a parent path.
	 */
	public ExplorerEntry getParent() {
		return null;
	}

	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		throw new UnsupportedOperationException();
	}

	public InputStream getInputStream() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void delete() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void createNewDirectory(String newName) throws IOException {
		throw new UnsupportedOperationException();
	}

	public void createNewFile(String newFileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	public int getExtraMetaInfo() {
		return 0;
	}

	public String getUrl() throws IOException {
		throw new UnsupportedOperationException();
	}

	public void renameTo(String newName) throws IOException {
		throw new UnsupportedOperationException();
	}
}
