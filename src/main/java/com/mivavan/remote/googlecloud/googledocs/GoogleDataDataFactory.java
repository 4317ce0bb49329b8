/*
 * Base factory for the Google data protocol: it accepts GOOGLEDATA, leaves building entries to
 * subclasses, and answers existence checks by trying to build one.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.content.Context;
import android.content.Intent;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.AbstractFactory;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

public abstract class GoogleDataDataFactory implements AbstractFactory {

	protected Context mContext;

	public GoogleDataDataFactory(Context context) {
		mContext = context;
	}

	@Override
	public boolean accept(ProtocolType type) {
		return type == ProtocolType.GOOGLEDATA;
	}

	@Override
	public abstract GoogleDataEntry create(String path) throws IOException;

	/**
	 * An entry exists when create succeeds; an IOException, such as a path not yet in the cache,
	 * yields null.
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

	@Override
	public void setContext(Context context) {
		mContext = context;
	}

	public abstract ProtocolType getProtocolType();

	/**
	 * Asks the app to authenticate by starting an activity for an intent whose MIME type is looked
	 * up in Const.TYPES for this factory's protocol.
	 */
	@Override
	public void requestAuthentication(Context context, String filePath) {
		context.startActivity(new Intent("com.mivavan.remote.REQUEST_AUTHENTICATION")
				.setType(Const.TYPES.get(getProtocolType())));
	}

}
