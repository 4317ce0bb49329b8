/*
 * Maps a format's source and target attributes, shared by import and export formats.
 */
package com.google.api.services.docs.model;

import com.google.api.client.util.Key;

public class DocsFormat{

    @Key("@source")
    public String source;

    @Key("@target")
    public String target;

	@Override
	public String toString() {
		return "ImportFormat [source=" + source + ", target=" + target +"]";
	}
    
}
