package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFeed extends Feed {

	@Key("entry")
	public List<DocumentListEntry> docs = new ArrayList<DocumentListEntry>();
	
	@Key("docs:largestChangestamp")
	public Changestamp changestamp;

	public String userId;
	
	/**
	 * Returns the first entry with a matching resourceId, or null. A null list gives null;
	 * resourceId must be non-null.
	 */
	public static DocumentListEntry find(List<DocumentListEntry> docs, String resourceId){
		if(docs != null)
		for (DocumentListEntry entry : docs) {
			if(resourceId.equals(entry.resourceId))return entry;
		}
		return null;
	}
}
