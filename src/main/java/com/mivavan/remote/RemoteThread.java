package com.mivavan.remote;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.model.RemoteServiceHelper;
import com.mivavan.remote.profile.ProtocolType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs the pending transfers of one protocol, one after another, and writes each one's end status
 * (5 done, 1 failed, 2 cancelled) to the transfer table.
 */
public abstract class RemoteThread extends Thread {
	private static final int BUFFER_SIZE = 8192;

	protected RemoteService<?> mService;
	protected ProtocolType mProtocolType;
	protected long mCurrentProcessingId;
	protected String mCurrentEntryName;
	protected long mTotalCount;
	protected long mProcessedCount;

	public RemoteThread(RemoteService<?> service, ProtocolType type) {
		mService = service;
		mProtocolType = type;
	}

	/**
	 * @return the transfer's status
	 */
	protected abstract int copy(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException;

	/**
	 * Copies and closes both streams; stops with 2 as soon as the transfer is cancelled.
	 */
	protected int copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			mProcessedCount = 0;
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (mService.isCancelling(mCurrentProcessingId)) {
					return 2;
				}
				out.write(buffer, 0, len);
				mProcessedCount += len;
			}
			return 5;
		} finally {
			in.close();
			out.close();
		}
	}

	@Override
	public void run() {
		RemoteServiceHelper helper = mService.getHelper();
		RemoteServiceEntry entry;
		while ((entry = helper.nextPendingEntry(mProtocolType)) != null) {
			mCurrentProcessingId = entry.id;
			int status = 2;
			try {
				if (!mService.isCancelling(entry.id)) {
					MasterFactory factory = MasterFactory.getInstance();
					status = copy(factory.create(entry.src), factory.create(entry.dest),
							entry.flag == RemoteServiceEntry.FLAG_MOVE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 1;
			}
			helper.updateStatus(entry.id, status);
		}
	}
}
