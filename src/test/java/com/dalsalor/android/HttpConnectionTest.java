/*
 * Runs HttpConnection against a local JDK HttpServer. Its "/user" handler records each request and
 * answers with statuses taken from a list, so a test can script failures and retries. Records and
 * arrival times go into concurrent queues because the handler runs on the server's threads. A
 * "/silent" path sends no answer until teardown, to exercise a connection that hangs.
 */
package com.dalsalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {
    private HttpServer server;
    private String url;
    /** Statuses that the server answers with, in turn; the last one stays. */
    private final List<Integer> statuses = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each entry is "method query authorization body"; an absent query or header shows as "null".
     */
    private final ConcurrentLinkedQueue<String> requests = new ConcurrentLinkedQueue<>();
    /**
     * Holds System.nanoTime at each arrival, to measure the pauses between retries.
     */
    private final ConcurrentLinkedQueue<Long> times = new ConcurrentLinkedQueue<>();
    /** Holds the answer of the "/silent" path until the test ends. */
    private final CountDownLatch silence = new CountDownLatch(1);

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user", exchange -> {
            times.add(System.nanoTime());
            byte[] body = exchange.getRequestBody().readAllBytes();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + exchange.getRequestHeaders().getFirst("Authorization") + " "
                    + new String(body, StandardCharsets.UTF_8));
            // With [503, 503, 200] the answers are 503, 503, then 200 for every later request. An
            // empty list makes get(0) throw.
            int status = statuses.size() > 1 ? statuses.remove(0) : statuses.get(0);
            byte[] answer = ("answer " + status).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.createContext("/silent", exchange -> {
            try {
                // Blocks the handler without sending headers, so the client waits on its read.
                silence.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/user";
    }

    @After
    public void stopServer() {
        // Releases a handler held in "/silent" before stopping, so that its thread ends.
        silence.countDown();
        server.stop(0);
    }

    @Test
    public void connectPostsTheFormBodyWithTheAuthHeaders() {
        statuses.add(200);
        Map<String, String> pairs = new LinkedHashMap<>();
        pairs.put("id", "42");
        pairs.put("name", "ann");
        // Expected percent-encoded with a space as %20, not '+': "a&b=c d%" becomes
        // a%26b%3Dc%20d%25, and the pairs keep their insertion order.
        pairs.put("note", "a&b=c d%");
        assertTrue(new HttpConnection().connect(url, pairs, Collections.singletonMap("Authorization", "Bearer t")));
        // The null query shows that the form travels in the body, not in the URL.
        assertEquals(Arrays.asList("POST null Bearer t id=42&name=ann&note=a%26b%3Dc%20d%25"), new ArrayList<>(requests));
    }

    @Test
    public void getUserSendsTheQueryEncodedAndReturnsTheBody() {
        statuses.add(200);
        // The body is expected back with a newline after each line.
        assertEquals("answer 200\n", new HttpConnection().getUser(url, Collections.singletonMap("id", "a b")));
        // A GET with no body and no Authorization header, hence the null and the trailing space.
        assertEquals(Arrays.asList("GET id=a%20b null "), new ArrayList<>(requests));
    }

    @Test
    public void connectIsFalseForAnyStatusButExactly200() {
        statuses.add(201);
        assertFalse(new HttpConnection().connect(url, Collections.singletonMap("id", "1"), null));
        // set(0) changes the one remaining status, so the second call gets 404.
        statuses.set(0, 404);
        assertFalse(new HttpConnection().connect(url, Collections.singletonMap("id", "1"), null));
    }

    @Test
    public void connectRetriesServerErrorsPausingBeforeTheThirdAttempt() {
        statuses.addAll(Arrays.asList(503, 503, 200));
        assertTrue(new HttpConnection().connect(url, Collections.singletonMap("id", "1"), null));
        assertEquals(3, requests.size());
        Long[] at = times.toArray(new Long[0]);
        // 900_000_000 ns is 0.9 s: the first retry follows at once, and the second comes only
        // after a pause of about a second.
        assertTrue(at[1] - at[0] < 900_000_000L);
        assertTrue(at[2] - at[1] >= 900_000_000L);
    }

    @Test(timeout = 30000)
    public void connectGivesUpOnServerErrorsAfterTheFourthAttempt() {
        statuses.add(503);
        assertFalse(new HttpConnection().connect(url, Collections.singletonMap("id", "1"), null));
        // Four attempts in all, each answered 503; the timeout bounds the pauses between them.
        assertEquals(4, requests.size());
    }

    @Test
    public void connectIsFalseWhenTheServerStopsAnswering() throws Exception {
        // Called on a pool thread, so that a call that never returns fails here instead of hanging
        assertFalse(CompletableFuture.supplyAsync(() -> new HttpConnection().connect(
                url.replace("/user", "/silent"), Collections.singletonMap("id", "1"), null)).get(30, TimeUnit.SECONDS));
    }

    @Test
    public void getUserReturnsTheErrorBodyOfA404() {
        statuses.add(404);
        // A 404 still yields its body, read the same way as a 200's.
        assertEquals("answer 404\n", new HttpConnection().getUser(url, null));
    }
}
