/*
 * Builds and sends Documents List requests through one HttpRequestFactory. Every request goes
 * through buildRequest, which sets the application name and GData-Version headers and attaches an
 * Atom parser over the shared namespace dictionary. Answers can therefore be parsed as
 * DocumentListFeed, UserEntry or DocumentListEntry. Reads are plain GETs, writes POST or PUT Atom
 * entries, and delete and update report success from the status code after discarding the body.
 * buildRequest reads the application name on every build, so a call to setApplicationName affects
 * only requests built after it.
 */
package com.google.api.services.docs;

import com.mivavan.remote.cloud.CloudEntry;
import com.mivavan.remote.googlecloud.googledocs.GoogleDataEntryImpl;
import com.mivavan.remote.googlecloud.googledocs.cachedb.GoogleCloudDatabase;
import com.google.api.client.googleapis.GoogleHeaders;
import com.google.api.client.googleapis.xml.atom.GoogleAtom;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpMethod;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.xml.atom.AtomContent;
import com.google.api.client.http.xml.atom.AtomParser;
import com.google.api.client.xml.XmlNamespaceDictionary;
import com.google.api.services.docs.model.Category;
import com.google.api.services.docs.model.DocumentListEntry;
import com.google.api.services.docs.model.DocumentListFeed;
import com.google.api.services.docs.model.FileContentCounter;
import com.google.api.services.docs.model.FileEntry;
import com.google.api.services.docs.model.UserEntry;

import java.io.IOException;
import java.util.Collections;

/**
 * Documents List API (version 3) calls: Atom XML, GData-Version 3.0.
 */
public class DocsClient {
	/**
	 * Maps XML prefixes to namespaces, with Atom as the default namespace for unprefixed elements.
	 * Both AtomParser and AtomContent use this one dictionary, so the prefixes written in request
	 * bodies match the ones parsed from answers.
	 */
	private static final XmlNamespaceDictionary DICTIONARY = new XmlNamespaceDictionary()
			.set("", "http://www.w3.org/2005/Atom")
			.set("app", "http://www.w3.org/2007/app")
			.set("docs", "http://schemas.google.com/docs/2007")
			.set("gd", GoogleAtom.GD_NAMESPACE)
			.set("openSearch", "http://a9.com/-/spec/opensearch/1.1/")
			.set("xml", "http://www.w3.org/XML/1998/namespace");

	private final HttpRequestFactory mRequestFactory;
	private String mApplicationName;

	public DocsClient(HttpRequestFactory requestFactory) {
		mRequestFactory = requestFactory;
	}

	public void setApplicationName(String applicationName) {
		mApplicationName = applicationName;
	}

	/**
	 * Each call makes a new GoogleHeaders and installs it with setHeaders. This is what lets
	 * executePrePostFile cast getHeaders() to GoogleHeaders.
	 */
	private HttpRequest buildRequest(HttpMethod method, DocsUrl url, HttpContent content) throws IOException {
		HttpRequest request = mRequestFactory.buildRequest(method, url, content);
		GoogleHeaders headers = new GoogleHeaders();
		headers.setApplicationName(mApplicationName);
		headers.gdataVersion = "3.0";
		request.setHeaders(headers);
		request.addParser(new AtomParser(DICTIONARY));
		return request;
	}

	/**
	 * Shared by collection creation, adding to a collection and copying. It serializes entry as an
	 * Atom entry, posts it to url and parses the answer as the resulting DocumentListEntry.
	 */
	private DocumentListEntry postEntry(DocsUrl url, FileEntry entry) throws IOException {
		return buildRequest(HttpMethod.POST, url, AtomContent.forEntry(DICTIONARY, entry)).execute()
				.parseAs(DocumentListEntry.class);
	}

	public DocumentListFeed executeGetDocumentListFeed(DocsUrl url) throws IOException {
		return executeGetMetadata(url).parseAs(DocumentListFeed.class);
	}

	public UserEntry executeGetUserEntry(DocsUrl url) throws IOException {
		return executeGetMetadata(url).parseAs(UserEntry.class);
	}

	public HttpResponse executeGetMetadata(DocsUrl url) throws IOException {
		return buildRequest(HttpMethod.GET, url, null).execute();
	}

	/**
	 * Sends the same GET as executeGetMetadata. Only the url decides whether the body is metadata
	 * or document content.
	 */
	public HttpResponse executeGetDocument(DocsUrl url) throws IOException {
		return executeGetMetadata(url);
	}

	public boolean executeDeleteFile(DocsUrl url) throws IOException {
		HttpRequest request = buildRequest(HttpMethod.DELETE, url, null);
		// If-Match "*" makes the delete unconditional, whatever the resource's current etag.
		request.getHeaders().setIfMatch("*");
		HttpResponse response = request.execute();
		// The body is discarded, and only the status decides the result.
		response.ignore();
		return response.isSuccessStatusCode();
	}

	/**
	 * Sends newEntry to the edit link of entry, with newEntry's etag in If-Match.
	 */
	public boolean executeUpdateMetadata(FileEntry newEntry, DocumentListEntry entry) throws IOException {
		HttpRequest request = buildRequest(HttpMethod.PUT, DocsUrl.forEditMetaEntry(entry),
				AtomContent.forEntry(DICTIONARY, newEntry));
		request.getHeaders().setIfMatch(newEntry.etag);
		HttpResponse response = request.execute();
		response.ignore();
		return response.isSuccessStatusCode();
	}

	/**
	 * Opens a resumable upload: the answer's Location header is where the bytes go.
	 */
	public HttpResponse executePrePostFile(DocsUrl url, FileContentCounter content) throws IOException {
		HttpRequest request = buildRequest(HttpMethod.POST, url, AtomContent.forEntry(DICTIONARY, content.getEntry()));
		// This cast is safe only because buildRequest installs a GoogleHeaders.
		GoogleHeaders headers = (GoogleHeaders) request.getHeaders();
		headers.setSlugFromFileName(content.getFile().getName());
		// These headers announce the type and length of the bytes that a later executePutDocument
		// sends to the Location url.
		headers.set("X-Upload-Content-Type", content.getType());
		headers.set("X-Upload-Content-Length", String.valueOf(content.getLength()));
		return request.execute();
	}

	/**
	 * The FileContentCounter itself is the request body, so its type and length describe the
	 * upload.
	 */
	public HttpResponse executePutDocument(DocsUrl url, FileContentCounter content) throws IOException {
		return buildRequest(HttpMethod.PUT, url, content).execute();
	}

	/**
	 * Creates a folder in the folder parentResourceId and puts it in userId's cache, so that files
	 * can be uploaded into it at once.
	 */
	public CloudEntry executeCreateCollection(String parentPath, String newName, String parentResourceId,
			String userId) throws IOException {
		FileEntry folder = new FileEntry();
		folder.title = newName;
		// The folder category is what makes the posted entry a collection rather than a document.
		folder.category = Collections.singletonList(Category.CAT_FOLDER);
		DocumentListEntry entry = postEntry(DocsUrl.forCreateCollection(parentResourceId), folder);
		// userId is set before updateCache, so the new folder is cached under the right account.
		// Files can then be uploaded into it before the next sync.
		entry.userId = userId;
		GoogleCloudDatabase.getInstance().updateCache(entry);
		return new GoogleDataEntryImpl(parentPath, entry);
	}

	/**
	 * The id by which an entry names an existing resource.
	 */
	private static String entryId(String resourceId) {
		// DocsUrl builds the id as the resource's address in the default/private/full feed,
		// appended to ROOT_URL.
		return new DocsUrl(DocsUrl.ROOT_URL + "/default/private/full").append(resourceId).build();
	}

	/**
	 * Adds the folder (folder:root is the top level) as a parent of the resource.
	 */
	public DocumentListEntry executeAddToCollection(String folderResourceId, String resourceId) throws IOException {
		FileEntry entry = new FileEntry();
		entry.id = entryId(resourceId);
		// The entry carries only an id. Posting it to the folder's collection url links the
		// existing resource into the folder instead of creating a new one.
		return postEntry(DocsUrl.forCreateCollection(folderResourceId), entry);
	}

	public boolean executeRemoveFromCollection(String folderResourceId, String resourceId) throws IOException {
		// Reuses executeDeleteFile, so the removal is unconditional (If-Match "*") and is reported
		// by status code.
		return executeDeleteFile(DocsUrl.forCreateCollection(folderResourceId).append(resourceId));
	}

	/**
	 * Copies a file or document to the top level, under the title given.
	 */
	public DocumentListEntry executeCopyDocument(String resourceId, String title) throws IOException {
		FileEntry entry = new FileEntry();
		entry.id = entryId(resourceId);
		entry.title = title;
		// The entry names an existing resource by id and carries a new title. Posted to the
		// top-level feed, it yields the copy's DocumentListEntry.
		return postEntry(DocsUrl.forDefaultPrivateFull(), entry);
	}
}
