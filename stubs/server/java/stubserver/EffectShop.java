// Stands in for the downloadable effects catalogue: the resource host's lists of effects of one
// kind (banbanfodder1.php), page by page, popular or newest first, whole or of one category; and
// the effects host's lists of the categories of a kind (banbancate1.php).
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * GET banbanfodder1.php?act=info&language=2&fodder=F&page=N[&ren=1|&newst=1][&cat=C]: a JSON
 * array of the page's effects {goods_id, goods_name, goods_thumb, goods_down_url, shu (the number
 * of pages), fileSize}; past the last page []. Kinds by fodder: 19 animation, 18 frame,
 * 27 sticker, 94 speech bubble; eight effects each, ids KIND*100+1.., six to a page. Popular
 * (ren=1) lists them from the first, newest (newst=1) from the last. Effect i is in category
 * i % 2 + 1.
 * GET www.effects-host.example/banbancate1.php?act=info&fodder=F&language=1&auth=..: the
 * categories [{name, url}], each url a list as above with its cat, ren=1 and page=1.
 */
public final class EffectShop
{
	public static final String EFFECTS_HOST = "www.effects-host.example";
	public static final int PAGE = 6;
	private static final String[] FODDERS = {"19", "18", "27", "94"};
	public static final String[][] NAMES = {
		{"Hearts", "Stars", "Rain", "Snow", "Bubbles", "Confetti", "Sparks", "Petals"},
		{"Film", "Polaroid", "Lace", "Gold", "Wood", "Neon", "Stamp", "Frost"},
		{"Crown", "Glasses", "Moustache", "Hat", "Bow", "Cat", "Sun", "Moon"},
		{"Cloud", "Shout", "Think", "Whisper", "Heart", "Star", "Box", "Scroll"}};
	public static final String[] CATEGORIES = {"Love", "Party"};

	private EffectShop()
	{
	}

	static void install()
	{
		StandInServer.route(ResourceHost.HOST, "/banbanfodder1.php", EffectShop::list);
		StandInServer.route(EFFECTS_HOST, "/banbancate1.php", EffectShop::categories);
	}

	/** The id of effect i of a kind (1 animation, 2 frame, 3 sticker, 4 speech bubble). */
	public static long id(int kind, int i)
	{
		return kind * 100 + i + 1;
	}

	private static void list(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = StandInServer.query(exchange);
		int kind = kind(query.get("fodder"));
		String page = query.getOrDefault("page", "");
		if (!"info".equals(query.get("act")) || !"2".equals(query.get("language")) || kind == 0 || !page.matches("[1-9]\\d{0,3}"))
		{
			StandInServer.reply(exchange, 400, "text/plain", "bad request");
			return;
		}
		String base = StandInServer.base(exchange);
		String category = query.get("cat");
		List<Integer> items = new ArrayList<>();
		String[] names = NAMES[kind - 1];
		for (int n = 0; n < names.length; n++)
		{
			int i = query.containsKey("newst") ? names.length - 1 - n : n;
			if (category == null || category.equals(String.valueOf(i % 2 + 1)))
			{
				items.add(i);
			}
		}
		StringBuilder json = new StringBuilder();
		int first = (Integer.parseInt(page) - 1) * PAGE;
		for (int n = first; n < Math.min(items.size(), first + PAGE); n++)
		{
			int i = items.get(n);
			json.append(json.length() == 0 ? "" : ",").append("{\"goods_id\":").append(id(kind, i))
					.append(",\"goods_name\":").append(StandInServer.quote(names[i]))
					.append(",\"goods_thumb\":").append(StandInServer.quote(base + "/thumbs/" + id(kind, i) + (kind == 1 ? ".gif" : ".png")))
					.append(",\"goods_down_url\":").append(StandInServer.quote(EffectFiles.url(base, kind, id(kind, i), names[i])))
					.append(",\"shu\":").append((items.size() + PAGE - 1) / PAGE).append(",\"fileSize\":\"12KB\"}");
		}
		StandInServer.reply(exchange, 200, "application/json", "[" + json + "]");
	}

	private static void categories(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = StandInServer.query(exchange);
		if (!"info".equals(query.get("act")) || !"1".equals(query.get("language")) || !query.containsKey("auth") || kind(query.get("fodder")) == 0)
		{
			StandInServer.reply(exchange, 400, "text/plain", "bad request");
			return;
		}
		StringBuilder json = new StringBuilder();
		for (int c = 0; c < CATEGORIES.length; c++)
		{
			String url = "http://" + ResourceHost.HOST + "/banbanfodder1.php?act=info&language=2&fodder=" + query.get("fodder")
					+ "&cat=" + (c + 1) + "&ren=1&page=1";
			json.append(c == 0 ? "" : ",").append("{\"name\":").append(StandInServer.quote(CATEGORIES[c]))
					.append(",\"url\":").append(StandInServer.quote(url)).append("}");
		}
		StandInServer.reply(exchange, 200, "application/json", "[" + json + "]");
	}

	private static int kind(String fodder)
	{
		for (int k = 0; k < FODDERS.length; k++)
		{
			if (FODDERS[k].equals(fodder))
			{
				return k + 1;
			}
		}
		return 0;
	}
}
