/*
 * Holds one feed link (href, rel, type) bound to the XML attributes through @Key, and looks up
 * links by rel in entry link lists. It also stores link lists as a JSON array string. toDB writes
 * that string and fromDB rebuilds the list from it, so the two formats must stay in step.
 */
package com.google.api.services.docs.model;

import android.text.TextUtils;

import com.mivavan.remote.googlecloud.util.GGDocPathHelper;
import com.google.api.client.util.Key;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Link {
	
	@Key("@href")
	public String href;
	
	@Key("@rel")
	public String rel;
	
	@Key("@type")
	public String type;

	public Link() {
		
	}
	
	/**
	 * All three keys must be present with string values, or getString throws JSONException and the
	 * link cannot be rebuilt.
	 */
	public Link(String jsonstr) throws JSONException {
		JSONObject jo = new JSONObject(jsonstr);
		href = jo.getString("href");
		rel = jo.getString("rel");
		type = jo.getString("type");
	}
	
	public static final String THUMBNAIL = "http://schemas.google.com/docs/2007/thumbnail";
	public static final String EDIT = "edit";
	public static final String BATCH = "http://schemas.google.com/g/2005#batch";
	public static final String ALTERNATE = "alternate";
	public static final String NEXT = "next";
	public static final String RESUMABLE_CREATE_MEDIA = "http://schemas.google.com/g/2005#resumable-create-media";
	public static final String RESUMABLE_EDIT_MEDIA = "http://schemas.google.com/g/2005#resumable-edit-media";
	public static final String PARENT = "http://schemas.google.com/docs/2007#parent";
	public static final String ACCESSCONTROLLIST = "http://schemas.google.com/acl/2007#accessControlList";
	public static final String REVISIONS = "http://schemas.google.com/docs/2007/revisions";
	public static final String SELF = "self";
	public static final String EDIT_MEDIA = "edit-media";

	/**
	 * Returns the href of the first link whose rel matches exactly, or null when the list is null
	 * or nothing matches; rel must be non-null because equals is called on it.
	 */
	public static String find(List<Link> links, String rel) {
		if (links != null)
			for (Link link : links) {
				if (rel.equals(link.rel))
					return link.href;
			}
		return null;
	}

	public static String findUploadUrl(DocumentListEntry entry, String rel) {
        // The default create-session URL is returned both for a null entry and when no link has
        // the wanted rel.
        if (entry == null) return "https://docs.google.com/feeds/upload/create-session/default/private/full";
        for (Link link : entry.links) {
            if (rel.equals(link.rel))
                return link.href;
        }
        return "https://docs.google.com/feeds/upload/create-session/default/private/full";
    }

    public static ArrayList<String> findParentIds(DocumentListEntry entry, String rel) {
    	List<Link> links = entry.links;
    	ArrayList<String> parentIds = new ArrayList<String>();
        if (links != null) {
            for (Link link : links) {
                if (rel.equals(link.rel))
                    parentIds.add(GGDocPathHelper.getFilename(link.href));

            }
            // A weak etag starts with W/"; only an entry with a strong etag and no matching link
            // gets the encoded root folder id, and a null link list gives an empty result.
            if (parentIds.isEmpty() && !entry.etag.startsWith("W/\"")) {
                parentIds.add("folder%3Aroot");
            }
        }
        return parentIds;
    }
	
	public static String toDB(List<Link> links) {
		JSONArray jarr = new JSONArray();
		if (links != null)
			for (Link link : links)
				jarr.put(link.toDB());
		return jarr.toString();
	}
	
	public String toDB() {
		JSONObject jo = new JSONObject();
		try {
			jo.put("href", href);
			jo.put("rel", rel);
			jo.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jo.toString();
	}
	@Override
	public String toString() {
		return toDB();
	}
	
	/**
	 * @param jarrstr source string for links in the form of a json array
	 * @return array of links
	 * @throws JSONException 
	 */
	public static List<Link> fromDB(String jarrstr) throws JSONException {
		List<Link> links = null;
		// Null or empty input gives null rather than an empty list, while "[]" gives an empty
		// list.
		if (!TextUtils.isEmpty(jarrstr)) {
			JSONArray jarr = new JSONArray(jarrstr);
			links = new ArrayList<Link>();
			for (int i = 0; i < jarr.length(); i++) {
				String jstr = jarr.getString(i);
				Link entry = new Link(jstr);
				links.add(entry);
			}
		}
		return links;
	}
	

}
