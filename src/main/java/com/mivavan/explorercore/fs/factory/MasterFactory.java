/*
 * Process-wide registry of factories. registerFactory keeps at most one factory per class. create
 * finds a path's ProtocolType with createProtocol and hands the path to the earliest registered
 * factory that accepts it. When two factories accept the same type, order decides, and a
 * re-registered factory moves to the end. Registration and lookup both lock the instance; create
 * holds the lock only during the lookup.
 */
package com.mivavan.explorercore.fs.factory;

import android.content.Context;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hands each path to the registered factory that accepts its protocol.
 */
public class MasterFactory {
	private static MasterFactory sInstance;
	private final ArrayList<AbstractFactory> mFactories = new ArrayList<AbstractFactory>();

	public static synchronized MasterFactory getInstance() {
		if (sInstance == null) {
			sInstance = new MasterFactory();
		}
		return sInstance;
	}

	/**
	 * A factory of the same class registered before is replaced.
	 */
	public synchronized void registerFactory(AbstractFactory factory) {
		// Walks backwards so that removing index i does not skip the element that shifts into its
		// place.
		for (int i = mFactories.size() - 1; i >= 0; i--) {
			if (mFactories.get(i).getClass() == factory.getClass()) {
				mFactories.remove(i);
			}
		}
		mFactories.add(factory);
	}

	/**
	 * Registers the factories the explorer always has: local files.
	 */
	public static void registryPrototype() {
		// Calling this again replaces the LocalFactory rather than adding a second one.
		getInstance().registerFactory(new LocalFactory());
	}

	public synchronized AbstractFactory getFactory(String path) {
		ProtocolType type = ProtocolType.createProtocol(path);
		for (AbstractFactory factory : mFactories) {
			if (factory.accept(type)) {
				return factory;
			}
		}
		// The lookup returns null when no factory accepts the type; create turns that null into an
		// IOException.
		return null;
	}

	public ExplorerEntry create(String path) throws IOException {
		AbstractFactory factory = getFactory(path);
		if (factory == null) {
			throw new IOException("No factory for " + path);
		}
		return factory.create(path);
	}

	private static class LocalFactory implements AbstractFactory {

		@Override
		public boolean accept(ProtocolType type) {
			// Takes only FILE, which createProtocol gives for paths without "://" that start with
			// "/".
			return type == ProtocolType.FILE;
		}

		@Override
		public ExplorerEntry create(String path) {
			return new LocalEntry(new File(path));
		}

		@Override
		public ExplorerEntry isExist(String filePath) {
			File file = new File(filePath);
			// Returns null when the file is absent; otherwise the entry holds the file's state as
			// read at this moment.
			return file.exists() ? new LocalEntry(file) : null;
		}

		@Override
		public ExplorerEntry isExist(String parentpath, String fileName) {
			return isExist(new File(parentpath, fileName).getPath());
		}

		@Override
		public void setContext(Context context) {
		}

		@Override
		public void requestAuthentication(Context context, String filePath) {
		}
	}
}
