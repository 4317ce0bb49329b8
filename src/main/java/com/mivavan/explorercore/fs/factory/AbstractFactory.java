/*
 * One protocol's entry builder. MasterFactory asks each registered factory whether it accepts a
 * path's ProtocolType and passes the path to create on the first one that does.
 */
package com.mivavan.explorercore.fs.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;

/**
 * Builds the entries of the paths of one protocol.
 */
public interface AbstractFactory {

	boolean accept(ProtocolType type);

	ExplorerEntry create(String path) throws IOException;

	ExplorerEntry isExist(String filePath);

	ExplorerEntry isExist(String parentpath, String fileName);

	void setContext(Context context);

	void requestAuthentication(Context context, String filePath);
}
