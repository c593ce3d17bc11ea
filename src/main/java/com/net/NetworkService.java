/*
 * Builds one shared HttpClient lazily on the first call and returns that same client on every
 * later call. The method is synchronized, so two threads making the first call at once cannot
 * build two clients.
 */
package com.net;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * The one HttpClient MyNetworkUnit posts through, with 10 s connect and read timeouts.
 * Only plain http is registered: the account server address is http.
 */
public class NetworkService {
    /**
     * Used three times: for connecting, for waiting for a pooled connection, and for reading from
     * the socket.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static HttpClient httpClient;

    public static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            RequestConfig config = RequestConfig.custom().setConnectTimeout(TIMEOUT)
                    .setConnectionRequestTimeout(TIMEOUT).setSocketTimeout(TIMEOUT).build();
            // The pooling manager lets the single client serve several requests at once by reusing
            // connections.
            PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(
                    RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
            httpClient = HttpClients.custom().setConnectionManager(cm).setDefaultRequestConfig(config).build();
        }
        return httpClient;
    }
}
