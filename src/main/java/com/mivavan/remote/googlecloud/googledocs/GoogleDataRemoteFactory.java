/*
 * Concrete factory for GOOGLEDATA paths that builds entries with GoogleDataEntryImpl. Each
 * existence check therefore reads the local cache, and an unsynced root or an unknown item comes
 * back as null.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public class GoogleDataRemoteFactory extends GoogleDataDataFactory {

	public GoogleDataRemoteFactory(Context context) {
		super(context);
	}

	@Override
	public GoogleDataEntry create(String path) throws IOException {
		return new GoogleDataEntryImpl(path);
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.GOOGLEDATA;
	}

	/**
	 * Same behavior as the base class: a failed create gives null.
	 */
	@Override
	public ExplorerEntry isExist(String filePath) {
		GoogleDataEntry instance = null;
		try {
			instance = create(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return instance;
	}

	@Override
	public ExplorerEntry isExist(String parentpath, String fileName) {
		return isExist(parentpath + "/" + fileName);
	}

}
