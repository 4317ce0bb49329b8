/*
 * Two kinds of entry; getType derives the kind from isDirectory.
 */
package com.mivavan.explorercore.fs;

public enum FileType {
	DIRECTORY, FILE;

	public static FileType getType(ExplorerEntry entry) {
		return entry.isDirectory() ? DIRECTORY : FILE;
	}
}
