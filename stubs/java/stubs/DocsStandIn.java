package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * STAND-IN, not Google's code: a small working replacement of the Documents List API (version 3)
 * calls the app makes, on docs.google.com/feeds, over the accounts of {@link GoogleStandIn}. Every
 * feed and entry is built from the accounts' state; see shared docs-api.md for the calls.
 */
class DocsStandIn implements HttpHandler {
	static final int PAGE_SIZE = 3;
	private static final String BASE = "https://docs.google.com/feeds";
	private static final String FULL = BASE + "/default/private/full";
	private static final String UPLOAD = BASE + "/upload/create-session/default/private/full";
	private static final String ATOM = "application/atom+xml; charset=UTF-8";
	private static final String KIND = "http://schemas.google.com/g/2005#kind";
	private static final String RESUMABLE = "http://schemas.google.com/g/2005#resumable-create-media";
	private static final String NAMESPACES = " xmlns=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:app=\"http://www.w3.org/2007/app\" xmlns:docs=\"http://schemas.google.com/docs/2007\""
			+ " xmlns:gd=\"http://schemas.google.com/g/2005\" xmlns:openSearch=\"http://a9.com/-/spec/opensearch/1.1/\"";

	/** Open resumable uploads: the account and the folder each one goes into, and its title. */
	private final Map<String, String[]> mUploads = new ConcurrentHashMap<>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			String email = authorization == null ? null
					: GoogleStandIn.ACCESS_TOKENS.get(authorization.replaceFirst("^(OAuth|Bearer) ", ""));
			DocsAccount account = email == null ? null : GoogleStandIn.ACCOUNTS.get(email);
			if (account == null) {
				GoogleStandIn.send(exchange, 401, "text/plain", "Token invalid");
				return;
			}
			synchronized (account) {
				route(exchange, account);
			}
		} catch (RuntimeException e) {
			GoogleStandIn.send(exchange, 400, "text/plain", String.valueOf(e));
		}
	}

	private void route(HttpExchange exchange, DocsAccount account) throws IOException {
		String method = exchange.getRequestMethod();
		String[] path = exchange.getRequestURI().getRawPath().substring("/feeds/".length()).split("/");
		for (int i = 0; i < path.length; i++) {
			path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
		}
		Map<String, String> query = GoogleStandIn.parseForm(exchange.getRequestURI().getRawQuery());
		String route = method + " " + String.join("/", path);
		boolean full = route.contains(" default/private/full");
		if (route.equals("GET metadata/default")) {
			GoogleStandIn.send(exchange, 200, ATOM, "<entry" + NAMESPACES + "><id>" + BASE
					+ "/metadata/default</id><title>Metadata</title>" + author("author", account)
					+ "<gd:quotaBytesUsed>" + account.quotaBytesUsed() + "</gd:quotaBytesUsed>"
					+ "<gd:quotaBytesTotal>1073741824</gd:quotaBytesTotal></entry>");
		} else if (route.equals("GET default/private/full")) {
			feed(exchange, account, account.list(), FULL + "?", query);
		} else if (route.equals("GET default/private/changes")) {
			int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
			feed(exchange, account, account.changes(start), BASE + "/default/private/changes?start-index=" + start + "&",
					query);
		} else if (method.equals("GET") && path[0].equals("download")) {
			download(exchange, account.get(query.get("id")), query.get("exportFormat"));
		} else if (full && method.equals("DELETE") && path.length == 4) {
			DocsAccount.Resource resource = account.get(path[3]);
			if (!ifMatch(exchange, resource)) {
				return;
			}
			account.remove(resource);
			GoogleStandIn.send(exchange, 200, null, new byte[0]);
		} else if (full && method.equals("DELETE") && path.length == 6 && path[4].equals("contents")) {
			DocsAccount.Resource resource = account.get(path[5]);
			boolean removed = resource != null && account.removeParent(resource, path[3]);
			GoogleStandIn.send(exchange, removed ? 200 : 404, "text/plain", removed ? "" : "Not in that folder");
		} else if (full && method.equals("PUT") && path.length == 4) {
			DocsAccount.Resource resource = account.get(path[3]);
			if (ifMatch(exchange, resource)) {
				account.rename(resource, text(parse(exchange), "title"));
				GoogleStandIn.send(exchange, 200, ATOM, entry(account, resource, true));
			}
		} else if (full && method.equals("POST") && path.length == 5 && path[4].equals("contents")) {
			intoFolder(exchange, account, path[3], parse(exchange));
		} else if (full && method.equals("POST") && path.length == 3) {
			Element body = parse(exchange);
			DocsAccount.Resource resource = account.get(idOf(body));
			if (resource == null || resource.isFolder()) {
				GoogleStandIn.send(exchange, 400, "text/plain", "Only files and documents can be copied");
			} else {
				GoogleStandIn.send(exchange, 201, ATOM, entry(account, account.copy(resource, text(body, "title")), true));
			}
		} else if (method.equals("POST") && route.startsWith("POST upload/create-session/default/private/full")) {
			String folder = path.length == 7 ? path[5] : DocsAccount.ROOT;
			String title = text(parse(exchange), "title");
			String slug = exchange.getRequestHeaders().getFirst("Slug");
			String session = GoogleStandIn.newToken();
			mUploads.put(session, new String[] { account.email, folder,
					title != null ? title : URLDecoder.decode(slug, StandardCharsets.UTF_8) });
			exchange.getResponseHeaders().set("Location", BASE + "/upload/session/" + session);
			GoogleStandIn.send(exchange, 200, null, new byte[0]);
		} else if (method.equals("PUT") && path.length == 3 && path[0].equals("upload") && path[1].equals("session")) {
			String[] upload = mUploads.get(path[2]);
			if (upload == null || !upload[0].equals(account.email)) {
				GoogleStandIn.send(exchange, 404, "text/plain", "No such upload");
				return;
			}
			mUploads.remove(path[2]);
			DocsAccount.Resource file = account.createFile(upload[2], GoogleStandIn.readBody(exchange), upload[1]);
			GoogleStandIn.send(exchange, 201, ATOM, entry(account, file, true));
		} else {
			GoogleStandIn.send(exchange, 404, "text/plain", "Not found: " + route);
		}
	}

	/**
	 * An entry holding the id of an existing resource adds the folder as its parent; one with the
	 * folder kind makes a new folder there.
	 */
	private void intoFolder(HttpExchange exchange, DocsAccount account, String folder, Element body) throws IOException {
		String id = idOf(body);
		DocsAccount.Resource resource;
		if (id != null) {
			resource = account.get(id);
			if (resource == null || !account.addParent(resource, folder)) {
				GoogleStandIn.send(exchange, 404, "text/plain", "No such resource or folder");
				return;
			}
		} else if (isFolderKind(body)) {
			resource = account.createFolder(text(body, "title"), folder);
		} else {
			GoogleStandIn.send(exchange, 400, "text/plain", "Expected an id or the folder kind");
			return;
		}
		GoogleStandIn.send(exchange, 201, ATOM, entry(account, resource, true));
	}

	private void download(HttpExchange exchange, DocsAccount.Resource resource, String format) throws IOException {
		if (resource == null || resource.isFolder()) {
			GoogleStandIn.send(exchange, 404, "text/plain", "No such file");
		} else if (resource.kind.equals("file")) {
			GoogleStandIn.send(exchange, 200, "application/octet-stream", resource.content);
		} else if ("txt".equals(format) && !resource.kind.equals("spreadsheet")) {
			GoogleStandIn.send(exchange, 200, "text/plain; charset=UTF-8", resource.content);
		} else if ("csv".equals(format) && resource.kind.equals("spreadsheet")) {
			GoogleStandIn.send(exchange, 200, "text/csv; charset=UTF-8", resource.content);
		} else {
			GoogleStandIn.send(exchange, 400, "text/plain", "Unsupported exportFormat " + format);
		}
	}

	private static boolean ifMatch(HttpExchange exchange, DocsAccount.Resource resource) throws IOException {
		String ifMatch = exchange.getRequestHeaders().getFirst("If-Match");
		if (resource == null) {
			GoogleStandIn.send(exchange, 404, "text/plain", "No such resource");
		} else if (ifMatch == null || !(ifMatch.equals("*") || ifMatch.equals(resource.etag()))) {
			GoogleStandIn.send(exchange, 412, "text/plain", "Precondition Failed: the etag is stale");
		} else {
			return true;
		}
		return false;
	}

	/** A page of at most PAGE_SIZE entries, from the query's start, with a next link when more remain. */
	private static void feed(HttpExchange exchange, DocsAccount account, List<DocsAccount.Resource> resources,
			String self, Map<String, String> query) throws IOException {
		int start = Integer.parseInt(query.getOrDefault("start", "0"));
		int end = Math.min(resources.size(), start + PAGE_SIZE);
		StringBuilder xml = new StringBuilder("<feed").append(NAMESPACES).append(" gd:etag=\"W/&quot;")
				.append(account.largestChangestamp()).append("&quot;\"><id>").append(escape(self)).append("</id><updated>")
				.append(Instant.now()).append("</updated><title>Available Documents - ").append(escape(account.email))
				.append("</title>").append(link(RESUMABLE, UPLOAD));
		if (end < resources.size()) {
			xml.append(link("next", self + "start=" + end));
		}
		xml.append(author("author", account)).append("<openSearch:totalResults>").append(resources.size())
				.append("</openSearch:totalResults><docs:largestChangestamp value=\"").append(account.largestChangestamp())
				.append("\"/>");
		for (DocsAccount.Resource resource : resources.subList(Math.min(start, end), end)) {
			xml.append(entry(account, resource, false));
		}
		GoogleStandIn.send(exchange, 200, ATOM, xml.append("</feed>").toString());
	}

	private static String entry(DocsAccount account, DocsAccount.Resource resource, boolean alone) {
		String id = URLEncoder.encode(resource.resourceId, StandardCharsets.UTF_8);
		StringBuilder xml = new StringBuilder("<entry").append(alone ? NAMESPACES : "");
		if (resource.removed) {
			return xml.append("><id>").append(FULL).append('/').append(id).append("</id><gd:resourceId>")
					.append(resource.resourceId).append("</gd:resourceId><docs:removed/><docs:changestamp value=\"")
					.append(resource.changestamp).append("\"/></entry>").toString();
		}
		xml.append(" gd:etag=\"").append(escape(resource.etag())).append("\"><id>").append(FULL).append('/').append(id)
				.append("</id><published>").append(resource.published).append("</published><updated>")
				.append(resource.updated).append("</updated><app:edited>").append(resource.updated)
				.append("</app:edited><title>").append(escape(resource.title)).append("</title><category scheme=\"")
				.append(KIND).append("\" term=\"http://schemas.google.com/docs/2007#").append(resource.kind)
				.append("\" label=\"").append(resource.kind).append("\"/>");
		if (resource.isFolder()) {
			xml.append("<content type=\"application/atom+xml;type=feed\" src=\"").append(FULL).append('/').append(id)
					.append("/contents\"/>").append(link(RESUMABLE, UPLOAD + "/" + id + "/contents"));
		} else {
			xml.append("<content type=\"").append(resource.kind.equals("file") ? "application/octet-stream" : "text/html")
					.append("\" src=\"").append(BASE).append("/download/").append(resource.kind).append("?id=").append(id)
					.append("\"/>");
		}
		xml.append(link("alternate", "https://docs.google.com/" + resource.kind + "/d/" + id + "/edit"))
				.append(link("edit", FULL + "/" + id));
		for (String parent : resource.parents) {
			if (!parent.equals(DocsAccount.ROOT)) {
				xml.append(link("http://schemas.google.com/docs/2007#parent",
						FULL + "/" + URLEncoder.encode(parent, StandardCharsets.UTF_8)));
			}
		}
		xml.append(author("author", account)).append("<gd:resourceId>").append(resource.resourceId)
				.append("</gd:resourceId>").append(author("gd:lastModifiedBy", account)).append("<gd:quotaBytesUsed>")
				.append(resource.content.length).append("</gd:quotaBytesUsed>");
		if (resource.kind.equals("file")) {
			xml.append("<docs:md5Checksum>").append(md5(resource.content)).append("</docs:md5Checksum>");
		}
		return xml.append("<docs:changestamp value=\"").append(resource.changestamp).append("\"/></entry>").toString();
	}

	private static String link(String rel, String href) {
		return "<link rel=\"" + rel + "\" type=\"application/atom+xml\" href=\"" + escape(href) + "\"/>";
	}

	private static String author(String element, DocsAccount account) {
		String email = escape(account.email);
		return "<" + element + "><name>" + email.substring(0, email.indexOf('@')) + "</name><email>" + email
				+ "</email></" + element + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String md5(byte[] content) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element parse(HttpExchange exchange) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(GoogleStandIn.readBody(exchange)));
			return document.getDocumentElement();
		} catch (Exception e) {
			throw new IllegalArgumentException("Not an Atom entry: " + e.getMessage());
		}
	}

	private static String text(Element entry, String name) {
		NodeList nodes = entry.getElementsByTagNameNS("http://www.w3.org/2005/Atom", name);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
	}

	/** The resource id at the end of the entry's id, or null. */
	private static String idOf(Element entry) {
		String id = text(entry, "id");
		return id == null ? null : URLDecoder.decode(id.substring(id.lastIndexOf('/') + 1), StandardCharsets.UTF_8);
	}

	private static boolean isFolderKind(Element entry) {
		NodeList categories = entry.getElementsByTagNameNS("http://www.w3.org/2005/Atom", "category");
		for (int i = 0; i < categories.getLength(); i++) {
			if (((Element) categories.item(i)).getAttribute("term").endsWith("#folder")) {
				return true;
			}
		}
		return false;
	}
}
