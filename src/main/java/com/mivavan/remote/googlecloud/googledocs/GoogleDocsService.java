/*
 * Runs as an Android service for the GOOGLEDATA protocol. onCreate opens the cache database and
 * registers a receiver that logs out the token named in a broadcast. onStartCommand recognises a
 * sync action, and that action runs EntrySyncTask to rebuild the entry cache while showing a
 * notification. onBind returns a binder whose methods carry out single-entry operations, reporting
 * failures through the RemoteError argument instead of throwing. handleCopy records each copy
 * request in the helper database and starts a GoogleDataThread when none is running. The static
 * name helpers swap document extensions for download names.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.factory.MasterFactory;
import com.mivavan.explorercore.util.MiscUtils;
import com.mivavan.remote.RemoteError;
import com.mivavan.remote.RemoteServiceImpl;
import com.mivavan.remote.RemoteThread;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataService;
import com.mivavan.remote.googlecloud.R;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.mivavan.remote.model.RemoteServiceEntry;
import com.mivavan.remote.profile.ProtocolType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleDocsService extends RemoteServiceImpl<GoogleDataEntry> {
	public static final String ACTION_CLOUD_ENTRY_SYNC = "com.mivavan.remote.CLOUD_ENTRY_SYNC";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Sync requests carry the user info in "_name" and the token in "_src". Every intent
			// is still passed to the superclass afterwards.
			if (ACTION_CLOUD_ENTRY_SYNC.equals(action)) {
				String userinfo = intent.getStringExtra("_name");
				String tokencode = intent.getStringExtra("_src");
				handleCloudSyncEntry(userinfo, tokencode);
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void handleCloudSyncEntry(String userInfo, String tokenCode) {
		new EntrySyncTask(userInfo, tokenCode).execute();
	}

	/**
	 * Uses one notification id for start and finish, so the finish notice replaces the ongoing
	 * one. While the task runs, the token sits in GoogleCloudDatabase.mIsSyncing: it is added
	 * before the background work and removed after the result is shown.
	 */
	public class EntrySyncTask extends AsyncTask<String, String, String> {

		private String mUserInfo, mTokenCode;
		private final static int icon_id = R.drawable.icon;
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		private Notification notification;

		EntrySyncTask(String userInfo, String tokenCode) {
			mUserInfo = userInfo;
			mTokenCode = tokenCode;
		}

		@Override
		protected void onPreExecute() {

			notification = new Notification(icon_id, getString(R.string.title_sync_start), System.currentTimeMillis());
			notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;
			
			notification.setLatestEventInfo(getApplicationContext(), getString(R.string.title_sync_start),
					getString(R.string.content_sync_start), getMivavanAppIntent(getApplicationContext(), "mivavan://clouds"));
			
			notificationmanager.notify(icon_id, notification);
			GoogleCloudDatabase.mIsSyncing.add(mTokenCode);
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty result string means the cache was built. A non-empty one carries the error
			// text, falling back to toString when the exception has no message.
			String result = "";
			try {
				GoogleCloudDatabase.getInstance().createCache(mTokenCode);
			} catch (Exception e) {
				e.printStackTrace();
				result = e.getMessage() != null ? e.getMessage() : e.toString();
				// A failed build discards whatever cache was partly created for this user and
				// token.
				GoogleCloudDatabase.getInstance().cleanCache(mUserInfo, mTokenCode);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Assigning the flags, instead of OR-ing them in, also clears the ongoing flag set at
			// start, so the user can dismiss the finished notice.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			if (TextUtils.isEmpty(result)) {
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.title_sync_finish),
						getString(R.string.content_sync_finish), getMivavanAppIntent(getApplicationContext(), "mivavan://clouds"));
			} else {
				// On error, tapping the notification starts this service again with the sync
				// intent for the same user and token, which retries the sync.
				notification.setLatestEventInfo(getApplicationContext(), getString(R.string.title_sync_error, result),
						getString(R.string.content_sync_error), PendingIntent.getService(getApplicationContext(), 0,
								GoogleCloudDatabase.getInstance().getIntentSync(mUserInfo, mTokenCode),
								0));
			}
			notificationmanager.notify(icon_id, notification);
			GoogleCloudDatabase.mIsSyncing.remove(mTokenCode);

		}
	}

	private BroadcastReceiver mLogOutReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The token to log out comes from the "_src" extra. Failures are only printed, so the
			// broadcast never crashes the service.
			String token_code = intent.getStringExtra("_src");
			try {
				GoogleDataConnection.logOut(token_code);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	@Override
	public void onCreate() {
		GoogleCloudDatabase.getInstance().open(getApplicationContext());
		IntentFilter intentfilter = new IntentFilter();
		try {
			intentfilter.addAction("com.mivavan.remote.SUBMIT_LOGOUT");
			// addDataType declares IntentFilter.MalformedMimeTypeException. Catching it here lets
			// the receiver be registered with at least the action.
			intentfilter.addDataType("remote/com.mivavan.googledata");
		} catch (Exception e) {
		}
		// The receiver is registered on the application context, so onDestroy must unregister it
		// from that same context.
		getApplicationContext().registerReceiver(mLogOutReceiver, intentfilter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		getApplicationContext().unregisterReceiver(mLogOutReceiver);
		super.onDestroy();
	}

	@Override
	public ProtocolType getProtocolType() {
		return ProtocolType.GOOGLEDATA;
	}

	@Override
	public void registerProtocolFactory() {
		MasterFactory.getInstance().registerFactory(new GoogleDataRemoteFactory(this));
		MasterFactory.registryPrototype();
	}

	@Override
	protected RemoteThread createRemoteThread(ProtocolType protocolType) {
		return new GoogleDataThread(this, protocolType);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new GoogleDataServiceStub();
	}

	private static class GoogleDataServiceStub extends GoogleDataService.Stub {

		@Override
		public void excute(GoogleDataEntry src, String type, int flag, RemoteError e) throws RemoteException {

		}

		@Override
		public GoogleDataEntry getParent(GoogleDataEntry entry, RemoteError e) throws RemoteException {
			// The error code is reset first, so a caller can tell success by e.code staying 0.
			e.code = 0;
			GoogleDataEntryImpl parent = null;

			String path = entry.getParentPath();
			if (TextUtils.isEmpty(path)) {
				return null;
			}

			try {
				parent = TextUtils.isEmpty(path) || "googledata://".equals(path) ? null : new GoogleDataEntryImpl(path);
			} catch (IOException e2) {
				e.copyFromException(e2);
			}

			return parent;
		}

		@Override
		public boolean isCompatible(int version) throws RemoteException {
			// Any client interface version from 1 upward is accepted.
			return version >= 1;
		}

		@Override
		public GoogleDataEntry create(String path, RemoteError e) throws RemoteException {
			e.code = 0;
			GoogleDataEntryImpl entry = null;
			try {
				entry = new GoogleDataEntryImpl(path);
			} catch (Throwable e1) {
				e.copyFromException(e1);
			}
			return entry;
		}

		@Override
		public List<GoogleDataEntry> getChilds(GoogleDataEntry src, RemoteError e) throws RemoteException {
			List<GoogleDataEntry> resultList = null;
			try {
				resultList = new ArrayList<GoogleDataEntry>();

				// Children are collected into a new list. On any failure the partial list is
				// dropped, null is returned and the cause is put in e.
				for (ExplorerEntry child : GoogleDataConnection.getChilds(src)) {
					resultList.add((GoogleDataEntry) child);
				}
			} catch (Throwable e1) {
				e1.printStackTrace();
				e.copyFromException(e1);
				resultList = null;
			}
			return resultList;
		}

		@Override
		public void delete(GoogleDataEntry src, RemoteError e) throws RemoteException {
			e.code = 0;
			try {
				GoogleDataConnection.delete(src);
			} catch (Throwable e1) {
				e.copyFromException(e1);
			}

		}

		@Override
		public void renameTo(GoogleDataEntry src, String filePath, RemoteError e) throws RemoteException {
			e.code = 0;
			try {
				GoogleDataConnection.rename(src, filePath);
			} catch (Throwable e2) {
				e.copyFromException(e2);
			}

		}

		@Override
		public void createNewFile(GoogleDataEntry parent, String newFileName, RemoteError e) throws RemoteException {
			e.code = 0;
			try {
				// Creating files is not supported here. The exception is only recorded in e, so
				// the binder call returns normally.
				throw new UnsupportedOperationException();
			} catch (Throwable e1) {
				e.copyFromException(e1);
			}

		}

		@Override
		public void createNewDirectory(GoogleDataEntry parent, String newFileName, RemoteError e) throws RemoteException {
			e.code = 0;
			try {
				GGDocPathHelper helper = new GGDocPathHelper(parent.getPath());

				// The new folder's parent id is derived from the parent path's resource id, and
				// the credentials come from the same path.
				GoogleDataConnection.createCollection(parent.getPath(), GoogleDataEntryImpl.getResourceId(helper.getPath()), newFileName,
						helper.getPassword(), helper.getUserName());
			} catch (Throwable e1) {
				e.copyFromException(e1);
			}

		}

		@Override
		public GoogleDataEntry isExist(String filePath, RemoteError e) throws RemoteException {
			e.code = 0;
			return null;
		}

		@Override
		public Bundle getProperty() throws RemoteException {
			return null;
		}

		@Override
		public String getUrl(GoogleDataEntry src, RemoteError e) throws RemoteException {
			String link = null;
			e.code = 0;
			try {
				link = GoogleDataConnection.getStreamUrl(src);
			} catch (Exception e1) {
				e.copyFromException(e1);
			}
			return link;
		}

		@Override
		public byte[] getThumbData(GoogleDataEntry src, RemoteError e) throws RemoteException {
			byte[] dataBytes = null;
			e.code = 0;
			try {
				dataBytes = GoogleDataConnection.getThumbData(src);
			} catch (Exception e1) {
				e.copyFromException(e1);
			}
			return dataBytes;
		}

	}

	@Override
	public void handleCopy(Intent intent) {

		RemoteServiceEntry entry = createServiceEntry(intent);
		
		// The row id assigned by the database is stored on the entry and announced in the ADDED
		// broadcast, so listeners can track this job.
		entry.id = mHelper.insertRemoteServiceEntry(entry);

		sendBroadcast(new Intent("com.mivavan.remote.intent.action.ADDED").putExtra("_id", entry.id));

		// A new worker thread is created only when none exists or the previous one has finished.
		if (mThread == null || !mThread.isAlive()) {
			mThread = createRemoteThread(entry.type);
			mThread.start();
		}
	}

	private RemoteServiceEntry createServiceEntry(Intent intent) {
		String src = intent.getStringExtra("_src");
		String dest = intent.getStringExtra("_dest");
		// Without a "_flag" extra, the request is treated as a plain copy.
		int flag = intent.getIntExtra("_flag", RemoteServiceEntry.FLAG_COPY);

		ProtocolType type = ProtocolType.createProtocol(src);
		// A local (FILE or OTHER) source means an upload, so the protocol is taken from the
		// destination. A remote source with a non-remote destination is a download, and the
		// destination name gets its extension rewritten.
		if (type == ProtocolType.FILE || type == ProtocolType.OTHER) {
			type = ProtocolType.createProtocol(dest);
		} else if (ProtocolType.createProtocol(dest) != ProtocolType.GOOGLEDATA) {
			dest = getNewDestPath(src, dest);
		}

		RemoteServiceEntry entry = new RemoteServiceEntry();
		entry.createdTime = System.currentTimeMillis();
		entry.lastmodifiedTime = System.currentTimeMillis();
		entry.src = src;
		entry.dest = dest;
		entry.type = type;
		// New jobs start with status 3. The MIME type is guessed from the readable form of the
		// source path.
		entry.status = 3;
		entry.flag = flag;
		
		entry.minetype = MiscUtils.getMimeType(GGDocPathHelper.getDisplayPath(entry.src));

		return entry;
	}
	
	/**
	 * Only a destination that does not exist yet is renamed. If the source's extension is at index
	 * i in GDOCSEXTENSION, everything from the destination's last dot onward is replaced by
	 * STANDARDEXTENSION entry i, or that entry is appended when there is no dot. For example,
	 * "dir/a.b" becomes "dir/a" plus the entry. Unknown extensions leave dest unchanged.
	 */
	public static String getNewDestPath(String src,String dest){
		File destFile = new File(dest); 

		if (!destFile.exists()) {
			String extension = GGDocPathHelper.getExtension(GGDocPathHelper.getDisplayPath(src));
			int index  = GoogleDataEntryImpl.GDOCSEXTENSION.indexOf(extension);
			if (index >= 0) {
				int index2 = dest.lastIndexOf(".");
				if (index2 < 0) {
					dest = dest + GoogleDataEntryImpl.STANDARDEXTENSION.get(index);
				} else {
					dest = dest.substring(0, index2) + GoogleDataEntryImpl.STANDARDEXTENSION.get(index);
				}
			}
		}
		return dest;
	}
	
	/**
	 * Applies the same extension mapping as getNewDestPath to a bare name, without checking
	 * whether a file exists. downloadFile uses it for the local file name.
	 */
	public static String getNewSrcName(String srcName){
		String extension = GGDocPathHelper.getExtension(srcName);
		int index = GoogleDataEntryImpl.GDOCSEXTENSION.indexOf(extension);
		if (index >= 0) {
			int index2= srcName.lastIndexOf(".");
			if (index2 < 0) {
				srcName =  srcName + GoogleDataEntryImpl.STANDARDEXTENSION.get(index);
			} else {
				srcName =  srcName.substring(0, index2) + GoogleDataEntryImpl.STANDARDEXTENSION.get(index);
			}
		}
		return srcName;
	}
	
	private static PendingIntent getMivavanAppIntent(Context context, String path)
    {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setType("vnd.android.cursor.dir/vnd.mivavan.directory");
        intent.setData(Uri.parse(path));
        return PendingIntent.getActivity(context, 0, intent, 0);

    }	
}
