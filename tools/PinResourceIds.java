/*
 * Collects the resource names that a res directory defines, keyed by type, from file names in the
 * non-values folders and from the name attributes of tags in the values XML files. Then it walks
 * R.java line by line, taking the latest inner class line as the current type. Each int field
 * whose resource res holds gets a public entry with its id in hex, and id fields also get a
 * declaring item.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Build step: writes values/pinned_public.xml and values/pinned_ids.xml into a copy of res/ so that aapt gives every
 * resource that res/ holds the id the committed R.java names. Run as
 * java tools/PinResourceIds.java R.java resDir outValuesDir
 */
public class PinResourceIds {

	private static final Pattern FIELD = Pattern.compile("public static final int (\\w+) = (\\d+);");
	private static final Pattern CLASS = Pattern.compile("public static final class (\\w+)");
	private static final Pattern VALUE = Pattern.compile(
			"<(string-array|integer-array|string|color|dimen|style|array|attr|item|bool|integer|drawable|plurals|fraction)\\b([^>]*?)\\bname=\"([^\":]+)\"([^>]*)>");
	private static final Pattern ITEM_TYPE = Pattern.compile("type=\"(\\w+)\"");

	public static void main(String[] args) throws IOException {
		// type -> (name with '.' as '_' -> name as written in res)
		Map<String, Map<String, String>> defined = new HashMap<String, Map<String, String>>();
		for (File dir : new File(args[1]).listFiles()) {
			// The part before the first dash is the type, so "drawable-hdpi" counts as drawable.
			String type = dir.getName().split("-")[0];
			for (File file : dir.listFiles()) {
				if (!"values".equals(type)) {
					// Only the text before the first dot is kept, so "icon.9.png" gives "icon".
					put(defined, type, file.getName().split("\\.")[0]);
					continue;
				}
				Matcher m = VALUE.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				while (m.find()) {
					String tag = m.group(1);
					if ("item".equals(tag)) {
						// An item tag counts only when its attributes name a type, whether before
						// or after name.
						Matcher t = ITEM_TYPE.matcher(m.group(2) + m.group(4));
						if (!t.find()) {
							continue;
						}
						tag = t.group(1);
					} else if (tag.endsWith("array")) {
						tag = "array";
					}
					put(defined, tag, m.group(3));
				}
			}
		}
		StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		StringBuilder ids = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
		String type = null;
		for (String line : Files.readAllLines(new File(args[0]).toPath(), StandardCharsets.UTF_8)) {
			Matcher c = CLASS.matcher(line);
			if (c.find()) {
				type = c.group(1);
				continue;
			}
			Matcher f = FIELD.matcher(line);
			// Lines before the first class line have a null type and also fall through to the skip
			// below.
			if (!f.find() || "styleable".equals(type)) {
				continue;
			}
			String name = f.group(1);
			// For example, 2131230720 becomes 0x7f080000.
			String hex = "0x" + Integer.toHexString(Integer.parseInt(f.group(2)));
			if ("id".equals(type)) {
				ids.append("\t<item type=\"id\" name=\"").append(name).append("\"/>\n");
			} else if (defined.containsKey(type) && defined.get(type).containsKey(name)) {
				// Restores the spelling used in res, so Theme_App goes back to Theme.App.
				name = defined.get(type).get(name);
			} else {
				continue;
			}
			pub.append("\t<public type=\"").append(type).append("\" name=\"").append(name)
					.append("\" id=\"").append(hex).append("\"/>\n");
		}
		File out = new File(args[2]);
		out.mkdirs();
		Files.write(new File(out, "pinned_public.xml").toPath(), (pub + "</resources>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(out, "pinned_ids.xml").toPath(), (ids + "</resources>\n").getBytes(StandardCharsets.UTF_8));
	}

	private static void put(Map<String, Map<String, String>> defined, String type, String name) {
		if (!defined.containsKey(type)) {
			defined.put(type, new HashMap<String, String>());
		}
		// A later name that differs only in dots versus underscores overwrites the earlier
		// spelling.
		defined.get(type).put(name.replace('.', '_'), name);
	}
}
