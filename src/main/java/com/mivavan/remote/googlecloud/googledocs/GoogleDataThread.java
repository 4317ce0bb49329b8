/*
 * Copies, moves, uploads and downloads entries between the remote Google data store and the local
 * file system on behalf of the service's worker thread. copy() picks a path from the runtime types
 * of source and destination: remote-to-remote goes through GoogleDataConnection.move or copy,
 * remote-to-local goes through download(), and local-to-remote goes through upload(). Directories
 * recurse child by child. Between children the service's cancel flag is checked, and 2 is returned
 * as soon as it is set. Progress is published through the inherited mCurrentEntryName, mTotalCount
 * and mProcessedCount fields, which each file transfer resets.
 */
package com.mivavan.remote.googlecloud.googledocs;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.local.LocalEntry;
import com.mivavan.explorercore.fs.local.LocalEntryLite;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteService;
import com.mivavan.remote.RemoteServiceException;
import com.mivavan.remote.RemoteThread;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.googlecloud.CloudApplication;
import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.mivavan.remote.profile.ProtocolType;
import com.google.api.services.docs.model.FileContent;
import com.google.api.services.docs.model.FileContentCounter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;

public class GoogleDataThread extends RemoteThread {

	public GoogleDataThread(RemoteService<?> imp, ProtocolType type) {
		super(imp, type);
	}

	@Override
	protected int copy(ExplorerEntry src, ExplorerEntry dest, boolean move) throws IOException {
		try {
			int status = 1;
			// If the pair of types matches no branch, status stays 1 and nothing is transferred.
			if (src instanceof GoogleDataEntry && dest instanceof GoogleDataEntry) {
				status = copyGoogleEntry((GoogleDataEntry) src, (GoogleDataEntry) dest, move);
			} else if (src instanceof GoogleDataEntry && dest instanceof LocalEntry) {
				status = download((GoogleDataEntry) src, (LocalEntry) dest);

				// For a move, the source is deleted only when the transfer returned 5. Any other
				// status leaves the source in place.
				if (status == 5 && move) {
					GoogleDataConnection.delete((GoogleDataEntry) src);
				}
				
			} else if (src instanceof LocalEntry && dest instanceof GoogleDataEntry) {
				status = upload((LocalEntry) src, (GoogleDataEntry) dest);

				if (status == 5 && move) {
					((LocalEntry) src).delete();
				}
			}
			return status;
		} catch (Throwable e) {
			// Any failure, including runtime errors from the connection, is converted into a
			// RemoteError and rethrown as RemoteServiceException.
			e.printStackTrace();
			RemoteError error = new RemoteError();
			error.copyFromException(e);
			throw new RemoteServiceException(error);
		}
	}

	private int upload(LocalEntry src, GoogleDataEntry dest) throws IOException {
		if (src.isDirectory()) {
			return uploadDir(src, dest);
		} else {
			return uploadFile(src, dest);
		}
	}
	

	
	private int uploadFile(LocalEntry src, GoogleDataEntry dest) throws IOException {
		mCurrentEntryName = src.getName();
		mTotalCount = src.getSize();

		try {
			File file = new File(src.getPath());
			// The counter calls back with the running byte count, so mProcessedCount can be
			// compared against mTotalCount, the local file size.
			FileContentCounter.ProgressListener listener = new FileContentCounter.ProgressListener() {

				@Override
				public void transferred(long num) {
					mProcessedCount = num;
				}
			};

			// The destination path encodes the parent folder id and the credentials, and the
			// helper parses them out for the upload call.
			GGDocPathHelper helper = new GGDocPathHelper(dest.getPath());
			FileContent mediaContent = new FileContentCounter(file, listener);

			GoogleDataConnection.getInstance().uploadFile(listener, mediaContent, helper.getPassword(),
					helper.getGoogleId(), helper.getUserName());
			return 5;
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message of the cause is kept, so the original exception type and stack are
			// lost to callers.
			throw new IOException(e.getMessage());
		}
	}

	private int uploadDir(LocalEntry src, GoogleDataEntry dest) throws IOException {
		GGDocPathHelper helper = new GGDocPathHelper(dest.getPath());
		// The new remote folder is created first so that every child can be uploaded into it.
		GoogleDataEntry newGoogleDataFolder = (GoogleDataEntry) GoogleDataConnection.createCollection(dest.getPath(), helper.getGoogleId(),
				src.getName(), helper.getPassword(), helper.getUserName());

		int status = 5;
		int statusChild;
		// copy all entry in dir to new dir
		ArrayList<ExplorerEntry> childs = src.getChilds();

		if (childs != null) {
			for (ExplorerEntry entry : childs) {
				if (mService.isCancelling(mCurrentProcessingId)) {
					return 2;
				}

				// Children come from a local directory and are cast to LocalEntry. The recursion
				// handles nested folders the same way.
				statusChild = upload((LocalEntry) entry, newGoogleDataFolder);

				// The status of the last child that did not return 5 becomes the folder's result.
				// Later successful children do not overwrite it.
				if (statusChild != 5) {
					status = statusChild;
				}
			}
			return status;
		}
		return status;
	}

	private int download(GoogleDataEntry src, LocalEntry dest) throws IOException, JSONException {
		if (src.isDirectory()) {
			return downloadDir(src, dest);
		} else {
			return downloadFile(src, dest);
		}

	}


	private int downloadFile(GoogleDataEntry src, LocalEntry dest) throws IOException, JSONException {

		try {
			mCurrentEntryName = src.getName();
			mTotalCount = src.getSize();

			
			String srcFileName = GoogleDocsService.getNewSrcName(src.getName());
			String destPath = dest.getPath();
			// When the destination is a folder, the file goes inside it under the renamed source
			// name, and resolveChild rejects names that escape the folder. Otherwise the
			// destination path is used as the file name itself.
			File target = dest.isDirectory() ? resolveChild(new File(dest.getPath()), srcFileName) : new File(destPath);

			// Data is first streamed into a cache file and only then moved to the target, so a
			// partially written stream never appears at the target path.
			File cache = CloudApplication.createCache(srcFileName);

			InputStream is = GoogleDataConnection.getInputStream(src);

			int status = copy(is, new FileOutputStream(cache));

			if (status == 5) {
				// If renameTo fails, the result drops to 1 even though the bytes were fetched.
				if (!cache.renameTo(target)) {
					status = 1;
				}
			}
			
			return status;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	private int downloadDir(GoogleDataEntry src, LocalEntry dest) throws IOException, JSONException {

		int status = 5;
		int statusChild;

		// The local folder takes the remote folder's name, checked by resolveChild.
		File newFolder = resolveChild(new File(dest.getPath()), src.getName());

		// If something that is not a directory already exists at this path, mkdirs fails and the
		// IOException aborts the whole download.
		if (!newFolder.exists() || !newFolder.isDirectory()) {
			if (!newFolder.mkdirs()) {
				throw new IOException("Can not create destination directory: " + newFolder.getPath());
			}
		}

		// copy all entry in dir to new dir
		ArrayList<ExplorerEntry> childs = src.getChilds();

		if (childs != null) {
			for (ExplorerEntry entry : childs) {
				if (mService.isCancelling(mCurrentProcessingId)) {
					return 2;
				}

				// Each child is written into the new folder through a lightweight local wrapper.
				statusChild = download((GoogleDataEntry) entry, new LocalEntryLite(newFolder));

				if (statusChild != 5) {
					status = statusChild;
				}
			}
			return status;
		}
		return status;
	}

	/**
	 * Resolves name under base and throws if the canonical result lies outside base. For example,
	 * with base /sd/x, the name "../y" resolves to /sd/y, which does not start with "/sd/x/", so
	 * it is refused. The trailing separator stops a sibling such as /sd/xy from passing the prefix
	 * test.
	 */
	private static File resolveChild(File base, String name) throws IOException {
		File child = new File(base, name);
		String basePath = base.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!child.getCanonicalPath().startsWith(prefix)) {
			throw new IOException("Invalid entry name: " + name);
		}
		return child;
	}

	/**
	 * Moves or copies on the server side without streaming data. No progress is reported beyond
	 * the total, and the method returns 5 unless the connection throws.
	 */
	private int copyGoogleEntry(GoogleDataEntry src, GoogleDataEntry dest, boolean move) throws IOException {
		mCurrentEntryName = src.getName();
		mTotalCount = src.getSize();

		if (move) {
			GoogleDataConnection.move(src, dest);
		} else {
			GoogleDataConnection.copy(src, dest);
		}

		return 5;
	}

}
