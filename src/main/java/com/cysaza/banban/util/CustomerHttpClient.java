package com.cysaza.banban.util;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The app's shared HTTP client (http and https), safe to use from several worker threads. Its
 * params are shared too: callers set their own timeouts on getParams() before a request.
 */
public class CustomerHttpClient
{
	private static HttpClient customerHttpClient;

	/**
	 * Synchronized so concurrent first calls share one client and one pool.
	 */
	public static synchronized HttpClient getHttpClient()
	{
		if (customerHttpClient == null)
		{
			customerHttpClient = createHttpClient();
		}
		return customerHttpClient;
	}

	/**
	 * A new client with its own connection pool.
	 */
	static HttpClient createHttpClient()
	{
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// Charset used for request and response bodies that name none.
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Default ports only; a URL that names another port still uses it.
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager pools connections, so one client serves requests from several
		// threads.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
		return new DefaultHttpClient(manager, params);
	}
}
