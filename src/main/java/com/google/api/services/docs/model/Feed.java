/*
 * Feed-level fields shared by feed responses; DocumentListFeed adds entries and largest
 * changestamp.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

import java.util.List;

public class Feed {
    @Key
    public String id;
    @Key
    public String title;
    @Key("@gd:etag")
    public String etag;
    @Key
    public String updated;
    @Key("link")
    public List<Link> links;
    @Key("author")
    public Author authorRequest;
}
