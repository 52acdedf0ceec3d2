/*
 * Stand-in, not part of the SDK: the sign-in service's token endpoint (OAuth2, RFC 6749 section
 * 4.1.3) over HTTPS on localhost. It knows one registered client and the authorization codes it
 * has issued for it (the authorization page issues them; a run takes one with issueCode and
 * delivers it in the redirect, as the browser would). A well-formed code-for-token POST for the
 * registered client with an issued, unused code gets fresh tokens and their lifetime; anything
 * else gets an OAuth2 error.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TokenEndpointStandIn implements AutoCloseable {
    public static final long LIFETIME_SECONDS = 3600;

    private final HttpsServer server;
    private final String clientId;
    private final Set<String> issuedCodes = ConcurrentHashMap.newKeySet();

    public TokenEndpointStandIn(String clientId) throws Exception {
        this.clientId = clientId;
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        server.createContext("/token", this::token);
        server.start();
    }

    /** host:port, the ExchangeHost of the AppInfo row. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    /** A fresh authorization code for the registered client, as the page issues after sign-in. */
    public String issueCode() {
        String code = UUID.randomUUID().toString();
        issuedCodes.add(code);
        return code;
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String error = !"POST".equals(exchange.getRequestMethod()) || form.get("redirect_uri") == null ? "invalid_request"
                : !"authorization_code".equals(form.get("grant_type")) ? "unsupported_grant_type"
                : !clientId.equals(form.get("client_id")) ? "invalid_client"
                : !issuedCodes.remove(form.get("code")) ? "invalid_grant"
                : null;
        String body = error != null
                ? "{\"error\":\"" + error + "\",\"error_description\":\"refused by the token endpoint\"}"
                : "{\"access_token\":\"access-" + UUID.randomUUID() + "\",\"refresh_token\":\"refresh-" + UUID.randomUUID()
                        + "\",\"token_type\":\"bearer\",\"expires_in\":" + LIFETIME_SECONDS + "}";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(error != null ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
