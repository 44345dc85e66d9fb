// Stands in for Youku's open API (openapi.youku.com) and its upload server, as
// activity/UploadToYouku calls them: the OAuth token, create.json, the upload server's
// create_file / new_slice / upload_slice / check, commit.json and cancel.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A sign-in code (from the sign-in page, not served here) buys one access token. create.json
 * opens an upload of the file its md5 and size name, unless a file of that md5 was committed
 * before (error 120010111, duplicate); it names the upload server, which the app calls by address.
 * The upload server hands out the slices in order (slice_length KB each), keeps the bytes each
 * brings, checks its offset and length, and is finished when every byte came and they have the
 * declared md5. commit.json then makes the video id from the bytes and keeps the video.
 * Errors are {"error":{"code","type","description"}}.
 */
public final class YoukuHost
{
	public static final String HOST = "openapi.youku.com";
	/** the upload server's name in create.json's answer, and the address the app then calls */
	static final String UPLOAD_HOST = "gupload.youku.com";
	static final String UPLOAD_ADDRESS = "127.0.0.1";

	private YoukuHost()
	{
	}

	static void install()
	{
		StandInServer.route(HOST, "/v2/oauth2/token", YoukuHost::token);
		StandInServer.route(HOST, "/v2/uploads/create.json", YoukuHost::create);
		StandInServer.route(HOST, "/v2/uploads/commit.json", YoukuHost::commit);
		StandInServer.route(HOST, "/v2/uploads/cancel.json", YoukuHost::cancel);
		StandInServer.route(UPLOAD_ADDRESS, "/gupload/", YoukuHost::upload);
	}

	/** The bytes of the committed video id, or null. */
	public static byte[] video(String id)
	{
		return (byte[]) StandInServer.state().get("youku video " + id);
	}

	private static void token(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = form(exchange);
		String code = form.getOrDefault("code", "");
		if (!"authorization_code".equals(form.get("grant_type")) || form.get("client_id") == null || form.get("redirect_uri") == null)
		{
			error(exchange, 1002, "invalid request");
		}
		else if (code.isEmpty() || StandInServer.state().putIfAbsent("youku code " + code, Boolean.TRUE) != null)
		{
			error(exchange, 1003, "invalid or spent authorization code");
		}
		else
		{
			String token = hex(digest("SHA-1", (form.get("client_id") + " " + code).getBytes(StandardCharsets.UTF_8))).substring(0, 32);
			StandInServer.state().put("youku token " + token, form.get("client_id"));
			json(exchange, 200, "{\"access_token\":" + StandInServer.quote(token) + ",\"expires_in\":3600,\"token_type\":\"bearer\"}");
		}
	}

	private static void create(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = StandInServer.query(exchange);
		String md5 = query.getOrDefault("file_md5", "");
		if (!signedIn(query))
		{
			error(exchange, 1008, "invalid access token");
		}
		else if (!md5.matches("[0-9a-f]{32}") || !query.getOrDefault("file_size", "").matches("\\d+") || query.get("file_name") == null)
		{
			error(exchange, 1002, "file_md5, file_size and file_name wanted");
		}
		else if (StandInServer.state().containsKey("youku md5 " + md5))
		{
			error(exchange, 120010111, "duplicate file");
		}
		else
		{
			String uploadToken = hex(digest("SHA-1", (query.get("access_token") + " " + md5 + " " + System.nanoTime()).getBytes(StandardCharsets.UTF_8)));
			Map<String, Object> upload = new ConcurrentHashMap<>();
			upload.put("access_token", query.get("access_token"));
			upload.put("md5", md5);
			upload.put("bytes", new byte[Integer.parseInt(query.get("file_size"))]);
			upload.put("received", 0);
			upload.put("task", 0);
			StandInServer.state().put("youku upload " + uploadToken, upload);
			json(exchange, 200, "{\"upload_token\":" + StandInServer.quote(uploadToken) + ",\"upload_server_uri\":" + StandInServer.quote(UPLOAD_HOST) + "}");
		}
	}

	/** The upload server: /gupload/create_file, new_slice, upload_slice, check. */
	private static void upload(HttpExchange exchange) throws IOException
	{
		String call = exchange.getRequestURI().getPath().substring("/gupload/".length());
		Map<String, String> query = StandInServer.query(exchange);
		byte[] body;
		try (InputStream in = exchange.getRequestBody())
		{
			body = in.readAllBytes();
		}
		if (call.equals("create_file"))
		{
			query.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		Map<String, Object> upload = upload(query.get("upload_token"));
		if (upload == null)
		{
			error(exchange, 120010223, "unknown upload token");
			return;
		}
		byte[] bytes = (byte[]) upload.get("bytes");
		synchronized (upload)
		{
			if (call.equals("create_file") && query.getOrDefault("slice_length", "").matches("\\d+")
					&& String.valueOf(bytes.length).equals(query.get("file_size")))
			{
				upload.put("slice", Integer.parseInt(query.get("slice_length")) * 1024);
				json(exchange, 200, "{\"upload_token\":" + StandInServer.quote(query.get("upload_token")) + "}");
			}
			else if (!upload.containsKey("slice"))
			{
				error(exchange, 120010224, "create_file first, with the file's size and a slice length");
			}
			else if (call.equals("new_slice"))
			{
				upload.put("task", (Integer) upload.get("task") + 1);
				json(exchange, 200, slice(upload));
			}
			else if (call.equals("upload_slice"))
			{
				int offset = (Integer) upload.get("received");
				if (!query.getOrDefault("slice_task_id", "").equals(String.valueOf(upload.get("task")))
						|| !String.valueOf(offset).equals(query.get("offset"))
						|| !String.valueOf(body.length).equals(query.get("length")) || body.length == 0
						|| offset + body.length > bytes.length)
				{
					error(exchange, 120010225, "slice does not match the slice handed out");
					return;
				}
				System.arraycopy(body, 0, bytes, offset, body.length);
				upload.put("received", offset + body.length);
				upload.put("task", (Integer) upload.get("task") + 1);
				json(exchange, 200, slice(upload));
			}
			else if (call.equals("check"))
			{
				json(exchange, 200, "{\"status\":" + (finished(upload) ? 1 : 2) + ",\"finished\":" + finished(upload)
						+ ",\"upload_server_ip\":" + StandInServer.quote(UPLOAD_ADDRESS) + "}");
			}
			else
			{
				StandInServer.reply(exchange, 404, "text/plain", "no such call: " + call);
			}
		}
	}

	private static void commit(HttpExchange exchange) throws IOException
	{
		Map<String, String> form = form(exchange);
		Map<String, Object> upload = upload(form.get("upload_token"));
		if (!signedIn(form) || upload == null || !form.get("access_token").equals(upload.get("access_token")))
		{
			error(exchange, 1008, "invalid access token or upload token");
		}
		else if (!finished(upload) || !UPLOAD_ADDRESS.equals(form.get("upload_server_ip")))
		{
			error(exchange, 120010226, "upload not finished on that server");
		}
		else
		{
			byte[] bytes = (byte[]) upload.get("bytes");
			String id = "X" + hex(digest("SHA-1", bytes)).substring(0, 15).toUpperCase();
			StandInServer.state().put("youku video " + id, bytes);
			StandInServer.state().put("youku md5 " + upload.get("md5"), id);
			StandInServer.state().remove("youku upload " + form.get("upload_token"));
			json(exchange, 200, "{\"video_id\":" + StandInServer.quote(id) + "}");
		}
	}

	private static void cancel(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = StandInServer.query(exchange);
		if (signedIn(query) && StandInServer.state().remove("youku upload " + query.get("upload_token")) != null)
		{
			json(exchange, 200, "{\"upload_token\":" + StandInServer.quote(query.get("upload_token")) + "}");
		}
		else
		{
			error(exchange, 120010223, "no such upload");
		}
	}

	/** The next slice to send, after the bytes received so far. */
	private static String slice(Map<String, Object> upload)
	{
		int received = (Integer) upload.get("received");
		int length = Math.min((Integer) upload.get("slice"), ((byte[]) upload.get("bytes")).length - received);
		return "{\"slice_task_id\":" + (length > 0 ? upload.get("task") : 0) + ",\"offset\":" + received + ",\"length\":" + length
				+ ",\"transferred\":" + received + ",\"finished\":" + (length == 0) + "}";
	}

	private static boolean finished(Map<String, Object> upload)
	{
		byte[] bytes = (byte[]) upload.get("bytes");
		return (Integer) upload.get("received") == bytes.length && hex(digest("MD5", bytes)).equals(upload.get("md5"));
	}

	private static boolean signedIn(Map<String, String> params)
	{
		String clientId = (String) StandInServer.state().get("youku token " + params.get("access_token"));
		return clientId != null && clientId.equals(params.get("client_id"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> upload(String uploadToken)
	{
		return (Map<String, Object>) StandInServer.state().get("youku upload " + uploadToken);
	}

	private static void error(HttpExchange exchange, int code, String description) throws IOException
	{
		json(exchange, 400, "{\"error\":{\"code\":" + code + ",\"type\":\"UploadsException\",\"description\":" + StandInServer.quote(description) + "}}");
	}

	static void json(HttpExchange exchange, int status, String json) throws IOException
	{
		StandInServer.reply(exchange, status, "application/json", json);
	}

	/** The url-encoded form in the request body. */
	static Map<String, String> form(HttpExchange exchange) throws IOException
	{
		return form(StandInServer.body(exchange));
	}

	static Map<String, String> form(String body)
	{
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	static byte[] digest(String algorithm, byte[] data)
	{
		try
		{
			return MessageDigest.getInstance(algorithm).digest(data);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] data)
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : data)
		{
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
