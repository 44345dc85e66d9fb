// Stands in for the app's own server API on its resource host (com.cysaza.banban.api.Api and
// InfoCollectionApi): register/login/statistics reports, the version check, and the APK the
// version answer names.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * POST /api/register, /api/login, /api/statis: the JSON body is kept (received("/api/login")...)
 * and "0" answered. GET /api/version?pv=android (the query kept): {"versionCode","versionName","url"} of the
 * version on offer (default 2, "2.1"); the url is /download/banban-NAME.apk, an archive made on
 * request.
 */
public final class AppApi
{
	private AppApi()
	{
	}

	static void install()
	{
		StandInServer.route(ResourceHost.HOST, "/api/register", AppApi::report);
		StandInServer.route(ResourceHost.HOST, "/api/login", AppApi::report);
		StandInServer.route(ResourceHost.HOST, "/api/statis", AppApi::report);
		StandInServer.route(ResourceHost.HOST, "/api/version", AppApi::version);
		StandInServer.route(ResourceHost.HOST, "/download/", AppApi::download);
	}

	/** The version the server offers, until the next start(). */
	public static void offer(int versionCode, String versionName)
	{
		StandInServer.state().put("version code", versionCode);
		StandInServer.state().put("version name", versionName);
	}

	private static void report(HttpExchange exchange) throws IOException
	{
		String body = StandInServer.body(exchange);
		if (!exchange.getRequestMethod().equals("POST") || !body.trim().startsWith("{"))
		{
			StandInServer.reply(exchange, 400, "text/plain", "1");
			return;
		}
		StandInServer.record(exchange.getRequestURI().getPath(), body);
		StandInServer.reply(exchange, 200, "text/plain", "0");
	}

	private static void version(HttpExchange exchange) throws IOException
	{
		if (!"android".equals(StandInServer.query(exchange).get("pv")))
		{
			StandInServer.reply(exchange, 400, "text/plain", "unknown platform");
			return;
		}
		StandInServer.record("/api/version", exchange.getRequestURI().getQuery());
		String name = (String) StandInServer.state().getOrDefault("version name", "2.1");
		String url = StandInServer.base(exchange) + "/download/banban-" + name + ".apk";
		StandInServer.reply(exchange, 200, "application/json", "{\"versionCode\":" + StandInServer.state().getOrDefault("version code", 2)
				+ ",\"versionName\":" + StandInServer.quote(name) + ",\"url\":" + StandInServer.quote(url) + "}");
	}

	private static void download(HttpExchange exchange) throws IOException
	{
		String file = exchange.getRequestURI().getPath().substring("/download/".length());
		if (!file.endsWith(".apk"))
		{
			StandInServer.reply(exchange, 404, "text/plain", "no such file: " + file);
			return;
		}
		ByteArrayOutputStream apk = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(apk))
		{
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(file.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		StandInServer.reply(exchange, 200, "application/vnd.android.package-archive", apk.toByteArray());
	}
}
