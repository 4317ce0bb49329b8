/*
 * Represents one Google Docs item, file or folder, as an explorer entry whose path encodes both
 * the title and the resource id, e.g. My+Doc?id=document:abc under its parent's path. Entries are
 * filled from DocumentListEntry metadata. That metadata is either passed in while a folder is
 * listed, or looked up by resource id in the local cache. File operations delegate to
 * GoogleDataConnection with this entry. Opening the root before any sync has finished starts the
 * sync service and fails.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.explorercore.fs.FileType;
import com.mivavan.explorercore.util.PathHelper;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.googlecloud.R;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.google.api.services.docs.model.DocumentListEntry;
import com.google.api.services.docs.model.Link;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class GoogleDataEntryImpl extends GoogleDataEntry {

	/**
	 * URL-encoded form of ROOT.
	 */
	public static final String ROOTENCODE = "folder%3Aroot";

	public static final String ROOT = "folder:root";

	/**
	 * Kind terms of the native documents. The three lists below are kept in step with this one.
	 */
	public static final List<String> GDOCSTYPE = Arrays.asList("http://schemas.google.com/docs/2007#document",
			"http://schemas.google.com/docs/2007#spreadsheet", "http://schemas.google.com/docs/2007#presentation");

	/**
	 * Extension added to a native document's title in the cache.
	 */
	public static final List<String> GDOCSEXTENSION = Arrays.asList("gdoc", "gsheet", "gslides");

	/**
	 * Appended to a native document's content address to export it.
	 */
	public static final List<String> GDOCSEXPORTFORMAT = Arrays.asList("&exportFormat=txt", "&exportFormat=csv",
			"&exportFormat=txt");

	/**
	 * Extension, with its dot, of an exported native document.
	 */
	public static final List<String> STANDARDEXTENSION = Arrays.asList(".txt", ".csv", ".txt");

	private GGDocPathHelper mPathHelper;

	/**
	 * Used while listing, with no cache lookup. Example: title My Doc and resource id document:2
	 * give My+Doc?id=document:2 under the parent. The title is URL-encoded, so a ? in it becomes
	 * %3F and cannot pass for the id marker.
	 */
	public GoogleDataEntryImpl(String parentPath, DocumentListEntry entry) {

		if (TextUtils.isEmpty(parentPath)) {
			mParent = null;
		} else {
			mParent = parentPath;
		}
		mPathHelper = new GGDocPathHelper(parentPath);
		mPath = GGDocPathHelper.union(mParent, URLEncoder.encode(entry.title) + "?id=" + entry.resourceId);

		parse(entry);

	}

	/**
	 * Builds an entry from a full path by reading the cache; a path of / means the account root.
	 */
	public GoogleDataEntryImpl(String path) throws IOException {
		try {
			mPathHelper = new GGDocPathHelper(path);
			DocumentListEntry gentry = null;

			if ("/".equals(mPathHelper.getPath())) {
				gentry = GoogleCloudDatabase.getInstance().loadGEntry(ROOT,
						mPathHelper.getUserName());
				mParent = null;

				mPath = mPathHelper.setPath("/");
				
				// No root in the cache means no sync has finished yet, so one is started and the
				// caller gets the syncing error instead of an entry.
				if (gentry == null) {
					GoogleCloudDatabase.getInstance().startSyncService(mPathHelper.getUserName(),
							mPathHelper.getPassword());
					throw new IOException(GoogleCloudDatabase.getInstance()
							.getContext().getString(R.string.error_syncing));
				}
			} else {
				gentry = GoogleCloudDatabase.getInstance().loadGEntry(
						getResourceId(mPathHelper.getPath()),
						mPathHelper.getUserName());
				// Items missing from the cache are reported as not found, even if they exist on
				// the server.
				if (gentry == null) {
					throw new FileNotFoundException(path);
				}
				mParent = GGDocPathHelper.getParentPath(path);
				// The path is rebuilt from the cached title, so an item renamed since the path was
				// made gets its current name here.
				mPath = PathHelper.union(mParent, URLEncoder.encode(gentry.title) + "?id=" + gentry.resourceId);
			}

			parse(gentry);

		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

	}



	/**
	 * Example: /a?id=folder:1/b?id=file:2/ loses its trailing slash, and the text after the last
	 * ?id= gives file:2. A path with no ?id= gives an empty string, and / gives folder:root.
	 */
	public static String getResourceId(String _path)
			throws MalformedURLException {
		String resourceId = "";

		String path = _path;

		if (path.equals("/")) {
			resourceId = ROOT;
		} else {
			if (path.endsWith("/")) {
				path = path.substring(0, path.length() - 1);
			}
			int index = path.lastIndexOf("?id=");
			if (index != -1) {
				resourceId = path.substring(index + 4);
			}

		}
		return resourceId;
	}

	private void parse(DocumentListEntry entry) {
		mGoogleDataPath = Link.find(entry.links, Link.ALTERNATE);
		mName = entry.title;
		// Folders are told apart by folder: in the resource id; everything else is a file.
		mBasicType = entry.resourceId.contains("folder:") ? FileType.DIRECTORY
				: FileType.FILE;
		// The type is worked out from this entry only after the name and basic type are set.
		mFileType = FileType.getType(this);

		mModifiedTime = entry.updated;
		mSize = entry.quotaBytesUsed;

		// Only the directory flag is exposed: d-- or ---.
		mPermission = (isDirectory() ? "d" : "-") + "--";

		mThumbable = false;
		mVersion = entry.etag;

	}

	@Override
	public String getPath() {
		return mPath;
	}

	@Override
	public String getParentPath() {
		// The root has no parent and reports an empty string.
		return TextUtils.isEmpty(mParent) ? "" : mParent;
	}

	@Override
	public ExplorerEntry getParent() {
		// Returns null for the root and also when the parent cannot be loaded from the cache.
		GoogleDataEntryImpl rs = null;
		try {
			String path = getParentPath();
			if (!TextUtils.isEmpty(path)) {
				rs = new GoogleDataEntryImpl(path);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rs;
	}

	@Override
	public ArrayList<ExplorerEntry> getChilds() throws IOException {
		if (!isDirectory()) {
			throw new IOException(GoogleCloudDatabase.getInstance().getContext().getString(R.string.error_not_a_directory));
		}
		
		try {
			return GoogleDataConnection.getChilds(this);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		} catch (Throwable e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public InputStream getInputStream() throws IOException {
		try {
			return GoogleDataConnection.getInputStream(this);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void delete() throws IOException {
		try {
			GoogleDataConnection.delete(this);
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void createNewDirectory(String newName) throws IOException {
		GGDocPathHelper helper = new GGDocPathHelper(getPath());
		// This entry becomes the new folder's parent. The token from the path serves as the
		// credential, and the user name is sent as the user info.
		GoogleDataConnection.createCollection(getPath(), getResourceId(helper.getPath()), newName, helper.getPassword(),
				helper.getUserName());
	}

	@Override
	public void createNewFile(String newFileName) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getExtraMetaInfo() {
		return 0;
	}

	@Override
	public String getUrl() throws IOException {
		return "";
	}

	@Override
	public void renameTo(String newName) throws IOException {
		GoogleDataConnection.rename(this, newName);

	}

   // parcel
    public GoogleDataEntryImpl(Parcel in) {
        // All parcel state is read and written by the superclass.
        super(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GoogleDataEntryImpl> CREATOR = new Parcelable.Creator<GoogleDataEntryImpl>() {
        public GoogleDataEntryImpl createFromParcel(Parcel in) {
            return new GoogleDataEntryImpl(in);
        }

        public GoogleDataEntryImpl[] newArray(int size) {
            return new GoogleDataEntryImpl[size];
        }
    };
}
