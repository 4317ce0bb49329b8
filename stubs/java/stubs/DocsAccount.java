package stubs;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN, not Google's code: one account of the Documents List API replacement, held in memory.
 * Every change (new, renamed, moved, removed) takes the account's next change stamp.
 */
public class DocsAccount {
	public static final String ROOT = "folder:root";
	public static final List<String> NATIVE_KINDS = List.of("document", "spreadsheet", "presentation");

	public final String email;
	private int mLargestChangestamp;
	final Map<String, Resource> resources = new LinkedHashMap<>();

	/** A folder, file or native document; removed ones are kept for the changes feed. */
	public static class Resource {
		public final String kind;
		public final String resourceId;
		public final String published = Instant.now().toString();
		public String title;
		public byte[] content = new byte[0];
		public String updated;
		public final Set<String> parents = new LinkedHashSet<>();
		public int changestamp;
		public boolean removed;

		Resource(String kind, String resourceId) {
			this.kind = kind;
			this.resourceId = resourceId;
		}

		public String etag() {
			return "\"" + resourceId.hashCode() + "-" + changestamp + "\"";
		}

		public boolean isFolder() {
			return "folder".equals(kind);
		}
	}

	DocsAccount(String email) {
		this.email = email;
	}

	public synchronized int largestChangestamp() {
		return mLargestChangestamp;
	}

	public synchronized Resource createFolder(String title, String parentId) {
		return add("folder", title, null, parentId);
	}

	public synchronized Resource createFile(String title, byte[] content, String parentId) {
		return add("file", title, content, parentId);
	}

	/**
	 * A native document (kind document, spreadsheet or presentation) with its text content.
	 */
	public synchronized Resource createDocument(String kind, String title, String text, String parentId) {
		if (!NATIVE_KINDS.contains(kind)) {
			throw new IllegalArgumentException(kind);
		}
		return add(kind, title, text.getBytes(StandardCharsets.UTF_8), parentId);
	}

	private Resource add(String kind, String title, byte[] content, String parentId) {
		if (parentId != null && !ROOT.equals(parentId) && !isFolder(parentId)) {
			throw new IllegalArgumentException("no folder " + parentId);
		}
		Resource resource = new Resource(kind, kind + ":" + GoogleStandIn.newToken());
		resource.title = title;
		if (content != null) {
			resource.content = content;
		}
		resource.parents.add(parentId == null ? ROOT : parentId);
		resources.put(resource.resourceId, resource);
		changed(resource);
		return resource;
	}

	public synchronized Resource get(String resourceId) {
		Resource resource = resources.get(resourceId);
		return resource == null || resource.removed ? null : resource;
	}

	public synchronized Resource find(String title) {
		for (Resource resource : resources.values()) {
			if (!resource.removed && resource.title.equals(title)) {
				return resource;
			}
		}
		return null;
	}

	private boolean isFolder(String resourceId) {
		Resource folder = get(resourceId);
		return folder != null && folder.isFolder();
	}

	public synchronized void rename(Resource resource, String title) {
		resource.title = title;
		changed(resource);
	}

	/**
	 * Removes the resource and, for a folder, what it holds.
	 */
	public synchronized void remove(Resource resource) {
		resource.removed = true;
		changed(resource);
		for (Resource child : new ArrayList<>(resources.values())) {
			if (!child.removed && child.parents.contains(resource.resourceId)) {
				remove(child);
			}
		}
	}

	public synchronized boolean addParent(Resource resource, String folderId) {
		if (!ROOT.equals(folderId) && !isFolder(folderId)) {
			return false;
		}
		resource.parents.add(folderId);
		changed(resource);
		return true;
	}

	public synchronized boolean removeParent(Resource resource, String folderId) {
		if (!resource.parents.remove(folderId)) {
			return false;
		}
		changed(resource);
		return true;
	}

	public synchronized Resource copy(Resource resource, String title) {
		return add(resource.kind, title, resource.content.clone(), ROOT);
	}

	/** Resources not removed, in the order they were made. */
	synchronized List<Resource> list() {
		List<Resource> list = new ArrayList<>();
		for (Resource resource : resources.values()) {
			if (!resource.removed) {
				list.add(resource);
			}
		}
		return list;
	}

	/** Resources, removed ones too, changed at a stamp of at least start, by stamp. */
	synchronized List<Resource> changes(int start) {
		List<Resource> list = new ArrayList<>();
		for (Resource resource : resources.values()) {
			if (resource.changestamp >= start) {
				list.add(resource);
			}
		}
		list.sort((a, b) -> a.changestamp - b.changestamp);
		return list;
	}

	synchronized long quotaBytesUsed() {
		long used = 0;
		for (Resource resource : list()) {
			used += resource.content.length;
		}
		return used;
	}

	private void changed(Resource resource) {
		resource.changestamp = ++mLargestChangestamp;
		resource.updated = Instant.now().toString();
	}
}
