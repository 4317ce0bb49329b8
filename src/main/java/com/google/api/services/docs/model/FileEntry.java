/*
 * Maps the Atom entry fields of a document by their gd:, docs: and app: names, with etag inherited
 * from Entry. resourceId is matched by DocumentListFeed.find, links is searched with Link.find for
 * edit and upload URLs, and changestamp feeds the start index of the changes feed.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import java.util.List;

public class FileEntry extends Entry {

	@Key("id")
	public String id;

	@Key("published")
	public String published;

	@Key("updated")
	public String updated;

	@Key("app:edited")
	public String edited;

	/**
	 * The kind category, found with Category.find and SCHEME_KIND, selects the export suffix in
	 * DocsUrl.forDownloadResource.
	 */
	@Key("category")
	public List<Category> category;

	@Key("title")
	public String title;

    /**
     * content.src is the base URL that forDownloadResource appends the export suffix to.
     */
    @Key("content")
    public GDocContent content;
    
    @Key("link")
    public List<Link> links;

	@Key("author")
	public Author author;

	
    @Key("gd:resourceId")
    public String resourceId;

    @Key("gd:lastModifiedBy")
    public Author lastModifiedBy;
    
    @Key("gd:lastViewed")
    public Author lastViewed;

    @Key("docs:description")
    public String description;

    @Key("docs:md5Checksum")
    public String md5Checksum;
    
    @Key("docs:filename")
    public String filename;
    
    @Key("docs:suggestedFilename")
    public String suggestedFilename;
    
    @Key("gd:feedLink")
    public Link feedLink;
    
	@Key("docs:changestamp")
	public Changestamp changestamp;

	/**
	 * Lists one field per line; etag and changestamp are left out.
	 */
	@Override
	public String toString() {
		return "id=" + id + " \n" + "published=" + published + " \n" + "updated=" + updated + " \n" + "edited=" + edited + " \n" + "category="
				+ category + " \n" + "title=" + title + " \n" + "content=" + content + " \n" + "author=" + author + " \n" + "links=" + links
				+ " \n" + "resourceId=" + resourceId + " \n" + "lastModifiedBy=" +lastModifiedBy+" \n"+ "lastViewed="
				+ lastViewed +" \n"+ "description="+ description + " \n"+ "md5Checksum=" + md5Checksum +" \n"+ "filename=" + filename + " \n"+ "suggestedFilename="
				+ suggestedFilename + " \n"+ "feedLink=" + feedLink +"";
	}
	
	
}
