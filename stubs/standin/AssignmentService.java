/*
 * Stand-in for the experiment assignment service (an outside server): HTTPS on localhost. POST
 * .../assignments/v2 answers the requested weblabs from the allocations it was given (treatment,
 * allocation version, may-trigger), listing the others under InvalidWeblabs; POST .../triggers/v2
 * records each trigger and answers 204, or 200 with the allocated assignment when a trigger's
 * treatment is not the allocated one. It can be told to answer the next request with a given
 * status (5xx, 429).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AssignmentService {
    private final HttpsServer server;
    private final int maxAgeSeconds;
    private final Map<String, JSONObject> allocations = new ConcurrentHashMap<>();
    /** Triggers received, as "weblab=treatment", in arrival order. */
    public final List<String> triggers = new CopyOnWriteArrayList<>();
    private int failNext;

    /** Starts the service; assignment replies carry Cache-Control max-age=maxAgeSeconds. */
    public AssignmentService(int maxAgeSeconds) throws Exception {
        this.maxAgeSeconds = maxAgeSeconds;
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(LocalTls.context()));
        server.createContext("/", this::handle);
        server.start();
    }

    /** Host and path to put in EndpointResolver.RegionEndpoints.*Url. */
    public String url() {
        return "localhost:" + server.getAddress().getPort() + "/weblab";
    }

    public void allocate(String weblab, String treatment, String version, boolean mayTrigger) throws JSONException {
        allocations.put(weblab, new JSONObject().put("Treatment", treatment).put("AllocationVersion", version)
                .put("MayTrigger", mayTrigger));
    }

    /** The next request is answered with this status and no body. */
    public synchronized void failNext(int status) {
        failNext = status;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized int takeFailure() {
        int status = failNext;
        failNext = 0;
        return status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = takeFailure();
            String reply = status != 0 ? null : answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
            if (reply == null) {
                exchange.sendResponseHeaders(status != 0 ? status : 204, -1);
                return;
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAgeSeconds);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (JSONException | IllegalArgumentException e) {
            exchange.sendResponseHeaders(400, -1);
        } finally {
            exchange.close();
        }
    }

    /** The JSON reply to a request, or null for 204. */
    private String answer(String method, String path, String body) throws JSONException {
        if (!"POST".equals(method)) {
            throw new IllegalArgumentException(method);
        }
        JSONObject request = new JSONObject(body);
        JSONObject assigned = new JSONObject();
        JSONObject invalid = new JSONObject();
        if (path.endsWith("/assignments/v2")) {
            JSONArray weblabs = request.getJSONArray("Weblabs");
            for (int i = 0; i < weblabs.length(); i++) {
                String weblab = weblabs.getString(i);
                if (allocations.containsKey(weblab)) {
                    assigned.put(weblab, allocations.get(weblab));
                } else {
                    invalid.put(weblab, "no allocation for " + weblab);
                }
            }
        } else if (path.endsWith("/triggers/v2")) {
            JSONArray sent = request.getJSONArray("Triggers");
            for (int i = 0; i < sent.length(); i++) {
                String weblab = sent.getJSONObject(i).getString("Weblab");
                String treatment = sent.getJSONObject(i).getString("Treatment");
                triggers.add(weblab + "=" + treatment);
                JSONObject allocation = allocations.get(weblab);
                if (allocation != null && !allocation.getString("Treatment").equals(treatment)) {
                    assigned.put(weblab, allocation);
                }
            }
            if (assigned.length() == 0) {
                return null;
            }
        } else {
            throw new IllegalArgumentException(path);
        }
        return new JSONObject().put("Assignments", assigned).put("InvalidWeblabs", invalid).toString();
    }
}
