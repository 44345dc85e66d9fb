package com.cysaza.banban.util;

import org.apache.http.client.HttpClient;

/**
 * A shared HTTP client kept apart from CustomerHttpClient for the Tudou calls, so the params they
 * set do not change those of the other requests.
 */
public class CustomTudouHttpClient
{
	private static HttpClient tudouHttpClient;

	/**
	 * Synchronized so concurrent first calls still create a single client, with its own connection
	 * pool.
	 */
	public static synchronized HttpClient getTudouHttpClient()
	{
		if (tudouHttpClient == null)
		{
			tudouHttpClient = CustomerHttpClient.createHttpClient();
		}
		return tudouHttpClient;
	}
}
