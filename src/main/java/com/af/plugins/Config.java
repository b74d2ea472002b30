/*
 * Keeps the fixed HTTP client settings as private constants and exposes them through
 * package-private static getters, so only classes in this package can read them and the values
 * cannot change at runtime.
 */
package com.af.plugins;

/**
 * 配置类
 */
class Config {
    /**
     * ConnectTimeout：连接超时时间，单位毫秒。
     */
    private final static int connectTimeout = 10 * 1000;
    /**
     * SocketTimeout：请求获取数据的超时时间，即响应时间。单位毫秒。如果访问一个接口，在该时间段内未响应，则抛出SocketTimeoutException
     */
    private final static int socketTimeout = 20 * 1000;

    /**
     * 连接池最大并发连接数
     */
    private final static int httpMaxPoolSize = 256;

    /**
     * 多久不使用会被回收URL
     */
    private final static int httpIdleTimeout = 5000;

    /**
     * 该值表示连接池中的连接在空闲一段时间后（即数据包在该连接上传输完毕后），再次执行这些连接时，需要进行一次验证，检查连接是否正常。
     */
    private final static int validateAfterInactivity = 300;

    /**
     * Used as milliseconds when evicting idle pooled connections, so a connection unused for 5000
     * ms gets closed.
     */
    static int getHttpIdleTimeout() {
        return httpIdleTimeout;
    }

    static int getHttpMaxPoolSize() {
        return httpMaxPoolSize;
    }

    static int getValidateAfterInactivity() {
        return validateAfterInactivity;
    }

    static int getConnectTimeout() {
        return connectTimeout;
    }

    static int getSocketTimeout() {
        return socketTimeout;
    }
}
