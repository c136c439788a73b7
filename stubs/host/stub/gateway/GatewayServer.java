/*
 * Stand-in for the push gateway (the https://gateway-*.example hosts that RequestComponent names):
 * a small local HTTPS server answering the domain list (/push/joinup/domainNameList) and the
 * nearest-host query (/push/joinup/pushNearbyJoinup) from its own list of gateway nodes. The test
 * JVM resolves the gateway names to this machine through its hosts file (-Djdk.net.hosts.file)
 * and trusts the server's certificate through javax.net.ssl.trustStore; the same key store holds
 * the server's key pair.
 */
package stub.gateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GatewayServer {

    public static final String PATH_DOMAINS = "/push/joinup/domainNameList";
    public static final String PATH_NEAREST = "/push/joinup/pushNearbyJoinup";

    /** A gateway node: its base URL and where it stands. */
    public static class Node {
        final String url;
        final double lat;
        final double lng;

        public Node(String url, double lat, double lng) {
            this.url = url;
            this.lat = lat;
            this.lng = lng;
        }
    }

    private final List<Node> nodes;
    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Paths of the requests received, in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    /** Binds 127.0.0.1:port (0 picks a free port) with the key pair from javax.net.ssl.trustStore. */
    public GatewayServer(int port, List<Node> nodes) throws Exception {
        this.nodes = nodes;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.setExecutor(executor);
        server.createContext(PATH_DOMAINS, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                read(exchange);
                StringBuilder list = new StringBuilder();
                for (Node node : GatewayServer.this.nodes) {
                    if (list.length() > 0) {
                        list.append(',');
                    }
                    list.append(node.url);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("success", true);
                reply.addProperty("obj", list.toString());
                reply(exchange, 200, reply);
            }
        });
        server.createContext(PATH_NEAREST, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonObject reply = new JsonObject();
                try {
                    JsonObject query = JsonParser.parseString(read(exchange)).getAsJsonObject();
                    double lng = Double.parseDouble(query.get("lng").getAsString());
                    double lat = Double.parseDouble(query.get("lat").getAsString());
                    JsonObject obj = new JsonObject();
                    obj.addProperty("http_host", nearest(lat, lng).url);
                    reply.addProperty("success", true);
                    reply.add("obj", obj);
                } catch (RuntimeException e) {
                    reply.addProperty("success", false);
                    reply.addProperty("errorCode", "400");
                    reply.addProperty("errorMsg", "bad location: " + e.getMessage());
                }
                reply(exchange, 200, reply);
            }
        });
    }

    public GatewayServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Lets other stand-ins serve further gateway paths on the same server. */
    public void createContext(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    private Node nearest(double lat, double lng) {
        Node best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Node node : nodes) {
            double d = (node.lat - lat) * (node.lat - lat) + (node.lng - lng) * (node.lng - lng);
            if (d < bestDistance) {
                bestDistance = d;
                best = node;
            }
        }
        if (best == null) {
            throw new IllegalStateException("no nodes");
        }
        return best;
    }

    private String read(HttpExchange exchange) throws IOException {
        received.add(exchange.getRequestURI().getPath());
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, int code, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(path);
        try {
            keyStore.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
