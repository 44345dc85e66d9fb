// Stands in for Tudou's open API (api.tudou.com) as activity/UploadToTuDou calls it: the OAuth
// access token, the upload address of a new video, and the upload itself (a multipart post).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

/**
 * POST /oauth2/access_token (code, client_id, client_secret): a sign-in code (from the sign-in
 * page, not served here) buys one access token, else {"error"}. POST /v6/video/upload_url
 * (app_key, access_token, title, ...): {"uploadUrl","itemCode"} of a new video, the item code made
 * from the upload's ticket; the upload address is plain http. POST uploadUrl, multipart with the
 * file in part "data", once per ticket: the bytes are kept under the item code and
 * {"result":"ok"} answered; else {"result":"fail"}.
 */
public final class TudouHost
{
	public static final String HOST = "api.tudou.com";

	private TudouHost()
	{
	}

	static void install()
	{
		StandInServer.route(HOST, "/oauth2/access_token", TudouHost::token);
		StandInServer.route(HOST, "/v6/video/upload_url", TudouHost::uploadUrl);
		StandInServer.route(HOST, "/upload/", TudouHost::upload);
	}

	/** Until the next start(), uploads are answered 503. */
	public static void busy()
	{
		StandInServer.state().put("tudou busy", Boolean.TRUE);
	}

	/** The bytes uploaded for the item code, or null. */
	public static byte[] video(String itemCode)
	{
		return (byte[]) StandInServer.state().get("tudou video " + itemCode);
	}

	private static void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = YoukuHost.form(exchange);
		String code = form.getOrDefault("code", "");
		if (code.isEmpty() || form.get("client_id") == null || form.get("client_secret") == null
				|| StandInServer.state().putIfAbsent("tudou code " + code, Boolean.TRUE) != null)
		{
			YoukuHost.json(exchange, 400, "{\"error\":\"invalid_grant\",\"error_description\":\"invalid or spent code\"}");
			return;
		}
		String token = YoukuHost.hex(YoukuHost.digest("SHA-1", (form.get("client_id") + " " + code).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
		StandInServer.state().put("tudou token " + token, form.get("client_id"));
		YoukuHost.json(exchange, 200, "{\"access_token\":" + StandInServer.quote(token) + ",\"expires_in\":3600}");
	}

	private static void uploadUrl(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = YoukuHost.form(exchange);
		String appKey = (String) StandInServer.state().get("tudou token " + form.get("access_token"));
		if (appKey == null || !appKey.equals(form.get("app_key")) || form.getOrDefault("title", "").isEmpty())
		{
			YoukuHost.json(exchange, 400, "{\"error\":\"invalid access token or title\"}");
			return;
		}
		String ticket = YoukuHost.hex(YoukuHost.digest("SHA-1", (form.get("access_token") + " " + form.get("title") + " " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
		String itemCode = Base64.getUrlEncoder().encodeToString(YoukuHost.digest("SHA-1", ticket.getBytes(StandardCharsets.UTF_8))).substring(0, 11);
		StandInServer.state().put("tudou ticket " + ticket, itemCode);
		YoukuHost.json(exchange, 200, "{\"uploadUrl\":" + StandInServer.quote("http://" + HOST + "/upload/" + ticket)
				+ ",\"itemCode\":" + StandInServer.quote(itemCode) + "}");
	}

	private static void upload(HttpExchange exchange) throws IOException
	{
		String ticket = exchange.getRequestURI().getPath().substring("/upload/".length());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		if (StandInServer.state().containsKey("tudou busy"))
		{
			YoukuHost.json(exchange, 503, "{\"error\":\"busy\"}");
			return;
		}
		byte[] data = type == null || !type.startsWith("multipart/form-data") ? null : part(body, type.replaceFirst(".*boundary=\"?([^;\"]+).*", "$1"), "data");
		String itemCode = data == null || data.length == 0 ? null : (String) StandInServer.state().remove("tudou ticket " + ticket);
		if (itemCode == null)
		{
			YoukuHost.json(exchange, 200, "{\"result\":\"fail\"}");
			return;
		}
		StandInServer.state().put("tudou video " + itemCode, data);
		YoukuHost.json(exchange, 200, "{\"result\":\"ok\"}");
	}

	/** The content of the multipart body's part of that name, or null. */
	static byte[] part(byte[] body, String boundary, String name)
	{
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] text = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		for (int start = indexOf(text, delimiter, 0); start >= 0; )
		{
			int headers = start + delimiter.length + 2;
			int end = indexOf(text, delimiter, headers);
			int content = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
			if (end < 0 || content < 0 || content > end)
			{
				return null;
			}
			String head = new String(text, headers, content - headers, StandardCharsets.ISO_8859_1);
			if (head.matches("(?is).*content-disposition:[^\r\n]*;\\s*name=\"" + name + "\".*"))
			{
				return Arrays.copyOfRange(text, content + 4, end);
			}
			start = end;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = from; i <= data.length - pattern.length; i++)
		{
			for (int j = 0; j < pattern.length; j++)
			{
				if (data[i + j] != pattern[j])
				{
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
