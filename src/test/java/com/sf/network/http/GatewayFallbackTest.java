/*
 * Checks domain choice and switching in the HTTP engine as the app starts it. Two GatewayServer
 * instances serve the same node list: main on port 443, the port in every fixed gateway name, and
 * node2 on a free port at coordinates (1, 1). The test waits until FallbackManager picks node2,
 * sends a JSON request through HttpRequestManager, then stops node2 and expects a ConnectException
 * failure. After that the base URI must move to one of the fixed names, which main serves. Last,
 * it posts to an unknown path through HttpRequestTask with its own Handler, and expects the status
 * 404 as the failure code on that Handler's thread.
 */
package com.sf.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;

import com.sf.network.http.engine.HttpNet;
import com.sf.network.http.fallback.FallbackManager;
import com.valbevel.idss.comm.combusiness.net.HttpRequestManager;
import com.valbevel.idss.comm.combusiness.net.ICallBack;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.gateway.GatewayServer;

/**
 * The HTTP engine and domain fallback as App.onCreate starts them (HttpTaskManager.init, then
 * RequestComponent.init), against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayFallbackTest {

    /**
     * The domains answer is expected to start with the first of these names and end with node2's
     * URL.
     */
    private static final List<String> EMBEDDED = Arrays.asList("https://gateway-alpha.example:443",
            "https://gateway-alpha1.example:443", "https://gateway-sh1.example:443", "https://gateway-sh2.example:443",
            "https://gateway-gz1.example:443", "https://gateway-gz2.example:443");

    private static GatewayServer main;
    private static GatewayServer node2;
    private static String node2Url;

    /** Runs before Robolectric creates App, whose onCreate starts the HTTP engine and fallback. */
    @BeforeClass
    public static void startGateway() throws Exception {
        // Two gateway machines: the fixed names on :443 and a second node nearest to (0, 0), where
        // the app stands when it has no location fix.
        List<GatewayServer.Node> nodes = new ArrayList<>();
        // Node i gets coordinates (20 + i, 110 + i), so the first sits at (20, 110) and the sixth
        // at (25, 115). All of them are farther from (0, 0) than node2 at (1, 1).
        for (int i = 0; i < EMBEDDED.size(); i++) {
            nodes.add(new GatewayServer.Node(EMBEDDED.get(i), 20 + i, 110 + i));
        }
        // node2 is built on port 0 first so that its chosen port can go into its own URL, and it
        // is started only after main.
        node2 = new GatewayServer(0, nodes);
        node2Url = "https://gateway-node2.example:" + node2.port();
        nodes.add(new GatewayServer.Node(node2Url, 1, 1));
        main = new GatewayServer(443, nodes).start();
        node2.start();
    }

    @AfterClass
    public static void stopGateway() {
        if (node2 != null) node2.stop();
        if (main != null) main.stop();
    }

    @Test
    public void appRequestsReachNearestGatewayAndSwitchAwayFromFailedHost() throws Exception {
        // waitForBaseUri returns the last value it read, so on a timeout this assert shows which
        // URI was chosen instead.
        assertEquals(node2Url, waitForBaseUri(true, node2Url));
        Result ok = send(GatewayServer.PATH_DOMAINS);
        assertTrue(ok.body, ok.success);
        assertTrue(ok.body, ok.body.startsWith("https://gateway-alpha.example:443,"));
        assertTrue(ok.body, ok.body.endsWith(node2Url));
        // received holds the paths a server got, so this proves the request went to node2 and not
        // to main.
        assertTrue(node2.received.contains(GatewayServer.PATH_DOMAINS));

        // The chosen host goes down: the request fails and the engine switches domain.
        node2.stop();
        // Set to null so stopGateway does not stop this server a second time.
        node2 = null;
        Result failed = send(GatewayServer.PATH_DOMAINS);
        assertTrue(!failed.success);
        assertTrue(failed.body, failed.body.contains("ConnectException"));
        // Waits until the base URI differs from node2Url, and the new value must be one of the
        // fixed names.
        String switched = waitForBaseUri(false, node2Url);
        assertTrue(switched, EMBEDDED.contains(switched));

        // Cleared so that the assert below can only pass if this very request reached main.
        main.received.clear();
        Result again = send(GatewayServer.PATH_DOMAINS);
        assertTrue(again.body, again.success);
        assertTrue(main.received.contains(GatewayServer.PATH_DOMAINS));

        // A server error is a failure with the HTTP status as its code, handed on on the task's
        // Handler when it has one.
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        // Posts to a full URL on the switched host. The Handler runs on the thread named listener,
        // and the listener records the name of the thread it was called on.
        Result notFound = post(switched + "/push/joinup/none", new Handler(thread.getLooper()));
        // post has already returned its result, so the thread is no longer needed.
        thread.quit();
        assertTrue(!notFound.success);
        assertEquals(404, notFound.code);
        assertEquals("listener", notFound.thread);
    }

    /**
     * Reads getBaseUri up to 300 times, 100 ms apart, which is about 30 s. It stops as soon as the
     * comparison with url matches equal: true waits for that URI, false waits for any other.
     */
    private static String waitForBaseUri(boolean equal, String url) throws InterruptedException {
        String base = null;
        for (int i = 0; i < 300; i++) {
            base = FallbackManager.getInstance().getBaseUri();
            if (url.equals(base) == equal) {
                return base;
            }
            Thread.sleep(100);
        }
        return base;
    }

    /**
     * Filled by either callback. code stays 0 on success, and thread is set only by post's
     * listener.
     */
    private static class Result {
        boolean success;
        int code;
        String body;
        String thread;
    }

    /** A request of the app's own kind: JSON posted to the fallback's base URL + path. */
    private static Result send(String path) throws InterruptedException {
        // Capacity 2 keeps add from throwing IllegalStateException if a second answer arrives
        // before the queue is read.
        final BlockingQueue<Result> results = new ArrayBlockingQueue<>(2);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpRequestManager.sendHttpRequestWithNoHost(HttpNet.HttpMethod.METHOD_POST, path, headers,
                "{}".getBytes(), HttpRequestManager.getSynchConnectTimeOut(), new ICallBack() {
                    @Override
                    public void onSuccess(int businessId, String data) {
                        Result r = new Result();
                        r.success = true;
                        r.body = data;
                        results.add(r);
                    }

                    @Override
                    public void onFailed(int businessId, String errorCode, String errorMsg) {
                        Result r = new Result();
                        // The error code arrives as a string, so a code that is not numeric throws
                        // NumberFormatException inside the callback and no result is queued.
                        r.code = Integer.parseInt(errorCode);
                        r.body = errorMsg;
                        results.add(r);
                    }
                });
        return await(results, path);
    }

    private static Result await(BlockingQueue<Result> results, String url) throws InterruptedException {
        // Waits at most 30 seconds. A null poll means no callback ran, and it becomes an assertion
        // failure naming the URL.
        Result r = results.poll(30, TimeUnit.SECONDS);
        if (r == null) {
            throw new AssertionError("no answer from " + url);
        }
        return r;
    }

    private static Result post(String url, Handler handler) throws InterruptedException {
        final BlockingQueue<Result> results = new ArrayBlockingQueue<>(2);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/json");
        // Builds the task by hand so that a Handler can be attached. Unlike send, the URL here is
        // complete.
        HttpRequestTask task = new HttpRequestTask.Builder()
                .builderContext(RuntimeEnvironment.getApplication())
                .builderListener(new HttpRequestListener() {
                    @Override
                    public boolean onSuccess(int taskId, String result) {
                        Result r = new Result();
                        r.thread = Thread.currentThread().getName();
                        r.success = true;
                        r.body = result;
                        results.add(r);
                        return true;
                    }

                    @Override
                    public void onFailed(int taskId, int errorCode, String errorMsg) {
                        Result r = new Result();
                        r.thread = Thread.currentThread().getName();
                        r.code = errorCode;
                        r.body = errorMsg;
                        results.add(r);
                    }
                })
                .builderHeaders(headers)
                .builderMethod(HttpNet.HttpMethod.METHOD_POST)
                .builderUrl(url)
                .builderContent("{}".getBytes())
                .build();
        // Set before startHttpTask, so that the callbacks are handed on through this Handler,
        // which the thread-name assert checks.
        task.setHandler(handler);
        HttpTaskManager.getInstance().startHttpTask(task);
        return await(results, url);
    }
}
