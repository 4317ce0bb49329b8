/*
 * Builds request URLs for the document list feeds on top of GoogleUrl, whose @Key fields become
 * query parameters. Static factories start from ROOT_URL and add path parts, or wrap a URL taken
 * from an entry, such as its content source, edit link or upload location. Setters change one
 * query flag and return the same instance, so calls chain. The changes feed reads the stored root
 * entry from GoogleCloudDatabase, and the upload URL needs one HTTP round trip.
 */
package com.google.api.services.docs;

import com.mivavan.remote.googlecloud.googledocs.GoogleDataEntryImpl;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.util.Key;
import com.google.api.services.docs.model.Category;
import com.google.api.services.docs.model.DocumentListEntry;
import com.google.api.services.docs.model.FileContent;
import com.google.api.services.docs.model.FileContentCounter;
import com.google.api.services.docs.model.Link;

import java.io.IOException;

import org.json.JSONException;

public class DocsUrl extends GoogleUrl {
	public static final String ROOT_URL = "https://docs.google.com/feeds";
	private static final boolean PRETTY_PRINT = true;
	private static final boolean CONVERT = false;
	private static final boolean SHOWROOT = true;

	/**
	 * Each flag stays null until a setter runs, and a null field adds no query parameter.
	 */
	@Key
	protected Boolean convert;
	@Key
	protected Boolean showroot;
	@Key
	protected Boolean delete;
	@Key
	protected Boolean showfolders;

	public DocsUrl enableDirs() {
		showfolders = true;
		return this;
	}

	public DocsUrl disableDirs() {
		showfolders = false;
		return this;
	}

	public DocsUrl(String str) {
		super(str);
	}

	private static DocsUrl forDocsRoot() {
		return new DocsUrl(ROOT_URL).enablePrettyPrint();
	}

	public static DocsUrl forDocsURL(String docsAPI) {
		return new DocsUrl(docsAPI).enablePrettyPrint();
	}

	/**
	 * Adds one path part per slash-separated piece after the parts already present, so
	 * "abc/contents" adds two parts.
	 */
	public DocsUrl append(String str) {
		for (String part : str.split("/"))
			this.getPathParts().add(part);
		return this;
	}

	/**
	 * Gives ROOT_URL/default with pretty print on; the private and public factories extend it.
	 */
	private static DocsUrl forDefault() {
		DocsUrl result = forDocsRoot();
		result.getPathParts().add("default");
		return result;
	}

	/**
	 * The kind term's index in GDOCSTYPE picks the export suffix at the same index of
	 * GDOCSEXPORTFORMAT, which is appended to content.src. A kind not in the list leaves the
	 * suffix empty, and doc.content must be set.
	 */
	public static DocsUrl forDownloadResource(DocumentListEntry doc) {
		int typeIndex = GoogleDataEntryImpl.GDOCSTYPE.indexOf(Category.find(doc.category, Category.SCHEME_KIND));
		String suffix = "";
		if (typeIndex >= 0)
			suffix = GoogleDataEntryImpl.GDOCSEXPORTFORMAT.get(typeIndex);
		return new DocsUrl(doc.content.src + suffix);
	}

	public static DocsUrl forDefaultPrivateFull() {
		DocsUrl result = forDefault();
		result.getPathParts().add("private");
		result.getPathParts().add("full");
		return result;
	}

	public static DocsUrl forDefaultPrivateChanges(String userId) throws JSONException {
		DocsUrl result = forDefault();
		result.getPathParts().add("private");
		result.getPathParts().add("changes");
		// One past the stored root changestamp, so only newer changes are listed: a stored 120
		// gives start-index 121.
		result.set("start-index", getNextChangestamp(userId));
		return result;
	}

	private static Integer getNextChangestamp(String userid) throws JSONException {
		GoogleCloudDatabase database = GoogleCloudDatabase.getInstance();
		DocumentListEntry root = database.loadGEntry(GoogleDataEntryImpl.ROOT, userid);
		return root.changestamp.value + 1;
	}

	public static DocsUrl forDefaultMetadata() {
		// Built without pretty print: ROOT_URL/metadata/default.
		DocsUrl result = new DocsUrl(ROOT_URL);
		result.getPathParts().add("metadata");
		result.getPathParts().add("default");
		return result;
	}

	public static DocsUrl forDefaultPublicFull() {
		DocsUrl result = forDefault();
		result.getPathParts().add("public");
		result.getPathParts().add("full");
		return result;
	}

	public static DocsUrl forEditMetaEntry(DocumentListEntry dle) {
		String editMetaLink = Link.find(dle.links, Link.EDIT);
		return new DocsUrl(editMetaLink);
	}

	public static DocsUrl forCreateCollection(String rcId) {
		// Gives ROOT_URL/default/private/full/<rcId>/contents.
		return forDefaultPrivateFull().append(rcId).append("contents");
	}

	/**
	 * Finds the resumable-create-media link on the stored folder entry, pre-posts with convert
	 * off, and returns the Location header's URL, where the file body goes next. fc must be a
	 * FileContentCounter, since it is cast.
	 */
	public static DocsUrl forUploadFile(String folderId, FileContent fc,
			DocsClient httpClient, String userid) throws IOException, JSONException{
        String startInsert = Link.findUploadUrl(GoogleCloudDatabase.getInstance().loadEntry(folderId, userid),
                Link.RESUMABLE_CREATE_MEDIA);
        DocsUrl uploadUrl = DocsUrl.forDocsURL(startInsert).disableConvert();
        // pre-post to get the location of the resumable upload
        HttpResponse response = httpClient.executePrePostFile(uploadUrl,  (FileContentCounter)fc);
		String location = (String) response.getHeaders().get("Location");
		return DocsUrl.forDocsURL(location);
	}

    public DocsUrl enablePrettyPrint() {
      prettyprint = PRETTY_PRINT;
      return this;
    }

    public DocsUrl disablePrettyPrint() {
        prettyprint = false;
        return this;
      }

	private DocsUrl disableConvert() {
		convert = false;
		return this;
	}

	private DocsUrl enableConvert() {
		convert = true;
		return this;
	}

	public DocsUrl disableShowRoot() {
		showroot = false;
		return this;
	}

	public DocsUrl enableShowRoot() {
		showroot = true;
		return this;
	}

	public DocsUrl delete() {
		delete = true;
		return this;
	}

	/**
	 * trash() sends delete=false, while delete() sends delete=true.
	 */
	public DocsUrl trash() {
		delete = false;
		return this;
	}
	 
}
