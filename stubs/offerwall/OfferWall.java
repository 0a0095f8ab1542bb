/*
 * Stand-in for the ad network's offer wall, which cannot be reached here; it is not that service.
 * A small HTTP server on 127.0.0.1 (a free port): GET /offerWallApi.aspx answers {"apps":[...]}
 * with at most cnt of the apps in a data file (apps.json beside this file), each urlImg made to
 * point at this server, which serves the placeholder images that lie beside the data file.
 */
package offerwall;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferWall {
    private final HttpServer server;
    private final String base;
    /** Address of the offer-wall API, for Util.offerWallUrl. */
    public final String url;

    public OfferWall(final File apps) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        url = base + "/offerWallApi.aspx";
        server.createContext("/offerWallApi.aspx", exchange -> {
            try {
                JSONArray data = new JSONArray(new String(Files.readAllBytes(apps.toPath()), StandardCharsets.UTF_8));
                JSONArray out = new JSONArray();
                for (int i = 0; i < Math.min(count(exchange), data.length()); i++) {
                    JSONObject app = data.getJSONObject(i);
                    if (app.has("urlImg")) {
                        app.put("urlImg", base + app.getString("urlImg"));
                    }
                    out.put(app);
                }
                send(exchange, 200, new JSONObject().put("apps", out).toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(exchange, 500, new byte[0]);
            }
        });
        server.createContext("/", exchange -> {
            File image = new File(apps.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
            if (image.getName().endsWith(".png") && image.isFile()) {
                send(exchange, 200, Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private static int count(HttpExchange exchange) {
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith("cnt=")) {
                return Integer.parseInt(pair.substring(4));
            }
        }
        return 0;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
