package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * STAND-IN, not Google's code: the OAuth 2.0 (draft 10) endpoints of accounts.google.com. The
 * consent page grants at once, to the account signed in to the browser, and puts the code in its
 * title; the token endpoint trades codes and refresh tokens for tokens.
 */
class SignInStandIn implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if ("GET".equals(exchange.getRequestMethod()) && path.equals("/o/oauth2/auth")) {
			// Only response_type is read; client_id, redirect_uri and scope are ignored, unlike
			// Google, which rejects an unknown client_id.
			Map<String, String> query = GoogleStandIn.parseForm(exchange.getRequestURI().getRawQuery());
			String account = GoogleStandIn.sBrowserAccount;
			if (account == null || !"code".equals(query.get("response_type"))) {
				GoogleStandIn.send(exchange, 400, "text/html", page("Denied error=invalid_request"));
				return;
			}
			String code = GoogleStandIn.newToken();
			GoogleStandIn.CODES.put(code, account);
			GoogleStandIn.send(exchange, 200, "text/html; charset=UTF-8", page("Success code=" + code));
		} else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/o/oauth2/token")) {
			token(exchange, GoogleStandIn.parseForm(new String(GoogleStandIn.readBody(exchange), StandardCharsets.UTF_8)));
		} else {
			GoogleStandIn.send(exchange, 404, "text/plain", "not found");
		}
	}

	private static void token(HttpExchange exchange, Map<String, String> form) throws IOException {
		String grant = form.get("grant_type");
		String email;
		String refreshToken = null;
		// No client_id, client_secret or redirect_uri is checked here, unlike Google's token
		// endpoint; remove makes each code usable once.
		if ("authorization_code".equals(grant) && form.get("code") != null) {
			email = GoogleStandIn.CODES.remove(form.get("code"));
			refreshToken = GoogleStandIn.newToken();
		} else if ("refresh_token".equals(grant) && form.get("refresh_token") != null) {
			email = GoogleStandIn.REFRESH_TOKENS.get(form.get("refresh_token"));
		} else {
			GoogleStandIn.send(exchange, 400, "application/json", "{\"error\":\"unsupported_grant_type\"}");
			return;
		}
		if (email == null) {
			GoogleStandIn.send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}");
			return;
		}
		String accessToken = GoogleStandIn.newToken();
		GoogleStandIn.ACCESS_TOKENS.put(accessToken, email);
		StringBuilder json = new StringBuilder("{\"access_token\":\"").append(accessToken)
				.append("\",\"token_type\":\"Bearer\",\"expires_in\":3600");
		if (refreshToken != null) {
			GoogleStandIn.REFRESH_TOKENS.put(refreshToken, email);
			json.append(",\"refresh_token\":\"").append(refreshToken).append('"');
		}
		GoogleStandIn.send(exchange, 200, "application/json", json.append('}').toString());
	}

	private static String page(String title) {
		return "<html><head><title>" + title + "</title></head><body>" + title + "</body></html>";
	}
}
