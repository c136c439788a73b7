// Shared plumbing of the local stand-in servers (stubs/host): binding their fixed ports and reading
// request bodies.
package stub;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;

public final class HostIo {

    private HostIo() {
    }

    /** Binds 127.0.0.1:port, waiting up to waitMillis while another run still holds the port. */
    public static HttpServer bind(int port, long waitMillis) throws IOException {
        long end = System.currentTimeMillis() + waitMillis;
        while (true) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
