/*
 * Stand-in for the log upload server (LogUploadHost + "/text/unite/log").
 * A local HTTP server on 127.0.0.1: it takes the multipart POST that LogFileUploadHelper sends,
 * checks the "appsecret" header against the app's secret (manifest AppSecrect) and stores the zip
 * of the "access" part under the name the app gives it (<userTag>/<logModel>/<zip>) in a folder.
 * Answers: 200 stored, 400 no file part, 401 wrong secret.
 */
package stub.log;

import stub.HostIo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogServer {

    public static final String PATH = "/text/unite/log";

    private final HttpServer server;
    private final String secret;
    private final File storeDir;
    private final List<File> stored = new ArrayList<>();

    public LogServer(int port, String secret, File storeDir) throws IOException {
        this.secret = secret;
        this.storeDir = storeDir;
        server = HostIo.bind(port, 90000);
        server.createContext(PATH, this::handle);
    }

    public LogServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The zips stored so far. */
    public synchronized List<File> stored() {
        return new ArrayList<>(stored);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = HostIo.readAll(ex.getRequestBody());
        int code;
        if (!"POST".equals(ex.getRequestMethod())
                || !secret.equals(ex.getRequestHeaders().getFirst("appsecret"))) {
            code = 401;
        } else {
            code = storePart(ex.getRequestHeaders().getFirst("Content-Type"), body) ? 200 : 400;
        }
        byte[] answer = ("{\"success\":" + (code == 200) + "}").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Finds the form-data part named "access" with a file name and writes its bytes. */
    private boolean storePart(String contentType, byte[] body) throws IOException {
        if (contentType == null || !contentType.contains("boundary=")) {
            return false;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        Pattern disposition = Pattern.compile("name=\"access\"; filename=\"([^\"]+)\"");
        for (String part : text.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            Matcher m = disposition.matcher(part.substring(0, headEnd));
            if (!m.find()) continue;
            String name = m.group(1);
            String data = part.substring(headEnd + 4, part.length() - 2); // drop the CRLF before the next boundary
            File out = new File(storeDir, name.replace("..", "_"));
            out.getParentFile().mkdirs();
            Files.write(out.toPath(), data.getBytes(StandardCharsets.ISO_8859_1));
            synchronized (this) {
                stored.add(out);
            }
            return true;
        }
        return false;
    }


}
