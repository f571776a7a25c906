/*
 * Stand-in for the backend server's data layer: the tables behind every hdr the app sends,
 * seeded from /apiserver/seed.json ("{base}" there is the server's address, "{date:+n}" the date n
 * days from today), with the generic load (filterInfo, sortInfo, pageInfo), add,
 * update and del, and the uploaded and placeholder image files. The operations that are more than
 * a table read or write (login, orders, payment, counts) are in Actions.
 *
 * Rows are stored flat with plain ids for their links ("shop": 3, "status": 1). A row is answered
 * with its links spelled out as the server's dotted keys ("shop.id", "shop.name", "status.id",
 * "status.statusName", "img_attachment.attachmentPath", ...), as the app's models read them.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

	/** Links of any table: a key holding the id of a row of another table. */
	private static final Map<String, String> LINKS = new HashMap<String, String>();
	/** Links that differ by table, keyed "Table.key". */
	private static final Map<String, String> TABLE_LINKS = new HashMap<String, String>();
	/** Coded keys with no table of their own: answered as "key.id" too. */
	private static final Set<String> CODES = new HashSet<String>();
	/** Keys never copied into another row's answer. */
	private static final Set<String> HIDDEN = new HashSet<String>();

	static {
		String[][] links = {
				{"shop", "Shop"}, {"userId", "AydUser"}, {"leader", "AydUser"},
				{"img_attachment", "Attachment"}, {"headImg_attachment", "Attachment"},
				{"imgUrl_attachment", "Attachment"}, {"cate", "ShopCate"}, {"cateID", "ShopCate"},
				{"warbandId", "Warband"}, {"homeWarband", "Warband"}, {"guestWarband", "Warband"},
				{"payMode", "PayMode"}, {"level", "WarBandLevel"}, {"area", "Area"}, {"stadium", "Stadium"},
				{"goods", "Goods"}, {"orderId", "UserOrder"}, {"shopGoodTypeId", "ShopGoodsType"},
				{"goodsType", "ShopGoodsType"}, {"gender", "Gender"}, {"isUsed", "YesNo"}, {"isPay", "YesNo"},
				{"isComment", "YesNo"}, {"isFree", "YesNo"}, {"supportYouhui", "YesNo"}, {"isHot", "YesNo"},
				{"multiPlayer", "YesNo"}, {"isEnable", "YesNo"}, {"isView", "YesNo"}, {"result", "WarResult"},
				{"awardStatus", "AwardStatus"}, {"shopCardType", "ShopCardType"}};
		for (String[] l : links) {
			LINKS.put(l[0], l[1]);
		}
		String[][] tableLinks = {
				{"UserOrder.status", "OrderStatus"}, {"War.status", "WarStatus"},
				{"WarbandItem.status", "WarbandItemStatus"}, {"Warband.type", "WarbandType"},
				{"UserCard.status", "CardStatus"},
				{"Warband.status", "WarbandStatus"}};
		for (String[] l : tableLinks) {
			TABLE_LINKS.put(l[0], l[1]);
		}
		Collections.addAll(CODES, "type", "status", "flag");
		Collections.addAll(HIDDEN, "pwd", "client", "token", "channel");
	}

	final Map<String, List<JsonObject>> tables = new LinkedHashMap<String, List<JsonObject>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Actions actions;

	/** The server's address, http://127.0.0.1:PORT/gardeBex/ ; "{base}" in the seed stands for it. */
	final String baseUrl;

	Store(String baseUrl) {
		this.baseUrl = baseUrl;
		byte[] raw = resource("/apiserver/seed.json");
		if (raw == null) {
			throw new IllegalStateException("/apiserver/seed.json is not on the classpath");
		}
		String text = new String(raw, StandardCharsets.UTF_8).replace("{base}", baseUrl);
		// "{date:+2}" stands for the date two days from today, so the seed keeps its shape in time
		Matcher m = Pattern.compile("\\{date:([+-]?\\d+)\\}").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1).replace("+", "")));
			m.appendReplacement(sb, new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime()));
		}
		m.appendTail(sb);
		text = sb.toString();
		JsonObject seed = JsonParser.parseString(text).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			List<JsonObject> rows = new ArrayList<JsonObject>();
			for (JsonElement r : e.getValue().getAsJsonArray()) {
				rows.add(r.getAsJsonObject());
			}
			tables.put(e.getKey(), rows);
		}
		actions = new Actions(this);
		actions.makeGoods();
	}

	// ---------------------------------------------------------------- replies

	static JsonObject success(JsonArray data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "true");
		o.add("data", data);
		return o;
	}

	static JsonObject failure(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", "false");
		o.addProperty("exception", message);
		return o;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized JsonObject call(String opt, String hdr, JsonObject request) {
		JsonObject special = actions.call(opt, hdr, request);
		if (special != null) {
			return special;
		}
		String table = "OldUserOrder".equals(hdr) ? "UserOrder" : hdr;
		if (!tables.containsKey(table)) {
			return failure("不支持的请求: " + opt + "/" + hdr);
		}
		if ("load".equals(opt)) {
			return success(load(table, request, table(table)));
		} else if ("add".equals(opt)) {
			JsonArray added = new JsonArray();
			for (JsonObject item : dataItems(request)) {
				added.add(view(table, add(table, item)));
			}
			return success(added);
		} else if ("update".equals(opt)) {
			JsonArray changed = new JsonArray();
			for (JsonObject item : dataItems(request)) {
				JsonObject row = update(table, item);
				if (row == null) {
					return failure("记录不存在");
				}
				changed.add(view(table, row));
			}
			return success(changed);
		} else if ("del".equals(opt)) {
			for (JsonObject item : dataItems(request)) {
				JsonObject row = find(table, str(item, "id"));
				if (row == null) {
					return failure("记录不存在");
				}
				table(table).remove(row);
			}
			return success(new JsonArray());
		}
		return failure("不支持的请求: " + opt + "/" + hdr);
	}

	// ---------------------------------------------------------------- tables

	List<JsonObject> table(String name) {
		List<JsonObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JsonObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	JsonObject find(String table, String id) {
		if (id == null) {
			return null;
		}
		for (JsonObject row : table(table)) {
			if (id.equals(str(row, "id"))) {
				return row;
			}
		}
		return null;
	}

	int nextId(String table) {
		int max = 0;
		for (JsonObject row : table(table)) {
			try {
				max = Math.max(max, Integer.parseInt(str(row, "id")));
			} catch (NumberFormatException e) {
				// not a number
			}
		}
		return max + 1;
	}

	/** Adds a row made from a request item (its "x.id" keys become plain links) and returns it. */
	JsonObject add(String table, JsonObject item) {
		JsonObject row = normalize(item);
		row.addProperty("id", nextId(table));
		actions.beforeAdd(table, row);
		table(table).add(row);
		return row;
	}

	/** Changes the row named by the item's id; returns null if there is none. */
	JsonObject update(String table, JsonObject item) {
		JsonObject row = find(table, str(item, "id"));
		if (row == null) {
			return null;
		}
		JsonObject changes = normalize(item);
		changes.remove("id");
		actions.beforeUpdate(table, row, changes);
		for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
			row.add(e.getKey(), e.getValue());
		}
		return row;
	}

	/** Request item to row form: nulls dropped, "x.id" and {"id":..} objects made plain links. */
	static JsonObject normalize(JsonObject item) {
		JsonObject row = new JsonObject();
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			String k = e.getKey();
			JsonElement v = e.getValue();
			if (v == null || v.isJsonNull()) {
				continue;
			}
			if (v.isJsonObject() && v.getAsJsonObject().has("id")) {
				v = v.getAsJsonObject().get("id");
			}
			if (k.endsWith(".id") && k.indexOf('.') == k.length() - 3) {
				k = k.substring(0, k.length() - 3);
			} else if (k.indexOf('.') >= 0) {
				continue;
			}
			row.add(k, v);
		}
		return row;
	}

	static List<JsonObject> dataItems(JsonObject request) {
		List<JsonObject> items = new ArrayList<JsonObject>();
		JsonElement data = request.get("data");
		if (data == null || data.isJsonNull()) {
			return items;
		}
		if (data.isJsonObject()) {
			items.add(data.getAsJsonObject());
		} else if (data.isJsonArray()) {
			for (JsonElement e : data.getAsJsonArray()) {
				if (e.isJsonObject()) {
					items.add(e.getAsJsonObject());
				}
			}
		}
		return items;
	}

	// ---------------------------------------------------------------- load

	/** filterInfo, then sortInfo, then pageInfo (row is the 1-based first record, size the page). */
	JsonArray load(String table, JsonObject request, List<JsonObject> rows) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		JsonArray filters = request.has("filterInfo") && request.get("filterInfo").isJsonArray()
				? request.getAsJsonArray("filterInfo") : new JsonArray();
		for (JsonObject row : rows) {
			boolean ok = true;
			for (JsonElement f : filters) {
				JsonObject fo = f.getAsJsonObject();
				if (!actions.ignoresFilter(table, str(fo, "field"), str(fo, "value"))
						&& !matches(resolve(table, row, str(fo, "field")), str(fo, "logic"), str(fo, "value"))) {
					ok = false;
					break;
				}
			}
			if (ok) {
				found.add(row);
			}
		}
		JsonArray sorts = request.has("sortInfo") && request.get("sortInfo").isJsonArray()
				? request.getAsJsonArray("sortInfo") : new JsonArray();
		for (int i = sorts.size() - 1; i >= 0; i--) {
			JsonObject s = sorts.get(i).getAsJsonObject();
			final boolean desc = "DESC".equalsIgnoreCase(str(s, "sort"));
			String[] fields = String.valueOf(str(s, "field")).split(",");
			for (int j = fields.length - 1; j >= 0; j--) {
				final String field = fields[j].trim();
				final String t = table;
				Collections.sort(found, new Comparator<JsonObject>() {
					@Override
					public int compare(JsonObject a, JsonObject b) {
						int c = compareValues(resolve(t, a, field), resolve(t, b, field));
						return desc ? -c : c;
					}
				});
			}
		}
		JsonObject page = request.has("pageInfo") && request.get("pageInfo").isJsonObject()
				? request.getAsJsonObject("pageInfo") : null;
		int from = 0;
		int to = found.size();
		String only = null;
		if (page != null) {
			String row = str(page, "row");
			String size = str(page, "size");
			if (row != null && size != null) {
				from = Math.max(0, parseInt(row, 1) - 1);
				to = Math.min(found.size(), from + parseInt(size, found.size()));
			}
			only = str(page, "field");
		}
		JsonArray out = new JsonArray();
		for (int i = from; i < to; i++) {
			JsonObject v = view(table, found.get(i));
			if (only != null) {
				JsonObject part = new JsonObject();
				part.add("id", v.get("id"));
				for (String f : only.split(",")) {
					if (v.has(f.trim())) {
						part.add(f.trim(), v.get(f.trim()));
					}
				}
				v = part;
			}
			out.add(v);
		}
		return out;
	}

	private static boolean matches(String actual, String logic, String value) {
		if (logic == null) {
			logic = "=";
		}
		value = value == null ? "" : value;
		if ("like".equalsIgnoreCase(logic)) {
			return actual != null && actual.toLowerCase(Locale.ROOT).contains(value.replace("%", "").toLowerCase(Locale.ROOT));
		}
		if ("in".equalsIgnoreCase(logic)) {
			for (String v : value.split(",")) {
				if (v.trim().length() > 0 && compareValues(actual, v.trim()) == 0 && actual != null) {
					return true;
				}
			}
			return false;
		}
		if (actual == null) {
			return "<>".equals(logic) || "!=".equals(logic);
		}
		int c = compareValues(actual, value);
		if ("=".equals(logic)) {
			return c == 0;
		} else if ("<>".equals(logic) || "!=".equals(logic)) {
			return c != 0;
		} else if ("<".equals(logic)) {
			return c < 0;
		} else if ("<=".equals(logic)) {
			return c <= 0;
		} else if (">".equals(logic)) {
			return c > 0;
		} else if (">=".equals(logic)) {
			return c >= 0;
		}
		return false;
	}

	/** Numbers compare as numbers, anything else as text; a missing value comes first. */
	static int compareValues(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	/**
	 * The value of a plain or dotted field of a row: the literal key, else its "x.id" link, else
	 * the dotted path followed through the links ("status.id", "homeWarband.type.id").
	 */
	String resolve(String table, JsonObject row, String field) {
		if (row == null || field == null) {
			return null;
		}
		if (row.has(field)) {
			return text(row.get(field));
		}
		int dot = field.indexOf('.');
		if (dot < 0) {
			return null;
		}
		String head = field.substring(0, dot);
		String rest = field.substring(dot + 1);
		if (!row.has(head)) {
			return null;
		}
		if ("id".equals(rest)) {
			return text(row.get(head));
		}
		String target = link(table, head);
		if (target == null) {
			return null;
		}
		return resolve(target, find(target, text(row.get(head))), rest);
	}

	static String link(String table, String key) {
		String t = TABLE_LINKS.get(table + "." + key);
		return t != null ? t : LINKS.get(key);
	}

	/** A row as answered: its own keys, its links spelled out as dotted keys, and computed parts. */
	JsonObject view(String table, JsonObject row) {
		return view(table, row, null);
	}

	/** As view(table, row), with the link named by skip (to the row it is listed in) left as its id. */
	JsonObject view(String table, JsonObject row, String skip) {
		JsonObject out = row.deepCopy();
		if ("AydUser".equals(table)) {
			for (String h : HIDDEN) {
				if (!"pwd".equals(h)) {
					out.remove(h);
				}
			}
		}
		expand(out, table, row, "", 2, skip);
		actions.decorate(table, row, out);
		return out;
	}

	/** Adds "link.key" for each key of each linked row, following links depth times more. */
	private void expand(JsonObject out, String table, JsonObject row, String prefix, int depth, String skip) {
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			String k = e.getKey();
			if (!e.getValue().isJsonPrimitive()) {
				continue;
			}
			String target = link(table, k);
			if (target == null || target.equals(table)) {
				if (prefix.length() == 0 && CODES.contains(k) && !out.has(k + ".id")) {
					out.add(k + ".id", e.getValue());
				}
				continue;
			}
			String p = prefix + k + ".";
			if (!out.has(p + "id")) {
				out.add(p + "id", e.getValue());
			}
			JsonObject ref = find(target, text(e.getValue()));
			if (ref == null || depth <= 0 || k.equals(skip)) {
				continue;
			}
			for (Map.Entry<String, JsonElement> r : ref.entrySet()) {
				if (r.getValue().isJsonPrimitive() && !HIDDEN.contains(r.getKey()) && !out.has(p + r.getKey())) {
					out.add(p + r.getKey(), r.getValue());
				}
			}
			expand(out, target, ref, p, depth - 1, null);
		}
	}

	// ---------------------------------------------------------------- files

	/** The bytes served at /gardeBex/<rel>: an uploaded file, else a placeholder image by name. */
	byte[] file(String rel) {
		synchronized (this) {
			byte[] b = uploads.get(rel);
			if (b != null) {
				return b;
			}
		}
		String name = rel.substring(rel.lastIndexOf('/') + 1);
		if (name.length() == 0 || name.contains("..")) {
			return null;
		}
		return resource("/apiserver/img/" + name);
	}

	private static byte[] resource(String name) {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				b.write(buf, 0, n);
			}
			in.close();
			return b.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** Keeps an uploaded file and answers its attachment id and path. */
	synchronized JsonObject upload(String fileName, String type, byte[] data, JsonObject request) {
		int id = nextId("Attachment");
		String safe = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		String path = "upload/u" + id + "_" + safe;
		uploads.put(path, data);
		JsonObject row = new JsonObject();
		row.addProperty("id", id);
		row.addProperty("attachmentPath", baseUrl + path);
		row.addProperty("fileName", fileName);
		row.addProperty("type", type);
		table("Attachment").add(row);
		actions.uploaded(type, request, row);
		JsonArray a = new JsonArray();
		a.add(row.deepCopy());
		return success(a);
	}

	// ---------------------------------------------------------------- small helpers

	static String str(JsonObject o, String key) {
		return o == null || !o.has(key) ? null : text(o.get(key));
	}

	static String text(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return null;
		}
		if (e.isJsonPrimitive()) {
			JsonPrimitive p = e.getAsJsonPrimitive();
			if (p.isNumber()) {
				double d = p.getAsDouble();
				if (d == Math.rint(d) && Math.abs(d) < 1e15) {
					return Long.toString((long) d);
				}
			}
			return p.getAsString();
		}
		return e.toString();
	}

	static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
