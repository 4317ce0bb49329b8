package com.mivavan.explorercore.fs.local;

import java.io.File;

/**
 * A local entry made straight from a File, as transfers make for the folders they create.
 */
public class LocalEntryLite extends LocalEntry {

	public LocalEntryLite(File file) {
		super(file);
	}
}
