/*
 * Sends HTTP requests through a pooled Apache HttpClient. One shared client is built lazily and
 * reused; callers can pass their own client, or get a new uncached one built around a custom SSL
 * factory. Each call applies the timeouts from Config to the request, adds an optional body and
 * headers, executes it, reads the body as UTF-8 and closes the response. The plain request method
 * returns a hand-built summary string for non-2xx statuses; the form-encoded variant returns any
 * body and turns I/O errors into a null result.
 */
package com.af.plugins;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * http请求工具类
 */
public class HttpConnectionPoolUtil {

    private final static Logger logger = Logger.getLogger(HttpConnectionPoolUtil.class);

    /**
     * ConnectTimeout：连接超时时间，单位毫秒。
     * ConnectionRequestTimeout：从池中获取连接的超时时间，单位毫秒。
     * SocketTimeout：请求获取数据的超时时间，即响应时间。单位毫秒。如果访问一个接口，在该时间段内未响应，则抛出SocketTimeoutException
     */

    /**
     * ConnectTimeout：连接超时时间，单位毫秒。
     */
    private final static int CONNECT_TIMEOUT = Config.getConnectTimeout();
    /**
     * SocketTimeout：请求获取数据的超时时间，即响应时间。单位毫秒。如果访问一个接口，在该时间段内未响应，则抛出SocketTimeoutException
     */
    private final static int SOCKET_TIMEOUT = Config.getSocketTimeout();
    /**
     * 连接池最大并发连接数
     */
    private final static int MAX_CONN = Config.getHttpMaxPoolSize();

    /**
     * Must stay volatile for the double-checked locking in getHttpClient, so other threads never
     * see a partly built client.
     */
    private volatile static CloseableHttpClient httpClient;
    private static final Object syncLock = new Object();

    /**
     * The connect timeout is also the wait for a free pooled connection. A new RequestConfig
     * replaces any config already set on the request.
     */
    private static void setRequestConfig(HttpRequestBase httpRequestBase) {
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectionRequestTimeout(CONNECT_TIMEOUT)
                .setConnectTimeout(CONNECT_TIMEOUT)
                .setSocketTimeout(SOCKET_TIMEOUT)
                .build();
        httpRequestBase.setConfig(requestConfig);
    }

    /**
     * The outer null check skips locking once the client exists. The inner check stops two threads
     * that both saw null from each building a pool.
     */
    public static CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            synchronized (syncLock) {
                if (httpClient == null) {
                    httpClient = createHttpClient();
                }
            }
        }
        return httpClient;
    }

    /**
     * Builds a new client with its own connection pool on every call and does not store it, so
     * closing it is left to the caller.
     */
    public static CloseableHttpClient getHttpClient(LayeredConnectionSocketFactory sslSocketFactory) {
        return createHttpClient(sslSocketFactory);
    }

    private static CloseableHttpClient createHttpClient() {
        return createHttpClient(null);
    }

    /**
     * 使用SSL进行通信，要求服务器端支持相应的算法。
     *
     * @param sslSocketFactory SSL连接工厂
     * @return CloseableHttpClient
     */
    private static CloseableHttpClient createHttpClient(LayeredConnectionSocketFactory sslSocketFactory) {

        // A null factory selects the library's default SSL factory, so the https scheme is still
        // registered either way.
        if (sslSocketFactory == null) {
            logger.debug("创建http客户端会话");
            sslSocketFactory = SSLConnectionSocketFactory.getSocketFactory();
        } else {
            logger.debug("创建https客户端会话");
        }

        Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.INSTANCE)
                .register("https", sslSocketFactory)
                .build();

        // MAX_CONN is used both as the total and the per-route limit, so a single host may take
        // all 256 connections.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        connectionManager.setMaxTotal(MAX_CONN);
        connectionManager.setDefaultMaxPerRoute(MAX_CONN);

        //Keep Alive机制
        ConnectionKeepAliveStrategy keepAliveStrategy = (HttpResponse response, HttpContext context) -> {
            // A Keep-Alive header such as "timeout=15" gives 15 × 1000 = 15000 ms. A value that is
            // not a number is skipped and the loop moves on.
            HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
            while (it.hasNext()) {
                HeaderElement he = it.nextElement();
                String param = he.getName();
                String value = he.getValue();
                if (value != null && "timeout".equalsIgnoreCase(param)) {
                    try {
                        return Long.parseLong(value) * 1000;
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
            // With no usable header, the keep-alive time is 5 s for the one hard-coded host name
            // and 30 s for every other host.
            HttpHost target = (HttpHost) context.getAttribute(HttpClientContext.HTTP_TARGET_HOST);
            if ("www.naughty-server.com".equalsIgnoreCase(target.getHostName())) {
                return 5 * 1000;
            } else {
                return 30 * 1000;
            }
        };

        // A retry count of 0 means a failed request is never re-sent. The two evict options start
        // a background cleaner that drops expired connections and connections idle longer than
        // Config's idle timeout.
        return HttpClients.custom()
                .setConnectionManager(connectionManager)
                .setRetryHandler(new DefaultHttpRequestRetryHandler(0, false))
                .setKeepAliveStrategy(keepAliveStrategy)
                .evictExpiredConnections()
                //自动清理无效连接
                .evictIdleConnections(Config.getHttpIdleTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    private static void setPostParams(HttpEntityEnclosingRequestBase req, String params) {
        // A null or empty string leaves the request without a body. Any other text is sent as a
        // UTF-8 string entity.
        if (params == null || "".equals(params)) return;
        req.setEntity(new StringEntity(params, StandardCharsets.UTF_8));
    }

    private static void setHeaders(HttpRequestBase req, String headersStr) {
        if (headersStr == null || "".equals(headersStr)) return;

        // headersStr must be JSON object text. Each value is turned into text with String.valueOf,
        // so 5 becomes "5", and setHeader replaces any header with the same name.
        JSONObject headers = new JSONObject(headersStr);
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String val = String.valueOf(headers.get(key));
            req.setHeader(key, val);
        }
    }

    /**
     * Runs the request on the shared lazily created client.
     */
    public static String request(String remoteAppUrl, String value, String headersStr, HttpRequestBase req) throws IOException {
        return request(remoteAppUrl, value, headersStr, req, getHttpClient());
    }

    public static String request(String remoteAppUrl, String value, String headersStr, HttpRequestBase req, CloseableHttpClient httpClient) throws IOException {
        // The caller's request object is changed in place: config, body, headers and then URI.
        // Reusing it later carries these settings over.
        setRequestConfig(req);
        if (req instanceof HttpEntityEnclosingRequestBase) {    //请求参数
            setPostParams((HttpEntityEnclosingRequestBase) req, value);
        }
        setHeaders(req, headersStr);
        req.setURI(URI.create(remoteAppUrl));

        CloseableHttpResponse response = null;
        try {
            long begin = System.currentTimeMillis();

            // Each call gets a fresh context, from which the keep-alive strategy reads the target
            // host.
            response = httpClient.execute(req, HttpClientContext.create());

            long end = System.currentTimeMillis();
            long time = end-begin;

            String message = "请求接口耗时："+time+"ms";
            // Calls taking 500 ms or more are logged as warnings, and faster calls as info.
            if (time >= 500){
                logger.warn(message);
            }else {
                logger.info(message);
            }

            String status = String.valueOf(response.getStatusLine().getStatusCode());
            String data;
            // A 404 with reason "Not Found" and body "x" gives {status: 404, data: 'Not Found',
            // errorEntity: 'x'}. The values are inserted as-is, without escaping.
            if (!status.startsWith("2")) {
                String reasonPhrase = response.getStatusLine().getReasonPhrase();
                HttpEntity entity = response.getEntity();
                String errorEntity = entity != null ? EntityUtils.toString(entity, StandardCharsets.UTF_8) : "";
                data = "{status: " + status + ", data: '" + reasonPhrase + "', errorEntity: '" + errorEntity + "'}";
                return data;
            }

            // A 2xx response with no entity, such as a 204, falls through to the null return
            // below.
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                data = EntityUtils.toString(entity, StandardCharsets.UTF_8);
                return data;
            }
        } finally {
            // Closing in finally releases the connection back to the pool on every exit, including
            // the early returns and exceptions.
            if (response != null) {
                response.close();
            }
        }
        return null;
    }

    /**
     * Closes the client first and then the manager. An IOException is printed and not rethrown,
     * and if it comes from the client, the manager close is skipped.
     */
    public static void closeConnectionPool(CloseableHttpClient httpClient, PoolingHttpClientConnectionManager connectionManager) {
        try {
            httpClient.close();
            connectionManager.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用 Content-Type: application/x-www-form-urlencoded，类型提交
     * @param remoteAppUrl 地址
     * @param params JSONObject
     * @param req HttpEntityEnclosingRequestBase
     * @param httpClient CloseableHttpClient
     * @return String
     * @throws IOException IOException
     */
    public static String requestFormUrlEncoded(String remoteAppUrl, JSONObject params, HttpEntityEnclosingRequestBase req, CloseableHttpClient httpClient) throws IOException {
        // Unlike request, no headers are set and the status is not checked, so error bodies come
        // back like normal data.
        setRequestConfig(req);
        req.setURI(URI.create(remoteAppUrl));
        // The form entity sends the pairs as application/x-www-form-urlencoded text encoded in
        // UTF-8.
        req.setEntity(new UrlEncodedFormEntity(paramsConverter(params), StandardCharsets.UTF_8));

        CloseableHttpResponse response = null;
        String data = null;
        try {
            long begin = System.currentTimeMillis();

            response = httpClient.execute(req, HttpClientContext.create());

            long end = System.currentTimeMillis();
            long time = end-begin;

            String message = "请求接口耗时："+time+"ms";
            if (time >= 500){
                logger.warn(message);
            }else {
                logger.info(message);
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                data = EntityUtils.toString(entity, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null)
                response.close();
        }

        return data;
    }

    /**
     * 使用 Content-Type: application/x-www-form-urlencoded，类型提交
     * @param remoteAppUrl 地址
     * @param params Map<String, String>
     * @param req HttpEntityEnclosingRequestBase
     * @param httpClient CloseableHttpClient
     * @return String
     * @throws IOException IOException
     */
    public static String requestFormUrlEncoded(String remoteAppUrl, Map<String, String> params, HttpEntityEnclosingRequestBase req, CloseableHttpClient httpClient) throws IOException {

        // The map is wrapped in a JSONObject so that both overloads share one conversion path.
        return requestFormUrlEncoded(remoteAppUrl, new JSONObject(params), req, httpClient);
    }

    /**
     * Each value goes through String.valueOf, so a nested JSON value is sent as its JSON text.
     * Pair order follows the keySet iteration order.
     */
    private static List<NameValuePair> paramsConverter(JSONObject params) {
        List<NameValuePair> nvps = new LinkedList<>();
        Set<String> paramsSet = params.keySet();
        for (String key : paramsSet) {
            nvps.add(new BasicNameValuePair(key, String.valueOf(params.get(key))));
        }
        return nvps;
    }
}
