/*
 * Runs HttpConnectionPoolUtil against a JDK HttpServer that is started once on a free local port
 * and stopped after all tests. Because the server echoes the request, each test reads from the
 * answer what the helper really sent. The tests cover headers and body, non-2xx reporting, form
 * encoding, an unreachable host, and a separately built client that stops working once its pool is
 * closed.
 */
package com.af.plugins;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * http请求工具类测试，请求发往测试自己在127.0.0.1启动的服务
 */
class HttpConnectionPoolUtilTest {

    /**
     * Shared by all tests and set in startServer before any test runs; url ends in a slash so
     * tests can append paths such as missing and empty.
     */
    private static HttpServer server;
    private static String url;

    /**
     * 回显 方法|X-Test头|Content-Type|请求体，/missing 返回404，/empty 返回204
     */
    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in full before any answer, including on /empty, so the request
            // stream is drained.
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            if (exchange.getRequestURI().getPath().equals("/empty")) {
                // A length of -1 sends no body at all, which the form helper reports as null.
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            boolean missing = exchange.getRequestURI().getPath().equals("/missing");
            // A header the client did not send is echoed as the text null.
            String answer = missing ? "nope" : exchange.getRequestMethod() + "|"
                    + exchange.getRequestHeaders().getFirst("X-Test") + "|"
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "|"
                    + body.toString("UTF-8");
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count, because the echoed body
            // may hold Chinese characters.
            exchange.sendResponseHeaders(missing ? 404 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    void requestSendsMethodHeadersAndBody() throws Exception {
        // Headers are passed as a JSON object string, and the non-ASCII key comes back intact, so
        // the body travels as UTF-8.
        assertEquals("PUT|v|application/json|{\"名\":1}", HttpConnectionPoolUtil.request(url, "{\"名\":1}",
                "{\"X-Test\":\"v\",\"Content-Type\":\"application/json\"}", new HttpPut()));
        // With GET the given body is dropped and no Content-Type is sent.
        assertEquals("GET|w|null|", HttpConnectionPoolUtil.request(url, "ignored", "{\"X-Test\":\"w\"}", new HttpGet()));
    }

    @Test
    void requestReportsNon2xxStatus() throws Exception {
        // A non-2xx answer is not thrown; it comes back as this text holding the status, the
        // reason phrase and the response body.
        assertEquals("{status: 404, data: 'Not Found', errorEntity: 'nope'}",
                HttpConnectionPoolUtil.request(url + "missing", null, null, new HttpGet()));
    }

    @Test
    void requestFormUrlEncoded() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", "x y");
        params.put("c", "名");
        // A LinkedHashMap keeps the fields in order; values are form-encoded, with a space as +
        // and UTF-8 percent escapes.
        String answer = HttpConnectionPoolUtil.requestFormUrlEncoded(url, params, new HttpPost(), HttpConnectionPoolUtil.getHttpClient());
        assertTrue(answer.startsWith("POST|null|application/x-www-form-urlencoded"), answer);
        assertTrue(answer.contains("a=1") && answer.contains("b=x+y") && answer.contains("c=%E5%90%8D"), answer);
        // A 204 with no entity gives null, not an empty string.
        assertNull(HttpConnectionPoolUtil.requestFormUrlEncoded(url + "empty", params, new HttpPost(), HttpConnectionPoolUtil.getHttpClient()));
    }

    @Test
    void requestFormUrlEncodedGivesNullWhenNothingListens() throws Exception {
        int port;
        // A free port is bound and released, so nothing listens there; the refused connection then
        // gives null rather than an exception.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = socket.getLocalPort();
        }
        // Form fields may also be given as a JSONObject.
        assertNull(HttpConnectionPoolUtil.requestFormUrlEncoded("http://127.0.0.1:" + port + "/", new org.json.JSONObject("{\"a\":1}"),
                new HttpPost(), HttpConnectionPoolUtil.getHttpClient()));
    }

    @Test
    void ownClientWorksUntilItsPoolIsClosed() throws Exception {
        // Passing a socket factory builds a separate client instead of handing out the shared one.
        CloseableHttpClient client = HttpConnectionPoolUtil.getHttpClient(SSLConnectionSocketFactory.getSocketFactory());
        assertNotSame(HttpConnectionPoolUtil.getHttpClient(), client);
        // A string body sent without a Content-Type header goes as text/plain in UTF-8.
        assertEquals("POST|null|text/plain; charset=UTF-8|ok", HttpConnectionPoolUtil.request(url, "ok", null, new HttpPost(), client));
        // After closeConnectionPool this client refuses further requests with an
        // IllegalStateException.
        HttpConnectionPoolUtil.closeConnectionPool(client, new PoolingHttpClientConnectionManager());
        assertThrows(IllegalStateException.class, () -> HttpConnectionPoolUtil.request(url, "ok", null, new HttpPost(), client));
    }
}
