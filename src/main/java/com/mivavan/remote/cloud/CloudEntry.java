package com.mivavan.remote.cloud;

import android.os.Parcel;

import com.mivavan.explorercore.fs.ExplorerEntry;

/**
 * An entry held by a cloud service.
 */
public abstract class CloudEntry extends ExplorerEntry {

	public CloudEntry() {
	}

	public CloudEntry(Parcel in) {
		super(in);
	}
}
