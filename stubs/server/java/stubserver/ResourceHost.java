// Stands in for the app's resource host (www.resource-host.example): the start-up splash, the
// main screen's banners and the festival promotion (active.php), the images they name, and the
// pages they link to.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * active.php?act=360 (splash: image, link, seconds to show) and act=propellingcn&width=w (the
 * banners, images w wide); act=Spring_Festival (the festival promotion: image, and the address of
 * its effects, FestivalPacks); /images/NAME.png[?width=&height=] makes a placeholder picture;
 * /page/NAME.html a page titled NAME.
 */
public final class ResourceHost
{
	public static final String HOST = "www.resource-host.example";
	private static final String[] BANNERS = {"banner0", "banner1"};
	private static final int SPLASH_SECONDS = 3;

	private ResourceHost()
	{
	}

	static void install()
	{
		StandInServer.route(HOST, "/active.php", ResourceHost::active);
		StandInServer.route(HOST, "/images/", ResourceHost::image);
		StandInServer.route(HOST, "/page/", ResourceHost::page);
	}

	/** The seconds the splash asks to be shown, until the next start(). */
	public static void splashSeconds(int seconds)
	{
		StandInServer.state().put("splash seconds", seconds);
	}

	/** Until the next start(), the splash names its image by an https address. */
	public static void splashOverHttps()
	{
		StandInServer.state().put("splash https", Boolean.TRUE);
	}

	private static void active(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = StandInServer.query(exchange);
		String base = StandInServer.base(exchange);
		String act = query.getOrDefault("act", "");
		String json;
		if (act.equals("360") && query.containsKey("author"))
		{
			String images = StandInServer.state().containsKey("splash https") ? "https://" + HOST : base;
			json = "{\"result\":0,\"img\":" + StandInServer.quote(images + "/images/splash.png")
					+ ",\"url\":" + StandInServer.quote(base + "/page/splash.html")
					+ ",\"time\":" + StandInServer.state().getOrDefault("splash seconds", SPLASH_SECONDS) + "}";
		}
		else if (act.equals("Spring_Festival") && query.containsKey("author"))
		{
			json = "{\"result\":0,\"img\":" + StandInServer.quote(base + "/images/festival.png?width=" + query.getOrDefault("width", "480"))
					+ ",\"url\":" + StandInServer.quote(base + "/festival.php?act=spring") + "}";
		}
		else if (act.equals("propellingcn") && query.getOrDefault("width", "").matches("\\d+"))
		{
			StringBuilder banners = new StringBuilder();
			for (String name : BANNERS)
			{
				banners.append(banners.length() == 0 ? "" : ",").append("{\"img\":")
						.append(StandInServer.quote(base + "/images/" + name + ".png?width=" + query.get("width")))
						.append(",\"url\":").append(StandInServer.quote(base + "/page/" + name + ".html")).append("}");
			}
			json = "{\"result\":0,\"banner\":[" + banners + "]}";
		}
		else
		{
			json = "{\"result\":1}";
		}
		StandInServer.reply(exchange, 200, "application/json", json);
	}

	private static void image(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/images/".length());
		Map<String, String> query = StandInServer.query(exchange);
		int width = Integer.parseInt(query.getOrDefault("width", "480"));
		int height = Integer.parseInt(query.getOrDefault("height", String.valueOf(width * 5 / 3)));
		StandInServer.reply(exchange, 200, "image/png", png(name.replaceFirst("\\.png$", ""), width, height));
	}

	private static void page(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/page/".length()).replaceFirst("\\.html$", "");
		StandInServer.reply(exchange, 200, "text/html", "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>");
	}

	/** A placeholder picture: a disc on a plain ground, both coloured after the name. */
	public static byte[] png(String name, int width, int height) throws IOException
	{
		int hash = name.hashCode();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(hash & 0xffffff));
		g.fillRect(0, 0, width, height);
		g.setColor(new Color(~hash & 0xffffff));
		int size = Math.min(width, height) / 2;
		g.fillOval((width - size) / 2, (height - size) / 2, size, size);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
