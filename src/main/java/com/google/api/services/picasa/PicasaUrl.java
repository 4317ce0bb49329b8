package com.google.api.services.picasa;

import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.util.Key;

public class PicasaUrl extends GoogleUrl {
	
	@Key("max-results")
	public Integer maxResults;
	
	@Key
	public String kinds;

	/** Root URL of the Picasa Web Albums data service. */
	public static final String ROOT_URL="https://picasaweb.google.com/data/";

	/** Whether to pretty print HTTP requests and responses. */
	private static final boolean PRETTY_PRINT = true;
	
	public PicasaUrl(String encodedUrl) {
		super(encodedUrl);
		// Every Picasa URL asks for pretty-printed responses.
		this.prettyprint = PRETTY_PRINT;
	}
	
	/**
	 * ROOT_URL already ends in a slash, so relativePath should not start with one.
	 */
	public static PicasaUrl relativeToRoot(String relativePath) {
		return new PicasaUrl(ROOT_URL + relativePath);
	}

}
