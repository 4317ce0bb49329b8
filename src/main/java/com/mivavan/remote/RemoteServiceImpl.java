/*
 * Base Android service for a plug-in. onCreate opens the transfer table and has the subclass
 * register its factory. onStartCommand sends transfer intents to handleCopy and records the ids
 * from cancel intents.
 */
package com.mivavan.remote;

import android.app.Service;
import android.content.Intent;

import com.mivavan.remote.model.RemoteServiceHelper;
import com.mivavan.remote.profile.ProtocolType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of a plug-in's service: takes the explorer's transfer intents (_src, _dest, _flag)
 * and cancel intents (_id), and keeps the transfers in the transfer table.
 */
public abstract class RemoteServiceImpl<T> extends Service implements RemoteService<T> {
	public static final String ACTION_TRANSFER = "com.mivavan.remote.intent.action.TRANSFER";
	public static final String ACTION_CANCEL = "com.mivavan.remote.intent.action.CANCEL";

	protected RemoteServiceHelper mHelper;
	protected RemoteThread mThread;
	/**
	 * Synchronized because onStartCommand adds ids on the main thread while transfer threads read
	 * them through isCancelling. Ids are only ever added.
	 */
	private final Set<Long> mCancelling = Collections.synchronizedSet(new HashSet<Long>());

	@Override
	public void onCreate() {
		super.onCreate();
		mHelper = new RemoteServiceHelper(this);
		registerProtocolFactory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_TRANSFER.equals(intent.getAction())) {
				handleCopy(intent);
			} else if (ACTION_CANCEL.equals(intent.getAction())) {
				// A cancel intent without "_id" records -1.
				mCancelling.add(intent.getLongExtra("_id", -1));
			}
		}
		// With START_NOT_STICKY, a killed service is not restarted to receive a null intent; the
		// null check above covers a null intent regardless.
		return START_NOT_STICKY;
	}

	public abstract ProtocolType getProtocolType();

	public abstract void registerProtocolFactory();

	protected abstract RemoteThread createRemoteThread(ProtocolType protocolType);

	public abstract void handleCopy(Intent intent);

	@Override
	public boolean isCancelling(long id) {
		return mCancelling.contains(id);
	}

	@Override
	public RemoteServiceHelper getHelper() {
		return mHelper;
	}
}
