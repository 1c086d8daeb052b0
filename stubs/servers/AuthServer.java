// Stands in for the app's OAuth2 auth server (ApiClient.authUrl): oauth/token with the password
// grant ("local:<name>" or "enterprise:<company>:<name>") and the refresh_token grant, and
// oauth/check_token. The users come from the run (StandInServers.addUser); tokens are random,
// kept in its own tables and looked up there.
package servers;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

final class AuthServer {
    /** The client registration the app's interceptor presents as Basic auth. */
    private static final String CLIENT = "your_client_id:your_client_secret";
    private static final long DEFAULT_LIFETIME = 3600;

    static volatile long tokenLifetime = DEFAULT_LIFETIME;
    private static final Map<String, String> passwords = new ConcurrentHashMap<>();
    private static final Map<String, String> userIds = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> accessTokens = new ConcurrentHashMap<>();
    /** refresh token -> username */
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final AtomicInteger lastUserId = new AtomicInteger(1000);

    private AuthServer() {
    }

    static void addUser(String username, String password) {
        passwords.put(username, password);
        userIds.computeIfAbsent(username, u -> String.valueOf(lastUserId.incrementAndGet()));
    }

    static void reset() {
        passwords.clear();
        userIds.clear();
        accessTokens.clear();
        refreshTokens.clear();
        tokenLifetime = DEFAULT_LIFETIME;
    }

    /** The claims of an unexpired access token this server issued, else null. */
    static Map<String, Object> claims(String token) {
        Map<String, Object> claims = token == null ? null : accessTokens.get(token);
        if (claims == null || (Long) claims.get("exp") <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return claims;
    }

    static MockResponse handle(RecordedRequest request) {
        if (!isClient(request.getHeader("Authorization"))) {
            return error(401, "unauthorized", "Full authentication is required to access this resource");
        }
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/oauth/token") && "POST".equals(request.getMethod())) {
            HttpUrl form = HttpUrl.get("http://form/?" + request.getBody().readUtf8());
            String grant = String.valueOf(form.queryParameter("grant_type"));
            String username;
            if (grant.equals("password")) {
                username = String.valueOf(form.queryParameter("username"));
                String password = passwords.get(username);
                if (password == null || !password.equals(form.queryParameter("password"))) {
                    return error(400, "invalid_grant", "Bad credentials");
                }
            } else if (grant.equals("refresh_token")) {
                username = refreshTokens.get(String.valueOf(form.queryParameter("refresh_token")));
                if (username == null || !passwords.containsKey(username)) {
                    return error(400, "invalid_grant", "Invalid refresh token");
                }
            } else {
                return error(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
            }
            return StandInServers.json(200, issue(username));
        }
        if (path.equals("/oauth/check_token")) {
            Map<String, Object> claims = claims(request.getRequestUrl().queryParameter("token"));
            return claims == null ? error(400, "invalid_token", "Token was not recognised or has expired")
                    : StandInServers.json(200, claims);
        }
        return error(404, "not_found", "No endpoint " + path);
    }

    private static Map<String, Object> issue(String username) {
        String[] parts = username.split(":");
        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("user_name", username);
        claims.put("user_id", userIds.get(username));
        claims.put("exp", System.currentTimeMillis() / 1000 + tokenLifetime);
        claims.put("login_type", parts[0]);
        claims.put("login_name", parts[parts.length - 1]);
        claims.put("name", parts[parts.length - 1]);
        claims.put("company_code", parts.length > 2 ? parts[1] : "");
        claims.put("client_id", CLIENT.split(":")[0]);
        claims.put("scope", Collections.singletonList("all"));
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, claims);
        refreshTokens.put(refresh, username);

        Map<String, Object> body = new LinkedHashMap<>(claims);
        body.put("access_token", access);
        body.put("token_type", "bearer");
        body.put("refresh_token", refresh);
        body.put("expires_in", tokenLifetime);
        body.put("scope", "all");
        return body;
    }

    private static boolean isClient(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return false;
        }
        try {
            byte[] decoded = Base64.getMimeDecoder().decode(authorization.substring(6).trim());
            return CLIENT.equals(new String(decoded, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private static MockResponse error(int status, String error, String description) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("error_description", description);
        return StandInServers.json(status, body);
    }
}
