package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * STAND-IN, not Google's code: one HTTPS server on 127.0.0.1:443 that answers for
 * accounts.google.com (sign-in, {@link SignInStandIn}) and docs.google.com (the Documents List API
 * replacement, {@link DocsStandIn}). The test JVM resolves those names to this machine through
 * stubs/hosts (-Djdk.net.hosts.file) and trusts the key pair that the build makes
 * (-Dstubs.keystore, -Djavax.net.ssl.trustStore). It starts empty; accounts and their files are
 * made through the calls below.
 */
public final class GoogleStandIn {
	private static final char[] PASSWORD = "changeit".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static HttpsServer sServer;

	static final Map<String, DocsAccount> ACCOUNTS = new ConcurrentHashMap<>();
	/** Authorization codes, refresh tokens and access tokens, each to the email it grants. */
	static final Map<String, String> CODES = new ConcurrentHashMap<>();
	static final Map<String, String> REFRESH_TOKENS = new ConcurrentHashMap<>();
	static final Map<String, String> ACCESS_TOKENS = new ConcurrentHashMap<>();
	/** The account signed in to the browser: the consent page grants access to it. */
	static volatile String sBrowserAccount;

	private GoogleStandIn() {
	}

	public static synchronized void start() throws Exception {
		if (sServer != null) {
			return;
		}
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
			keyStore.load(in, PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/o/oauth2/", new SignInStandIn());
		server.createContext("/feeds/", new DocsStandIn());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		sServer = server;
	}

	/**
	 * A new account, signed in to the browser from now on.
	 */
	public static DocsAccount createAccount(String email) {
		DocsAccount account = new DocsAccount(email);
		ACCOUNTS.put(email, account);
		sBrowserAccount = email;
		return account;
	}

	/**
	 * Revokes every token given for the account, as a user does from the account's settings.
	 */
	public static void revokeTokens(String email) {
		REFRESH_TOKENS.values().removeIf(email::equals);
		ACCESS_TOKENS.values().removeIf(email::equals);
	}

	static String newToken() {
		return Long.toString(Math.abs(RANDOM.nextLong()), 36) + Long.toString(Math.abs(RANDOM.nextLong()), 36);
	}

	static byte[] readBody(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> values = new HashMap<>();
		if (form != null) {
			for (String pair : form.split("&")) {
				int pos = pair.indexOf('=');
				if (pos > 0) {
					values.put(URLDecoder.decode(pair.substring(0, pos), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(pos + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return values;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			exchange.getResponseHeaders().set("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}
}
