/*
 * A DocsFormat for import formats; it adds no fields.
 */
package com.google.api.services.docs.model;

public class ImportFormat extends DocsFormat {
	
}
