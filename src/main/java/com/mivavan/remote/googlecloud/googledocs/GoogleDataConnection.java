/*
 * Talks to the Google Docs list service for the remote file browser, keeping one DocsClient per
 * account in a static map keyed by the URL-encoded refresh token. Instance methods fetch listing
 * feeds and upload files. Static methods act on GoogleDataEntry objects: they split the entry path
 * with GGDocPathHelper into a Google id, user name and token, read cached metadata from
 * GoogleCloudDatabase, and then call the client. A client is built the first time its token is
 * seen, which costs a network round trip to trade the refresh token for an access token. Folder
 * listings come from the local cache, not from the server.
 */
package com.mivavan.remote.googlecloud.googledocs;

import android.text.TextUtils;

import com.mivavan.explorercore.Const;
import com.mivavan.explorercore.fs.ExplorerEntry;
import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.cloud.googledata.GoogleDataEntry;
import com.mivavan.remote.googlecloud.CloudApplication;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.google.api.client.extensions.android2.AndroidHttp;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessProtectedResource;
import com.google.api.client.googleapis.auth.oauth2.draft10.GoogleAccessTokenRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.docs.DocsClient;
import com.google.api.services.docs.DocsUrl;
import com.google.api.services.docs.model.DocumentListEntry;
import com.google.api.services.docs.model.DocumentListFeed;
import com.google.api.services.docs.model.FileContent;
import com.google.api.services.docs.model.FileContentCounter;
import com.google.api.services.docs.model.FileEntry;
import com.google.api.services.docs.model.UserEntry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class GoogleDataConnection implements Const {

	/**
	 * Space-separated OAuth scopes, one string holding three feed roots.
	 */
	public static final String SCOPE = "https://docs.google.com/feeds/ "
			+ "https://docs.googleusercontent.com/ https://spreadsheets.google.com/feeds/";
	public static final String CALLBACK_URL = "urn:ietf:wg:oauth:2.0:oob";

	private static GoogleDataConnection instance = null;

	/**
	 * Clients keyed by the URL-encoded refresh token; each read and write locks the map itself.
	 * removeClient expects that encoded form, so a raw token must go through URLEncoder.encode
	 * first.
	 */
	private static final HashMap<String, DocsClient> clients = new HashMap<String, DocsClient>();

	public synchronized static GoogleDataConnection getInstance() {
		if (instance == null) {
			instance = new GoogleDataConnection();
		}
		return instance;
	}
	
	private DocsClient getClient(String token_raw) throws IOException {
		String token_encode = URLEncoder.encode(token_raw);
		DocsClient client;
		synchronized (clients) {
			client = clients.get(token_encode);
		}
		if (client == null) {
			
			client = initialize(token_encode);
		} 
		return client;
	}
	
	public static boolean removeClient(String token_encode) {
		synchronized (clients) {
			clients.remove(token_encode);
			return true;
		}
		
	}

	public DocumentListFeed getFeed(String token)
			throws IOException {
		DocsUrl url = DocsUrl.forDefaultPrivateFull().enableDirs()
				.enableShowRoot();
		DocsClient client = getClient(token);
		DocumentListFeed feed = client.executeGetDocumentListFeed(url);
		feed.userId = URLEncoder.encode(feed.authorRequest.email);
		return feed;
	}
	
	public UserEntry getUserEntry(String token) throws IOException {
		DocsUrl url = DocsUrl.forDefaultMetadata();
		return getClient(token).executeGetUserEntry(url);
	}

	/**
	 * Loads the document list feed at the given url.
	 * 
	 * @param _url
	 *            feed url, may be empty
	 * @return DocumentListFeed, or null if the url is empty
	 * @throws IOException
	 */
	public DocumentListFeed getFeedNext(String _url, String token)
			throws IOException {
		if (TextUtils.isEmpty(_url))
			return null;
		// The next-page url is used as given, with the same folder and root flags that getFeed
		// adds.
		DocsUrl url = DocsUrl.forDocsURL(_url).enableShowRoot().enableDirs();
		DocumentListFeed feed = getClient(token).executeGetDocumentListFeed(url);
		feed.userId = URLEncoder.encode(feed.authorRequest.email);
		return feed;
	}

	/**
	 * Reads the changes feed for the given user info; the raw response is parsed into a feed and
	 * then stamped with the user id as in getFeed.
	 */
	public DocumentListFeed getFeedChanges(String token, String userinfo)
			throws IOException, JSONException {
		DocsUrl url = DocsUrl.forDefaultPrivateChanges(userinfo).enableDirs()
				.enableShowRoot();
		HttpResponse response = getClient(token).executeGetMetadata(url);

		DocumentListFeed feed = response.parseAs(DocumentListFeed.class);
		feed.userId = URLEncoder.encode(feed.authorRequest.email);
		return feed;

	}

	private GoogleDataConnection() {

	}

	/**
	 * Decodes the key back to the refresh token and trades it for an access token with one
	 * blocking request. Both tokens and the client credentials go into a resource that signs each
	 * request. If the exchange fails the IOException propagates and nothing is cached.
	 */
	private DocsClient initialize(String token_encode) throws IOException {
		String refresh_token = URLDecoder.decode(token_encode);
		JsonFactory jsonFactory = new JacksonFactory();
		HttpTransport transport = AndroidHttp.newCompatibleTransport();

		GoogleAccessTokenRequest.GoogleRefreshTokenGrant request = new GoogleAccessTokenRequest.GoogleRefreshTokenGrant(transport,
				jsonFactory, CloudApplication.CLIENT_ID,
				CloudApplication.CLIENT_SECRET, refresh_token);

		GoogleAccessProtectedResource access = new GoogleAccessProtectedResource(request.execute().accessToken, 
				transport, jsonFactory, CloudApplication.CLIENT_ID,
				CloudApplication.CLIENT_SECRET, refresh_token);

		DocsClient client = new DocsClient(
				transport.createRequestFactory(access));
		client.setApplicationName("Remote Cloud Client");
		// Stored under the encoded key, the same form getClient looks up.
		synchronized (clients) {
			clients.put(token_encode, client);
		}
		return client;
	}
	
	/**
	 * Downloads an entry's content using metadata from the local cache, not the server. Any
	 * non-2xx reply becomes an IOException carrying the status message; the caller owns the
	 * returned stream and must close it.
	 */
	public static InputStream getInputStream(GoogleDataEntry entry)
			throws IOException, JSONException {
		GGDocPathHelper helper = new GGDocPathHelper(entry.getPath());
		DocumentListEntry gentry = GoogleCloudDatabase.getInstance().loadGEntry(helper.getGoogleId(), helper.getUserName());
		String token = helper.getPassword();

		DocsClient client = getInstance().getClient(token);
		
		DocsUrl url = DocsUrl.forDownloadResource(gentry);
		HttpResponse result = client.executeGetDocument(url);
		if (result.isSuccessStatusCode()) {
			return result.getContent();
		}
		throw new IOException(result.getStatusMessage());
		
	}
	
	public static void delete(GoogleDataEntry entry)
			throws IOException, JSONException {

		GGDocPathHelper helper = new GGDocPathHelper(entry.getPath());
		// The resource id is the text after the last ?id= in the path; for / it is folder:root.
		String rcId = GoogleDataEntryImpl.getResourceId(helper.getPath());
		DocsClient client = getInstance().getClient(helper.getPassword());
		
		boolean deleted = client.executeDeleteFile(DocsUrl.forDefaultPrivateFull().append(rcId).delete());
		if (!deleted) {
			throw new IOException("Can't not delete.");
		}
		
	}
	
	public static void rename(GoogleDataEntry entry, String newName)
			throws IOException {

		// Every failure, including a missing cache entry or a refused update, is rethrown as a
		// plain IOException with only the message kept.
		try {
			GGDocPathHelper helperPath = new GGDocPathHelper(entry.getPath());
			DocumentListEntry gEntry = GoogleCloudDatabase.getInstance()
					.loadEntry(
							GoogleDataEntryImpl.getResourceId(helperPath
									.getPath()), helperPath.getUserName());

			FileEntry newentry = new FileEntry();

			// The etag comes from the cache rather than the server, so it is only as fresh as the
			// last sync.
			newentry.etag = gEntry.etag;

			newentry.title = newName;

			DocsClient client = getInstance().getClient(helperPath.getPassword());
			boolean renamed = client.executeUpdateMetadata(newentry,gEntry);
			if (!renamed) {
				throw new IOException("Can't rename");
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

	}
	
	/**
	 * Children are read from the cache database by this entry's path, and each child gets a path
	 * built under the parent's.
	 */
	public static ArrayList<ExplorerEntry> getChilds(GoogleDataEntry entry)
			throws IOException, JSONException {
		
		ArrayList<ExplorerEntry> childs = new ArrayList<ExplorerEntry>();
		
		for (DocumentListEntry fileEntry : GoogleCloudDatabase.getInstance().getChilds(entry.getPath())) {
			childs.add(new GoogleDataEntryImpl(entry.getPath(), fileEntry));
		}
		return childs;
	}

	public static String getStreamUrl(GoogleDataEntry entry) throws IOException {
		return entry.getGoogleDataPath();
	}


	public static byte[] getThumbData(GoogleDataEntry entry) throws IOException {
		return null;
	}
	
	/**
	 * The server copies to the top level; the copy is then moved into dest's folder. A native
	 * document's copy is titled without the extension that the cache adds to its name.
	 */
	public static void copy(GoogleDataEntry src, GoogleDataEntry dest) throws IOException {
		GGDocPathHelper helper = new GGDocPathHelper(src.getPath());
		DocsClient client = getInstance().getClient(helper.getPassword());
		String title = src.getName();
		// A title ending in one of GDOCSEXTENSION, such as Notes.gdoc, loses that ending before
		// the copy is made; other titles are kept as they are.
		if (GoogleDataEntryImpl.GDOCSEXTENSION.contains(GGDocPathHelper.getExtension(title))) {
			title = GGDocPathHelper.removeExtension(title);
		}
		DocumentListEntry copy = client.executeCopyDocument(helper.getGoogleId(), title);
		String destId = new GGDocPathHelper(dest.getPath()).getGoogleId();
		// When dest is the root, the copy already sits there. Otherwise it is added to dest before
		// it is dropped from root, so a failed add leaves it at the top level.
		if (!GoogleDataEntryImpl.ROOT.equals(destId)) {
			client.executeAddToCollection(destId, copy.resourceId);
			client.executeRemoveFromCollection(GoogleDataEntryImpl.ROOT, copy.resourceId);
		}
	}
	
	/**
	 * Adds dest's folder as a parent of src, then removes src's old parent.
	 */
	public static void move(GoogleDataEntry src, GoogleDataEntry dest) throws IOException {
		// If adding to dest throws, the removal never runs and src stays in its old folder.
		GGDocPathHelper helper = new GGDocPathHelper(src.getPath());
		DocsClient client = getInstance().getClient(helper.getPassword());
		String resourceId = helper.getGoogleId();
		client.executeAddToCollection(new GGDocPathHelper(dest.getPath()).getGoogleId(), resourceId);
		// The old parent is found from src's parent path.
		client.executeRemoveFromCollection(new GGDocPathHelper(src.getParentPath()).getGoogleId(), resourceId);
	}

	/**
	 * content must really be a FileContentCounter, or the cast below throws ClassCastException.
	 * The counting body lets the listener follow progress, and the id of the entry the server
	 * created is returned.
	 */
	public String uploadFile(FileContentCounter.ProgressListener listener, FileContent content, String token,
			String rcId, String userId) throws IOException, JSONException {
			DocsUrl url = DocsUrl.forUploadFile(rcId, content, getClient(token), userId);
	        HttpResponse response = getClient(token).executePutDocument(url, (FileContentCounter) content);
	        DocumentListEntry entry = response.parseAs(DocumentListEntry.class);
	        return entry.id;
	}


	/**
	 * Drops cached data for the user and token carried in the path.
	 */
	public static void logOut(String path) throws HttpResponseException {
		GGDocPathHelper helper = new GGDocPathHelper(path);
		GoogleCloudDatabase.getInstance().cleanCache(helper.getUserName(), helper.getPassword());
	}

	/**
	 * Returns the created entry. A null result and every other failure surface as IOException; for
	 * the null case the message is Can't create directory.
	 */
	public static CloudEntry createCollection(String parentPath, String rcId,
			String newName, String token, String userinfo) throws IOException {

		try {
			CloudEntry entry = getInstance().getClient(token).executeCreateCollection(parentPath, newName, rcId, userinfo);

			if (entry == null) {
				throw new IOException("Can't create directory");
			}
			return entry;
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}

	}
}
