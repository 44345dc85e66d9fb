// Stands in for the resource host's festival packs: the festival's effects (festival.php, the
// address a festival promotion names) and the zip archives of each kind's effects and of all.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * GET festival.php?act=spring&language=2: {"Animation", "Princess", "Paster", "Label": the
 * effects of each kind [{goods_id, goods_name, phone_img, phone_url}], "Animationbao" ...
 * "Labelbao": {url of the kind's zip, ids}, "Allbao": {url, animid, borderid, stickerid, wordid}}.
 * Two effects a kind, ids KIND*100+501... POST /festival/KEYbao.zip and /festival/Allbao.zip: the
 * archives, holding KEY-ID.efs effect files (EffectFiles).
 */
public final class FestivalPacks
{
	/** the data's key of each kind: animation, frame, sticker, speech bubble */
	public static final String[] KEYS = {"Animation", "Princess", "Paster", "Label"};
	public static final String[][] NAMES = {{"Lantern", "Dragon"}, {"Couplet", "Blossom"}, {"Envelope", "Knot"}, {"Blessing", "Greeting"}};
	private static final String[] ALL_KEYS = {"animid", "borderid", "stickerid", "wordid"};

	private FestivalPacks()
	{
	}

	static void install()
	{
		StandInServer.route(ResourceHost.HOST, "/festival.php", FestivalPacks::data);
		StandInServer.route(ResourceHost.HOST, "/festival/", FestivalPacks::zip);
	}

	/** The id of effect i of a kind (1 animation, 2 frame, 3 sticker, 4 speech bubble). */
	public static long id(int kind, int i)
	{
		return 400 + kind * 100 + i + 1;
	}

	private static void data(HttpExchange exchange) throws IOException
	{
		if (!"spring".equals(StandInServer.query(exchange).get("act")) || !"2".equals(StandInServer.query(exchange).get("language")))
		{
			StandInServer.reply(exchange, 404, "text/plain", "no such festival");
			return;
		}
		String base = StandInServer.base(exchange);
		StringBuilder json = new StringBuilder("{");
		StringBuilder all = new StringBuilder();
		for (int kind = 1; kind <= KEYS.length; kind++)
		{
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < NAMES[kind - 1].length; i++)
			{
				String name = NAMES[kind - 1][i];
				items.append(i == 0 ? "" : ",").append("{\"goods_id\":").append(id(kind, i))
						.append(",\"goods_name\":").append(StandInServer.quote(name))
						.append(",\"phone_img\":").append(StandInServer.quote(base + "/thumbs/" + id(kind, i) + (kind == 1 ? ".gif" : ".png")))
						.append(",\"phone_url\":").append(StandInServer.quote(EffectFiles.url(base, kind, id(kind, i), name))).append("}");
			}
			String ids = id(kind, 0) + "," + id(kind, 1);
			json.append("\"").append(KEYS[kind - 1]).append("\":[").append(items).append("],\"").append(KEYS[kind - 1])
					.append("bao\":{\"url\":").append(StandInServer.quote(base + "/festival/" + KEYS[kind - 1] + "bao.zip"))
					.append(",\"ids\":\"").append(ids).append("\"},");
			all.append(",\"").append(ALL_KEYS[kind - 1]).append("\":\"").append(ids).append("\"");
		}
		json.append("\"Allbao\":{\"url\":").append(StandInServer.quote(base + "/festival/Allbao.zip")).append(all).append("}}");
		StandInServer.reply(exchange, 200, "application/json", json.toString());
	}

	private static void zip(HttpExchange exchange) throws IOException
	{
		String file = exchange.getRequestURI().getPath().substring("/festival/".length());
		if (!exchange.getRequestMethod().equals("POST"))
		{
			StandInServer.reply(exchange, 405, "text/plain", "POST only");
			return;
		}
		if (!file.matches("(" + String.join("|", KEYS) + "|All)bao\\.zip"))
		{
			StandInServer.reply(exchange, 404, "text/plain", "no such pack: " + file);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			for (int kind = 1; kind <= KEYS.length; kind++)
			{
				if (file.equals(KEYS[kind - 1] + "bao.zip") || file.equals("Allbao.zip"))
				{
					for (int i = 0; i < NAMES[kind - 1].length; i++)
					{
						zip.putNextEntry(new ZipEntry(KEYS[kind - 1] + "-" + id(kind, i) + ".efs"));
						zip.write(EffectFiles.efs(kind, id(kind, i), NAMES[kind - 1][i]));
						zip.closeEntry();
					}
				}
			}
		}
		StandInServer.reply(exchange, 200, "application/zip", bytes.toByteArray());
	}
}
