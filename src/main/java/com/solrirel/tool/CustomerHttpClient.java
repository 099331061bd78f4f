/*
 * Builds one shared Apache DefaultHttpClient lazily behind a synchronized getter, so every caller
 * and thread gets the same client. Its thread-safe connection manager lets concurrent requests
 * share the pool. The client's cookie store keeps session cookies across calls.
 */
package com.solrirel.tool;

import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The app's one HTTP client, shared by every thread: a thread-safe connection pool, time-outs, the
 * session cookies, and the platform's proxy when one is set.
 */
public class CustomerHttpClient {
	private static DefaultHttpClient client;

	public static synchronized HttpClient getHttpClient() {
		if (client == null) {
			HttpParams params = new BasicHttpParams();
			// 10 seconds to connect and 20 seconds of socket silence before a request fails with a
			// timeout.
			HttpConnectionParams.setConnectionTimeout(params, 10000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			SchemeRegistry schemes = new SchemeRegistry();
			schemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemes), params);
			// The proxy is read only when the client is first built; later proxy changes do not
			// reach the existing client.
			String host = Proxy.getDefaultHost();
			if (host != null) {
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(host, Proxy.getDefaultPort()));
			}
		}
		return client;
	}
}
