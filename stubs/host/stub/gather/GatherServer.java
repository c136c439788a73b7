/*
 * Stand-in for the analytics server behind SFGATHER_SERVER_URL (com.sf.gather reports).
 * A local HTTP server on 127.0.0.1: it checks the appId and the salted sign headers against
 * the app's secret, decodes the body (JSON when the path says json_data, protobuf Messages
 * otherwise, as HttpReportWorker sends them) and keeps the events. Answers: 200 stored,
 * 400 undecodable body, 401 bad appId/sign, 503 while set unavailable.
 */
package stub.gather;

import stub.HostIo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.util.JsonFormat;
import com.sf.gather.model.prob.MessageOuterClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class GatherServer {

    private final HttpServer server;
    private final String appId;
    private final String secret;
    private final List<JSONObject> events = new ArrayList<>();
    private volatile boolean unavailable;
    private volatile int requests;

    public GatherServer(int port, String appId, String secret) throws IOException {
        this.appId = appId;
        this.secret = secret;
        server = HostIo.bind(port, 90000);
        server.createContext("/", this::handle);
    }

    public GatherServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** While true every report is answered 503 (server trouble: the client must keep the row). */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    public int requests() {
        return requests;
    }

    /** Events received so far, each decoded to JSON (type, name, pageId, pageClass, args...). */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests++;
        byte[] body = HostIo.readAll(ex.getRequestBody());
        int code;
        if (unavailable) {
            code = 503;
        } else if (!"POST".equals(ex.getRequestMethod()) || !signOk(ex)) {
            code = 401;
        } else {
            try {
                JSONArray received;
                if (ex.getRequestURI().getPath().contains("json_data")) {
                    received = JSON.parseObject(new String(body, StandardCharsets.UTF_8)).getJSONArray("events");
                } else {
                    MessageOuterClass.Messages messages = MessageOuterClass.Messages.parseFrom(body);
                    received = JSON.parseObject(JsonFormat.printer().print(messages)).getJSONArray("messages");
                }
                synchronized (this) {
                    for (int i = 0; received != null && i < received.size(); i++) {
                        events.add(received.getJSONObject(i));
                    }
                }
                code = 200;
            } catch (Exception e) {
                code = 400;
            }
        }
        byte[] answer = ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** sign = md5hex(deviceId + md5hex(secret) + timestamp) */
    private boolean signOk(HttpExchange ex) {
        String id = ex.getRequestHeaders().getFirst("appId");
        String time = ex.getRequestHeaders().getFirst("timestamp");
        String sign = ex.getRequestHeaders().getFirst("sign");
        String device = ex.getRequestHeaders().getFirst("deviceId");
        if (!appId.equals(id) || time == null || sign == null) {
            return false;
        }
        return sign.equals(md5(device + md5(secret) + time));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }


}
