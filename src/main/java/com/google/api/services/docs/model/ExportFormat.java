/*
 * A DocsFormat for export formats; it adds no fields.
 */
package com.google.api.services.docs.model;

public class ExportFormat extends DocsFormat {
	
}
