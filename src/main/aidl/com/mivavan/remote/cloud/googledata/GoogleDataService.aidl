package com.mivavan.remote.cloud.googledata;

import android.os.Bundle;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;

/** What the file explorer calls on the bound GoogleDocsService. */
interface GoogleDataService {
	void excute(in GoogleDataEntry src, String type, int flag, out RemoteError e);
	GoogleDataEntry getParent(in GoogleDataEntry entry, out RemoteError e);
	boolean isCompatible(int version);
	GoogleDataEntry create(String path, out RemoteError e);
	List<GoogleDataEntry> getChilds(in GoogleDataEntry src, out RemoteError e);
	void delete(in GoogleDataEntry src, out RemoteError e);
	void renameTo(in GoogleDataEntry src, String filePath, out RemoteError e);
	void createNewFile(in GoogleDataEntry parent, String newFileName, out RemoteError e);
	void createNewDirectory(in GoogleDataEntry parent, String newFileName, out RemoteError e);
	GoogleDataEntry isExist(String filePath, out RemoteError e);
	Bundle getProperty();
	String getUrl(in GoogleDataEntry src, out RemoteError e);
	byte[] getThumbData(in GoogleDataEntry src, out RemoteError e);
}
