/*
 * Part of the app server's stand-in (see StandInServer): the in-memory state, seeded at start from the
 * plain data files in stubs/server/data (each a JSON object: collection name -> array of rows; the text
 * ${base} in them becomes the stand-in's address), plus the files it serves (uploads, generated
 * pictures for /img/NAME.png, and generated download files).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class Store {

	private final Map<String, JsonArray> collections = new HashMap<String, JsonArray>();

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	private final String base;

	Store(File dataDir, String base) throws IOException {
		this.base = base;
		File[] seeds = dataDir.listFiles();
		Arrays.sort(seeds);
		for (File seed : seeds) {
			String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
			JsonObject data = JsonParser.parseString(text.replace("${base}", base)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : data.entrySet()) {
				list(e.getKey()).addAll(e.getValue().getAsJsonArray());
			}
		}
	}

	public String base() {
		return base;
	}

	/** The rows of a collection (created empty when the seed has none). */
	public JsonArray list(String name) {
		JsonArray list = collections.get(name);
		if (list == null) {
			list = new JsonArray();
			collections.put(name, list);
		}
		return list;
	}

	/** The row whose "id" is id, else null. */
	public JsonObject byId(String name, String id) {
		return find(name, "id", id);
	}

	/** The first row whose field equals value (compared as text), else null. */
	public JsonObject find(String name, String field, String value) {
		for (JsonElement e : list(name)) {
			if (value != null && value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Rows whose field equals value, in their order. */
	public JsonArray filter(String name, String field, String value) {
		JsonArray out = new JsonArray();
		for (JsonElement e : list(name)) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				out.add(e);
			}
		}
		return out;
	}

	/** Adds a row at the front (newest first) with the next free "id", and returns that id. */
	public String add(String name, JsonObject row) {
		int max = 0;
		for (JsonElement e : list(name)) {
			try {
				max = Math.max(max, Integer.parseInt(str(e.getAsJsonObject(), "id")));
			} catch (NumberFormatException ignored) {
				// ids that are not numbers take no part
			}
		}
		String id = String.valueOf(max + 1);
		row.addProperty("id", id);
		JsonArray list = list(name);
		JsonArray grown = new JsonArray();
		grown.add(row);
		grown.addAll(list);
		collections.put(name, grown);
		return id;
	}

	public static String str(JsonObject row, String field) {
		JsonElement e = row == null ? null : row.get(field);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public static int num(JsonObject row, String field) {
		try {
			return Integer.parseInt(str(row, field));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Adds delta to a numeric field and returns the new value. */
	public static int bump(JsonObject row, String field, int delta) {
		int value = num(row, field) + delta;
		row.addProperty(field, String.valueOf(value));
		return value;
	}

	/** Keeps an uploaded file and answers the URL it is served at. */
	public String putFile(String name, byte[] data) {
		String stored = files.size() + 1 + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put("/files/" + stored, data);
		return base + "/files/" + stored;
	}

	/** The bytes served at path: an upload, a picture drawn for /img/NAME.png, or a download file. */
	byte[] file(String path) throws IOException {
		if (files.containsKey(path)) {
			return files.get(path);
		}
		if (path.startsWith("/img/")) {
			return picture(path.substring(5));
		}
		if (path.startsWith("/files/") && (path.endsWith(".apk") || path.endsWith(".mp4"))) {
			// a download file: its bytes made from its name, so each file is the same on every read
			byte[] data = new byte[64 * 1024];
			new Random(path.hashCode()).nextBytes(data);
			return data;
		}
		return null;
	}

	/** A plain picture whose colour comes from its name, so different pictures look different. */
	private static byte[] picture(String name) throws IOException {
		BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
