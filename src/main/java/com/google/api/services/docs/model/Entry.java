package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

/**
 * Base for parsed entries. The etag is read from the gd:etag attribute of the entry element.
 */
public class Entry {

    /**
     * The value of the gd:etag attribute.
     */
    @Key("@gd:etag")
    public String etag;
}
