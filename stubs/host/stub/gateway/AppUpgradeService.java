/*
 * Stand-in for the gateway's app-upgrade service (/app/client/upgrade) and its APK download, served
 * on a GatewayServer: answers the newest published release above the version the app sends (the
 * request must carry a token and appid), and serves that release's file.
 */
package stub.gateway;

import stub.HostIo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public class AppUpgradeService {

    public static final String PATH_UPGRADE = "/app/client/upgrade";
    public static final String PATH_DOWNLOAD = "/app/download/";

    private static class Release {
        String versionName;
        boolean force;
        byte[] apk;
    }

    private final Map<Integer, Release> releases = new TreeMap<>();

    public AppUpgradeService(GatewayServer gateway) {
        gateway.createContext(PATH_UPGRADE, this::upgrade);
        gateway.createContext(PATH_DOWNLOAD, this::download);
    }

    public synchronized void publish(int versionCode, String versionName, boolean force, byte[] apk) {
        Release release = new Release();
        release.versionName = versionName;
        release.force = force;
        release.apk = apk;
        releases.put(versionCode, release);
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        String body = new String(HostIo.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        String token = exchange.getRequestHeaders().getFirst("token");
        String appId = exchange.getRequestHeaders().getFirst("appid");
        if (token == null || token.isEmpty() || appId == null || appId.isEmpty()) {
            reply.addProperty("success", false);
            reply.addProperty("errorCode", "401");
            reply.addProperty("errorMessage", "token or appid missing");
            send(exchange, reply);
            return;
        }
        int current;
        try {
            current = JsonParser.parseString(body).getAsJsonObject().get("versionCode").getAsInt();
        } catch (RuntimeException e) {
            reply.addProperty("success", false);
            reply.addProperty("errorCode", "400");
            reply.addProperty("errorMessage", "bad request: " + e.getMessage());
            send(exchange, reply);
            return;
        }
        reply.addProperty("success", true);
        synchronized (this) {
            int newest = -1;
            for (int code : releases.keySet()) {
                if (code > current) {
                    newest = code;
                }
            }
            if (newest > 0) {
                Release release = releases.get(newest);
                JsonObject obj = new JsonObject();
                obj.addProperty("appCode", appId);
                obj.addProperty("versionCode", newest);
                obj.addProperty("versionName", release.versionName);
                obj.addProperty("forceUpdate", release.force);
                obj.addProperty("downloadUrl", "https://" + exchange.getRequestHeaders().getFirst("Host")
                        + PATH_DOWNLOAD + newest + ".apk");
                reply.add("obj", obj);
            }
        }
        send(exchange, reply);
    }

    private void download(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH_DOWNLOAD.length());
        Release release = null;
        if (name.endsWith(".apk")) {
            try {
                synchronized (this) {
                    release = releases.get(Integer.parseInt(name.substring(0, name.length() - 4)));
                }
            } catch (NumberFormatException ignored) {
                // unknown file
            }
        }
        if (release == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.sendResponseHeaders(200, release.apk.length);
        OutputStream out = exchange.getResponseBody();
        out.write(release.apk);
        out.close();
    }

    private static void send(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

}
