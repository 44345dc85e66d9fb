// Stands in for the resource host's effect files and previews: the downloadable effects (built
// here from placeholder pictures in the effect file format the app's efsparse.ApplyKes reads),
// their PNG thumbnails and their animated GIF previews.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * POST /efs/KIND/ID/NAME.efs: the effect file of that kind (1 animation, 2 frame, 3 sticker,
 * 4 speech bubble), id and name (other methods get 405). GET /thumbs/ID.png and /thumbs/ID.gif:
 * its thumbnail and its animated preview.
 *
 * The file format (all numbers 32-bit little-endian, stored bit-inverted; "masked" bytes are
 * XORed with 0xFF, 0xFE, ... from the first byte on): 32 masked bytes of the id text
 * "Edistar-Effect-Supplementary", version 1, main and sub type, then length and masked UTF-16LE
 * text of the clip title and of the effect name, length and bytes of the thumbnail (a BMP without
 * its 14-byte file header), length and masked text of the data title, the number of data files,
 * and each data file's length and bytes (a PNG whose first 128 bytes are masked).
 */
public final class EffectFiles
{
	private static final String ID_TEXT = "Edistar-Effect-Supplementary";
	/** main and sub type of each kind: animation, frame, sticker, speech bubble */
	private static final int[][] TYPES = {{1, 2}, {1, 1}, {1, 3}, {2, 3}};

	private EffectFiles()
	{
	}

	static void install()
	{
		StandInServer.route(ResourceHost.HOST, "/efs/", EffectFiles::effect);
		StandInServer.route(ResourceHost.HOST, "/thumbs/", EffectFiles::thumb);
	}

	/** Until the next start(), the effect file of id comes with a wrong id text. */
	public static void wrongHeader(long id)
	{
		StandInServer.state().put("wrong header " + id, Boolean.TRUE);
	}

	/** Its URL on the resource host. */
	static String url(String base, int kind, long id, String name)
	{
		return base + "/efs/" + kind + "/" + id + "/" + name + ".efs";
	}

	/** The name the app's parser gives the effect's pictures (an animation's frames add _NNN). */
	public static String title(long id, String name)
	{
		return name + id;
	}

	/** The effect file: an animation has three frames, the others one picture. */
	public static byte[] efs(int kind, long id, String name) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] idText = Arrays.copyOf(ID_TEXT.getBytes(StandardCharsets.US_ASCII), 32);
		if (StandInServer.state().containsKey("wrong header " + id))
		{
			idText[0] = 'X';
		}
		out.write(mask(idText, idText.length));
		number(out, 1);
		number(out, TYPES[kind - 1][0]);
		number(out, TYPES[kind - 1][1]);
		text(out, title(id, name));
		text(out, name + " " + id);
		ByteArrayOutputStream bmp = new ByteArrayOutputStream();
		BufferedImage thumb = new BufferedImage(48, 48, BufferedImage.TYPE_3BYTE_BGR);
		thumb.createGraphics().drawImage(picture(name, 48, 48), 0, 0, null);
		ImageIO.write(thumb, "bmp", bmp);
		number(out, bmp.size() - 14);
		out.write(bmp.toByteArray(), 14, bmp.size() - 14);
		text(out, title(id, name));
		int files = kind == 1 ? 3 : 1;
		number(out, files);
		for (int i = 0; i < files; i++)
		{
			byte[] png = ResourceHost.png(name + i, 160, 120);
			number(out, png.length);
			out.write(mask(png, 128));
		}
		return out.toByteArray();
	}

	private static void effect(HttpExchange exchange) throws IOException
	{
		String[] parts = exchange.getRequestURI().getPath().split("/");
		if (!exchange.getRequestMethod().equals("POST"))
		{
			StandInServer.reply(exchange, 405, "text/plain", "POST only");
			return;
		}
		if (parts.length != 5 || !parts[2].matches("[1-4]") || !parts[3].matches("\\d+") || !parts[4].endsWith(".efs"))
		{
			StandInServer.reply(exchange, 404, "text/plain", "no such effect");
			return;
		}
		byte[] file = efs(Integer.parseInt(parts[2]), Long.parseLong(parts[3]), parts[4].replaceFirst("\\.efs$", ""));
		StandInServer.reply(exchange, 200, "application/octet-stream", file);
	}

	private static void thumb(HttpExchange exchange) throws IOException
	{
		String name = exchange.getRequestURI().getPath().substring("/thumbs/".length());
		if (name.endsWith(".png"))
		{
			StandInServer.reply(exchange, 200, "image/png", ResourceHost.png(name, 96, 96));
			return;
		}
		// an animated GIF of three pictures, a fifth of a second each
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream gif = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(gif))
		{
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			for (int i = 0; i < 3; i++)
			{
				BufferedImage frame = picture(name + i, 96, 96);
				IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
				String format = meta.getNativeMetadataFormatName();
				IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree(format);
				((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).setAttribute("delayTime", "20");
				meta.setFromTree(format, tree);
				writer.writeToSequence(new IIOImage(frame, null, meta), null);
			}
			writer.endWriteSequence();
		}
		StandInServer.reply(exchange, 200, "image/gif", gif.toByteArray());
	}

	private static BufferedImage picture(String name, int width, int height) throws IOException
	{
		return ImageIO.read(new ByteArrayInputStream(ResourceHost.png(name, width, height)));
	}

	private static void number(ByteArrayOutputStream out, int value)
	{
		int stored = ~value;
		for (int i = 0; i < 4; i++)
		{
			out.write(stored >> (8 * i));
		}
	}

	private static void text(ByteArrayOutputStream out, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_16LE);
		number(out, bytes.length);
		out.write(mask(bytes, bytes.length));
	}

	private static byte[] mask(byte[] bytes, int count)
	{
		for (int i = 0; i < count; i++)
		{
			bytes[i] ^= (byte) (0xFF - i);
		}
		return bytes;
	}
}
