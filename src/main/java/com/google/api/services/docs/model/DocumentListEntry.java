/*
 * One document list entry with trash, removal and quota fields added to FileEntry. rowId starts at
 * -1 and userId is not mapped from the feed.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;
import com.google.api.client.util.Value;

public class DocumentListEntry extends FileEntry{

    @Key("gd:deleted")
    public Object isTrash;

    @Key("docs:removed")
    public Object isDeleted;
    
    @Key("docs:writersCanInvite")
    @Value
    public boolean writerCanInvite;
    
	@Key("gd:quotaBytesUsed")
	public long quotaBytesUsed;
	
	public long rowId = -1;
	
	public String userId;

	/**
	 * Builds the root entry from a feed: resourceId is "folder:root", id is the feed's userId, and
	 * changestamp is the feed's largest one.
	 */
	public DocumentListEntry(DocumentListFeed docFeed) {
		author = docFeed.authorRequest;
		id = docFeed.userId;
		title = docFeed.title;
		updated = docFeed.updated;
		etag = docFeed.etag;
		resourceId = "folder:root";
		userId = docFeed.userId;
		changestamp = docFeed.changestamp;
	}

	public DocumentListEntry() {
	}
	 
	@Override
	public String toString() {
		return String.format("DocumentListEntry [title=%s, "
						+ ", changestamp=%s"
						+ ", id=%s, author=%s, links=%s, resourceId=%s]", title, changestamp, id, author, links, resourceId);
	}
}
