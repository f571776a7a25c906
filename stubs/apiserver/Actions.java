/*
 * Stand-in for the backend server's business operations, beside the generic table work of Store:
 * reg/login/update on AydUser (with the SMS code, written to the log), orders (add, getPaySum with
 * the member card's discount, pay from the card, a payment service's notice, cancel and delete, the
 * last month's and the older orders; an order gets its exchange code when it is paid), the count requests
 * (GoodsWeekCount, GoodsCount, SeachKeyWord, SysSet), venue distance, goods made from each goods
 * type's time slots, and the rules behind the war and team updates.
 */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class Actions {

	/** Order statuses that hold their goods: unpaid, paid, used, paying. */
	private static final String[] HOLDING = {"1", "2", "3", "11"};

	private final Store store;
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();

	Actions(Store store) {
		this.store = store;
	}

	/** Answers the operations that are not plain table work; null lets Store do the generic one. */
	JsonObject call(String opt, String hdr, JsonObject request) {
		String op = opt + "/" + hdr;
		if ("reg/AydUser".equals(op)) {
			return reg(user(request));
		} else if ("login/AydUser".equals(op)) {
			return login(user(request));
		} else if ("load/VerifyCode".equals(op)) {
			// the find-back screen's code request: the phone must be registered
			return sendCode(Store.str(user(request), "phone"), true);
		} else if ("update/AydUser".equals(op)) {
			return updateUsers(request);
		} else if ("add/UserOrder".equals(op)) {
			return addOrder(request);
		} else if ("getPaySum/UserOrder".equals(op)) {
			return paySum(request);
		} else if ("pay/UserOrder".equals(op)) {
			return pay(request);
		} else if ("update/WarbandItem".equals(op)) {
			return member(request);
		} else if ("update/War".equals(op)) {
			return updateWar(request);
		} else if ("load/Shop".equals(op)) {
			return Store.success(store.load("Shop", request, shopsWithDistance(request)));
		} else if ("load/UserOrder".equals(op) || "load/OldUserOrder".equals(op)) {
			return Store.success(store.load("UserOrder", request, ordersByAge("load/OldUserOrder".equals(op))));
		} else if ("load/Goods".equals(op)) {
			return Store.success(store.load("Goods", request, goodsWithRemain()));
		} else if ("count/GoodsWeekCount".equals(op)) {
			return weekCount(request);
		} else if ("count/GoodsCount".equals(op)) {
			return goodsCount(request);
		} else if ("count/SeachKeyWord".equals(op)) {
			return keyWord(request);
		} else if ("count/SysSet".equals(op)) {
			return sysSet(request);
		} else if ("update/HealthCard".equals(op)) {
			// the app adds a health card through update: an item without an id is a new card
			JsonArray out = new JsonArray();
			for (JsonObject item : Store.dataItems(request)) {
				JsonObject row = Store.str(item, "id") == null ? store.add("HealthCard", item) : store.update("HealthCard", item);
				if (row == null) {
					return Store.failure("记录不存在");
				}
				out.add(store.view("HealthCard", row));
			}
			return Store.success(out);
		} else if ("add/Favourite".equals(op)) {
			for (JsonObject item : Store.dataItems(request)) {
				for (JsonObject f : store.table("Favourite")) {
					if (same(f, item, "userId") && same(f, item, "favId") && same(f, item, "favType")) {
						return Store.failure("已经收藏过了");
					}
				}
			}
		}
		return null;
	}

	private static boolean same(JsonObject a, JsonObject b, String key) {
		String x = Store.str(a, key);
		return x != null && x.equals(Store.str(b, key));
	}

	private static JsonObject user(JsonObject request) {
		return request.has("user") && request.get("user").isJsonObject() ? request.getAsJsonObject("user") : new JsonObject();
	}

	// ---------------------------------------------------------------- users

	private JsonObject reg(JsonObject u) {
		String phone = Store.str(u, "phone");
		String code = Store.str(u, "signText");
		String pwd = Store.str(u, "pwd");
		String client = Store.str(u, "client");
		String token = Store.str(u, "token");
		if (client != null && token != null) {
			JsonObject row = newUser("u" + client + "_" + (code != null ? code : token), null);
			row.addProperty("pwd", "auto_pwd_" + Math.abs(random.nextLong()));
			bind(row, client, token, code);
			return signedIn(row);
		}
		if (phone == null || phone.length() == 0) {
			return Store.failure("请输入手机号码");
		}
		JsonObject existing = userByName(phone);
		if ("-1".equals(code)) {
			// a code request; pwd carries the kind: "-2" is for a registered phone (find-back)
			return sendCode(phone, "-2".equals(pwd));
		}
		if (existing != null) {
			return Store.failure("该手机号已经注册");
		}
		if (code == null || !code.equals(codes.get(phone))) {
			return Store.failure("验证码错误");
		}
		if (pwd == null || pwd.length() < 6) {
			return Store.failure("密码长度有误");
		}
		codes.remove(phone);
		JsonObject row = newUser(phone, phone);
		row.addProperty("pwd", ApiServer.md5Hex(pwd));
		return one(store.view("AydUser", row));
	}

	/** Writes a new code for the phone to the log, as the SMS; registered says whether the phone must be a user's. */
	private JsonObject sendCode(String phone, boolean registered) {
		if (phone == null || phone.length() == 0) {
			return Store.failure("请输入手机号码");
		}
		JsonObject existing = userByName(phone);
		if (registered ? existing == null : existing != null) {
			return Store.failure(existing != null ? "该手机号已经注册" : "该手机号尚未注册");
		}
		String sms = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, sms);
		System.out.println("[SMS to " + phone + "] 您的验证码是 " + sms);
		return Store.success(new JsonArray());
	}

	private JsonObject newUser(String userName, String phone) {
		JsonObject row = new JsonObject();
		row.addProperty("userName", userName);
		row.addProperty("name", userName);
		row.addProperty("phone", phone == null ? "" : phone);
		row.addProperty("address", "");
		row.addProperty("email", "");
		row.addProperty("signText", "");
		row.addProperty("score", 0);
		row.addProperty("credit", 0);
		row.addProperty("level", 1);
		row.addProperty("age", "");
		row.addProperty("gender", 1);
		row.addProperty("userCode", "");
		row.addProperty("hasHealthCard", "1");
		row.addProperty("status", 1);
		row.addProperty("type", 1);
		row.addProperty("headImg_attachment", 1);
		row.addProperty("img_attachment", 1);
		JsonObject added = store.add("AydUser", row);
		added.addProperty("userCode", "GB" + (100000 + added.get("id").getAsInt()));
		return added;
	}

	private void bind(JsonObject user, String client, String token, String openId) {
		JsonObject o = new JsonObject();
		o.addProperty("userId", Store.str(user, "id"));
		o.addProperty("type", client);
		o.addProperty("token", token);
		o.addProperty("openId", openId == null ? "" : openId);
		o.addProperty("status", 1);
		store.add("OAuth2", o);
	}

	private JsonObject userByName(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		for (JsonObject u : store.table("AydUser")) {
			if (name.equals(Store.str(u, "userName")) || name.equals(Store.str(u, "phone"))) {
				return u;
			}
		}
		return null;
	}

	private static boolean passwordOk(JsonObject row, String pwd) {
		String stored = Store.str(row, "pwd");
		return pwd != null && stored != null && (stored.equals(pwd) || stored.equals(ApiServer.md5Hex(pwd)));
	}

	private JsonObject login(JsonObject u) {
		String name = Store.str(u, "userName");
		String client = Store.str(u, "client");
		String token = Store.str(u, "token");
		JsonObject row;
		if (name == null && client != null) {
			row = null;
			for (JsonObject o : store.table("OAuth2")) {
				if (client.equals(Store.str(o, "type")) && "1".equals(Store.str(o, "status"))
						&& (token != null && token.equals(Store.str(o, "token"))
						|| Store.str(u, "signText") != null && Store.str(u, "signText").equals(Store.str(o, "openId")))) {
					row = store.find("AydUser", Store.str(o, "userId"));
				}
			}
			if (row == null) {
				return Store.failure("该账号尚未绑定");
			}
		} else {
			row = userByName(name);
			if (row == null) {
				return Store.failure("用户不存在");
			}
			if (!passwordOk(row, Store.str(u, "pwd"))) {
				return Store.failure("密码错误");
			}
			if (client != null && token != null) {
				bind(row, client, token, Store.str(u, "signText"));
			}
		}
		return signedIn(row);
	}

	/** The user as a login answers it, with the counts of the user's reviews, favourites and orders. */
	private JsonObject signedIn(JsonObject row) {
		JsonObject v = store.view("AydUser", row);
		String id = Store.str(row, "id");
		v.addProperty("reviews", count("ShopReview", "userId", id));
		v.addProperty("favs", count("Favourite", "userId", id));
		int orders = 0;
		for (JsonObject o : store.table("UserOrder")) {
			if (id.equals(Store.str(o, "userId")) && !"1".equals(Store.str(o, "isDeleted"))) {
				orders++;
			}
		}
		v.addProperty("orders", orders);
		return one(v);
	}

	private int count(String table, String key, String value) {
		int n = 0;
		for (JsonObject r : store.table(table)) {
			if (value.equals(Store.str(r, key))) {
				n++;
			}
		}
		return n;
	}

	private JsonObject updateUsers(JsonObject request) {
		JsonArray out = new JsonArray();
		for (JsonObject item : Store.dataItems(request)) {
			JsonObject row = store.find("AydUser", Store.str(item, "id"));
			String phone = Store.str(item, "phone");
			String code = Store.str(item, "signText");
			if (row == null && phone != null) {
				row = userByName(phone);
			}
			if (row == null) {
				return Store.failure("用户不存在");
			}
			JsonObject changes = Store.normalize(item);
			changes.remove("id");
			if (phone != null && code != null) {
				if (!code.equals(codes.get(phone))) {
					return Store.failure("验证码错误");
				}
				codes.remove(phone);
				changes.remove("signText");
				if (!phone.equals(Store.str(row, "phone")) && userByName(phone) != null) {
					return Store.failure("该手机号已经注册");
				}
			}
			String name = Store.str(changes, "userName");
			if (name != null) {
				JsonObject other = userByName(name);
				if (other != null && other != row) {
					return Store.failure("用户名已存在");
				}
			}
			if (changes.has("headImg_attachment")) {
				changes.add("img_attachment", changes.get("headImg_attachment"));
			}
			for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
				row.add(e.getKey(), e.getValue());
			}
			out.add(store.view("AydUser", row));
		}
		return Store.success(out);
	}

	/** An upload of type 1 is the sender's new head picture. */
	void uploaded(String type, JsonObject request, JsonObject attachment) {
		if ("1".equals(type)) {
			JsonObject row = store.find("AydUser", Store.str(user(request), "id"));
			if (row != null) {
				row.add("headImg_attachment", attachment.get("id"));
				row.add("img_attachment", attachment.get("id"));
			}
		}
	}

	// ---------------------------------------------------------------- goods and orders

	/** Goods for today and the coming days of each goods type, one per court and time slot. */
	void makeGoods() {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		List<JsonObject> goods = store.table("Goods");
		int id = store.nextId("Goods");
		for (JsonObject type : store.table("ShopGoodsType")) {
			int days = Store.parseInt(Store.str(type, "days"), 7);
			JsonArray slots = type.has("slots") ? type.getAsJsonArray("slots") : new JsonArray();
			for (JsonObject stadium : store.table("Stadium")) {
				if (!Store.str(type, "id").equals(Store.str(stadium, "goodsType"))) {
					continue;
				}
				for (int d = 0; d < days; d++) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, d);
					String date = day.format(c.getTime());
					for (JsonElement se : slots) {
						JsonObject s = se.getAsJsonObject();
						JsonObject g = new JsonObject();
						g.addProperty("id", id++);
						g.addProperty("goodsType", Store.str(type, "id"));
						g.addProperty("shop", Store.str(type, "shop"));
						g.addProperty("stadium", Store.str(stadium, "id"));
						g.addProperty("name", Store.str(type, "name") + " " + Store.str(s, "timeFrom") + "-" + Store.str(s, "timeTo"));
						g.addProperty("date", date);
						g.addProperty("timeFrom", date + " " + Store.str(s, "timeFrom") + ":00");
						g.addProperty("timeTo", date + " " + Store.str(s, "timeTo") + ":00");
						g.add("price", s.get("price"));
						g.add("realPrice", s.get("realPrice"));
						g.add("lowPrice", s.has("lowPrice") ? s.get("lowPrice") : s.get("realPrice"));
						g.add("addSettleSum", s.has("addSettleSum") ? s.get("addSettleSum") : s.get("realPrice"));
						g.add("totalNum", stadium.get("capacity"));
						g.addProperty("stopNum", 0);
						g.addProperty("status", 1);
						g.addProperty("remark", s.has("remark") ? Store.str(s, "remark") : "");
						goods.add(g);
					}
				}
			}
		}
	}

	/** How many of each goods the holding orders have taken. */
	private Map<String, Integer> taken() {
		Map<String, Integer> taken = new HashMap<String, Integer>();
		for (JsonObject item : store.table("UserOrderItem")) {
			JsonObject order = store.find("UserOrder", Store.str(item, "orderId"));
			if (order == null || !holding(order)) {
				continue;
			}
			String g = Store.str(item, "goods");
			Integer n = taken.get(g);
			taken.put(g, (n == null ? 0 : n) + Store.parseInt(Store.str(item, "count"), 1));
		}
		return taken;
	}

	private static boolean holding(JsonObject order) {
		String s = Store.str(order, "status");
		for (String h : HOLDING) {
			if (h.equals(s)) {
				return true;
			}
		}
		return false;
	}

	private List<JsonObject> goodsWithRemain() {
		Map<String, Integer> taken = taken();
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : store.table("Goods")) {
			JsonObject c = g.deepCopy();
			Integer t = taken.get(Store.str(g, "id"));
			c.addProperty("remainNum", Math.max(0, Store.parseInt(Store.str(g, "totalNum"), 1) - (t == null ? 0 : t)));
			rows.add(c);
		}
		return rows;
	}

	private JsonObject addOrder(JsonObject request) {
		List<JsonObject> items = Store.dataItems(request);
		if (items.isEmpty()) {
			return Store.failure("没有订单数据");
		}
		JsonObject add = items.get(0);
		String userId = Store.str(add, "userId");
		if (userId == null || "0".equals(userId)) {
			userId = Store.str(user(request), "id");
		}
		JsonObject user = store.find("AydUser", userId);
		if (user == null) {
			return Store.failure("请先登录");
		}
		JsonObject type = store.find("ShopGoodsType", Store.str(add, "shopGoodTypeId"));
		JsonArray chosen = add.has("orderItem") && add.get("orderItem").isJsonArray() ? add.getAsJsonArray("orderItem") : new JsonArray();
		if (chosen.size() == 0) {
			return Store.failure("请选择场次");
		}
		Map<String, Integer> taken = taken();
		double total = 0;
		double original = 0;
		int persons = 0;
		List<JsonObject> lines = new ArrayList<JsonObject>();
		for (JsonElement e : chosen) {
			JsonObject ci = e.getAsJsonObject();
			JsonObject g = store.find("Goods", Store.str(ci, "goods"));
			int n = Math.max(1, Store.parseInt(Store.str(ci, "count"), 1));
			if (g == null) {
				return Store.failure("场次不存在");
			}
			Integer t = taken.get(Store.str(g, "id"));
			if ((t == null ? 0 : t) + n > Store.parseInt(Store.str(g, "totalNum"), 1)) {
				return Store.failure(Store.str(g, "name") + " (" + Store.str(g, "date") + ") 已被预订");
			}
			if (type == null) {
				type = store.find("ShopGoodsType", Store.str(g, "goodsType"));
			}
			double real = Double.parseDouble(Store.str(g, "realPrice"));
			double price = Double.parseDouble(Store.str(g, "price"));
			total += real * n;
			original += price * n;
			persons += n;
			JsonObject line = new JsonObject();
			line.addProperty("goods", Store.str(g, "id"));
			line.addProperty("count", n);
			line.addProperty("realPrice", real);
			line.addProperty("sum", real * n);
			line.addProperty("paySum", money(real * n));
			line.addProperty("goodsName", Store.str(g, "name"));
			line.addProperty("timeFrom", Store.str(g, "timeFrom"));
			line.addProperty("timeTo", Store.str(g, "timeTo"));
			line.addProperty("stadium", Store.str(g, "stadium"));
			line.addProperty("shop", Store.str(g, "shop"));
			line.addProperty("isUsed", 2);
			lines.add(line);
		}
		String now = Store.now();
		JsonObject order = new JsonObject();
		order.addProperty("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new java.util.Date())
				+ String.format("%04d", random.nextInt(10000)));
		order.addProperty("exchangeCode", total > 0 ? "" : String.format("%08d", random.nextInt(100000000)));
		order.addProperty("orderTime", now);
		order.addProperty("examineTime", lines.get(0).get("timeFrom").getAsString());
		order.addProperty("payTime", "");
		order.addProperty("usesTime", "");
		order.addProperty("userId", userId);
		order.addProperty("shopGoodTypeId", type == null ? "" : Store.str(type, "id"));
		order.addProperty("shop", lines.get(0).get("shop").getAsString());
		order.addProperty("cate", type == null ? "" : Store.str(type, "cate"));
		order.addProperty("status", total > 0 ? 1 : 2);
		order.addProperty("isPay", total > 0 ? 2 : 1);
		order.addProperty("isUsed", 2);
		order.addProperty("isComment", 2);
		order.addProperty("isDeleted", 2);
		order.addProperty("payType", total > 0 ? "" : "0");
		order.addProperty("totalSum", total(total));
		order.addProperty("paySum", money(total));
		order.addProperty("originalSum", money(original));
		order.addProperty("subsidySum", money(original - total));
		order.addProperty("personNum", persons);
		order.addProperty("orderNum", lines.size());
		order = store.add("UserOrder", order);
		for (JsonObject line : lines) {
			line.addProperty("orderId", Store.str(order, "id"));
			store.add("UserOrderItem", line);
		}
		return one(store.view("UserOrder", order));
	}

	/** The orders of the last month (the recent list), or the older ones (the history list). */
	private List<JsonObject> ordersByAge(boolean old) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -1);
		String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(c.getTime());
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : store.table("UserOrder")) {
			if (old == String.valueOf(Store.str(o, "orderTime")).compareTo(since) < 0) {
				rows.add(o);
			}
		}
		return rows;
	}

	/** An order's total as the order screens read it: a whole amount has no decimals ("0", "30"). */
	private static String total(double d) {
		return d == Math.rint(d) ? Long.toString((long) d) : money(d);
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d);
	}

	/** The member card named by payAccount (or the user's first usable one), or null. */
	private JsonObject card(String userId, String cardNo, String shop) {
		for (JsonObject c : store.table("UserCard")) {
			if (userId != null && userId.equals(Store.str(c, "userId")) && "1".equals(Store.str(c, "status"))
					&& (cardNo != null && cardNo.equals(Store.str(c, "cardNo"))
					|| cardNo == null && (shop == null || shop.equals(Store.str(c, "shop"))))) {
				return c;
			}
		}
		return null;
	}

	private static double discount(JsonObject card, String shop) {
		if (card == null || shop != null && !shop.equals(Store.str(card, "shop"))) {
			return 1;
		}
		return Double.parseDouble(Store.str(card, "discount"));
	}

	private JsonObject paySum(JsonObject request) {
		JsonArray out = new JsonArray();
		for (JsonObject item : Store.dataItems(request)) {
			String userId = Store.str(item, "userId");
			JsonObject card = card(userId, Store.str(item, "payAccount"), null);
			JsonArray lines = item.has("orderItem") && item.get("orderItem").isJsonArray() ? item.getAsJsonArray("orderItem") : new JsonArray();
			for (JsonElement e : lines) {
				JsonObject li = e.getAsJsonObject();
				JsonObject g = store.find("Goods", Store.str(li, "goods"));
				int n = Math.max(1, Store.parseInt(Store.str(li, "count"), 1));
				double real = g == null ? 0 : Double.parseDouble(Store.str(g, "realPrice"));
				JsonObject r = new JsonObject();
				r.addProperty("goods", Store.str(li, "goods"));
				r.addProperty("count", n);
				r.addProperty("paySum", money(real * n * discount(card, g == null ? null : Store.str(g, "shop"))));
				out.add(r);
			}
		}
		return Store.success(out);
	}

	private JsonObject pay(JsonObject request) {
		JsonArray out = new JsonArray();
		for (JsonObject item : Store.dataItems(request)) {
			JsonObject order = store.find("UserOrder", Store.str(item, "id"));
			if (order == null) {
				return Store.failure("订单不存在");
			}
			if (!"1".equals(Store.str(order, "status")) && !"11".equals(Store.str(order, "status"))) {
				return Store.failure("订单不是待支付状态");
			}
			String userId = Store.str(order, "userId");
			JsonObject card = card(userId, Store.str(item, "payAccount"), Store.str(order, "shop"));
			if (card == null) {
				return Store.failure("会员卡不可用");
			}
			double d = discount(card, Store.str(order, "shop"));
			double sum = 0;
			for (JsonObject line : store.table("UserOrderItem")) {
				if (Store.str(order, "id").equals(Store.str(line, "orderId"))) {
					double s = Double.parseDouble(Store.str(line, "sum")) * d;
					line.addProperty("paySum", money(s));
					sum += s;
				}
			}
			double balance = Double.parseDouble(Store.str(card, "balance"));
			if (balance < sum) {
				return Store.failure("会员卡余额不足");
			}
			card.addProperty("balance", money(balance - sum));
			paid(order);
			order.addProperty("payType", "4");
			order.addProperty("payAccount", Store.str(card, "cardNo"));
			order.addProperty("paySum", money(sum));
			out.add(store.view("UserOrder", order));
		}
		return Store.success(out);
	}

	/** A payment service's notice (notify_url.jsp) that the order of that number is paid; false if none awaits payment. */
	boolean notice(String orderNumber) {
		for (JsonObject order : store.table("UserOrder")) {
			String s = Store.str(order, "status");
			if (orderNumber != null && orderNumber.equals(Store.str(order, "orderNumber")) && ("1".equals(s) || "11".equals(s))) {
				paid(order);
				return true;
			}
		}
		return false;
	}

	/** Marks the order paid, with its exchange code. */
	private void paid(JsonObject order) {
		order.addProperty("exchangeCode", String.format("%08d", random.nextInt(100000000)));
		order.addProperty("status", 2);
		order.addProperty("isPay", 1);
		order.addProperty("payTime", Store.now());
	}

	// ---------------------------------------------------------------- teams and wars

	/**
	 * A war's next step, sent by WarDetail as type: 2 respond (with the guest team), 3 accept, 9 refuse
	 * the response, 7 cancel, 4 upload the result (info: 1 home won, 2 home lost), 5 dispute it, 6 confirm
	 * it. Each step is allowed only from its status and to the leader whose step it is; the confirmed
	 * result goes into both teams' record, score and level.
	 */
	private JsonObject updateWar(JsonObject request) {
		String sender = Store.str(user(request), "id");
		JsonArray out = new JsonArray();
		for (JsonObject item : Store.dataItems(request)) {
			JsonObject war = store.find("War", Store.str(item, "id"));
			if (war == null) {
				return Store.failure("约战不存在");
			}
			String to = String.valueOf(Store.str(item, "type"));
			String from = Store.str(war, "status");
			String home = leaderOf(Store.str(war, "homeWarband"));
			String guest = leaderOf(Store.str(war, "guestWarband"));
			String uploader = String.valueOf(Store.str(war, "resultText")).startsWith("主队") ? home : guest;
			boolean allowed;
			if ("2".equals(to)) {
				JsonObject band = store.find("Warband", Store.str(item, "guestWarband"));
				JsonObject homeBand = store.find("Warband", Store.str(war, "homeWarband"));
				allowed = "1".equals(from) && band != null && homeBand != null && band != homeBand && is(sender, Store.str(band, "leader"))
						&& !is(sender, home) && same(band, homeBand, "type") && same(band, homeBand, "cateID");
			} else if ("3".equals(to) || "9".equals(to)) {
				allowed = "2".equals(from) && is(sender, home);
			} else if ("7".equals(to)) {
				allowed = "1".equals(from) && is(sender, home) || "2".equals(from) && (is(sender, home) || is(sender, guest));
			} else if ("4".equals(to)) {
				if (("3".equals(from) || "5".equals(from)) && !started(Store.str(war, "warTime"))) {
					return Store.failure("约战时间15分钟后才能上传赛果");
				}
				allowed = ("3".equals(from) || "5".equals(from)) && (is(sender, home) || is(sender, guest))
						&& ("1".equals(Store.str(item, "info")) || "2".equals(Store.str(item, "info")));
			} else if ("5".equals(to) || "6".equals(to)) {
				allowed = "4".equals(from) && (is(sender, home) || is(sender, guest)) && !is(sender, uploader);
			} else {
				allowed = false;
			}
			if (!allowed) {
				return Store.failure("约战状态已变化或您无权执行该操作");
			}
			war.addProperty("status", Integer.parseInt(to));
			if ("2".equals(to)) {
				war.addProperty("guestWarband", Integer.parseInt(Store.str(item, "guestWarband")));
			} else if ("4".equals(to)) {
				war.addProperty("pendingResult", Integer.parseInt(Store.str(item, "info")));
				war.addProperty("resultText", String.valueOf(Store.str(item, "resultText")));
			} else if ("6".equals(to)) {
				String result = Store.str(war, "pendingResult");
				war.addProperty("result", Integer.parseInt(result));
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*[:：比-]\\s*(\\d+)")
						.matcher(Store.str(war, "resultText").replaceFirst("^..:", ""));
				if (m.find()) {
					war.addProperty("homeScore", m.group(1));
					war.addProperty("guestScore", m.group(2));
				}
				record(Store.str(war, "homeWarband"), "1".equals(result));
				record(Store.str(war, "guestWarband"), "2".equals(result));
			}
			out.add(store.view("War", war));
		}
		return Store.success(out);
	}

	private String leaderOf(String band) {
		JsonObject row = store.find("Warband", band);
		return row == null ? null : Store.str(row, "leader");
	}

	private static boolean is(String user, String leader) {
		return user != null && user.equals(leader);
	}

	/** True once the war time is 15 minutes past. */
	private static boolean started(String warTime) {
		try {
			java.util.Date at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(warTime);
			return System.currentTimeMillis() - at.getTime() > 15 * 60 * 1000;
		} catch (Exception e) {
			return false;
		}
	}

	/** A confirmed war in a team's record: wins and losses, win rate (wins, in %), score (+10 a win) and level. */
	private void record(String bandId, boolean won) {
		JsonObject band = store.find("Warband", bandId);
		if (band == null) {
			return;
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)胜(\\d+)负").matcher(String.valueOf(Store.str(band, "combatGains")));
		boolean found = m.find();
		int w = found ? Integer.parseInt(m.group(1)) : 0;
		int l = found ? Integer.parseInt(m.group(2)) : 0;
		if (won) {
			w++;
		} else {
			l++;
		}
		int score = Store.parseInt(Store.str(band, "score"), 0) + (won ? 10 : 0);
		int level = 1;
		for (JsonObject lv : store.table("WarBandLevel")) {
			if (score >= Store.parseInt(Store.str(lv, "score"), 0)) {
				level = Math.max(level, Store.parseInt(Store.str(lv, "id"), 1));
			}
		}
		band.addProperty("combatGains", w + "胜" + l + "负");
		band.addProperty("wins", Math.round(w * 100f / (w + l)));
		band.addProperty("score", score);
		band.addProperty("level", level);
	}

	/** A member action on a team: 1 apply, 2 accept, 3 refuse, 4 leave or withdraw, 5 expel; the team is full (status 6) at maxNum. */
	private JsonObject member(JsonObject request) {
		JsonArray out = new JsonArray();
		for (JsonObject item : Store.dataItems(request)) {
			String band = Store.str(item, "warbandId");
			String userId = Store.str(item, "userId");
			String action = Store.str(item, "type");
			JsonObject warband = store.find("Warband", band);
			if (warband == null || userId == null || action == null) {
				return Store.failure("战队或成员不存在");
			}
			JsonObject row = null;
			for (JsonObject wi : store.table("WarbandItem")) {
				if (band.equals(Store.str(wi, "warbandId")) && userId.equals(Store.str(wi, "userId"))) {
					row = wi;
				}
			}
			if ("1".equals(action)) {
				if (row != null && ("1".equals(Store.str(row, "status")) || "2".equals(Store.str(row, "status")))) {
					return Store.failure("已经申请过了");
				}
				if (members(band) >= Store.parseInt(Store.str(warband, "maxNum"), 20)) {
					return Store.failure("战队人数已满");
				}
			} else if (row == null) {
				return Store.failure("没有该成员记录");
			}
			// the leader accepts or refuses an application and expels a member; a user applies and leaves for himself
			String sender = Store.str(user(request), "id");
			boolean leader = is(sender, Store.str(warband, "leader"));
			String status = row == null ? null : Store.str(row, "status");
			if (("2".equals(action) || "3".equals(action)) && !(leader && "1".equals(status))
					|| "5".equals(action) && !(leader && "2".equals(status) && !userId.equals(sender))
					|| ("1".equals(action) || "4".equals(action)) && !userId.equals(sender)) {
				return Store.failure("成员状态已变化或您无权执行该操作");
			}
			if ("2".equals(action) && full(warband)) {
				return Store.failure("战队人数已满");
			}
			if (row == null) {
				row = new JsonObject();
				row.addProperty("warbandId", band);
				row.addProperty("userId", userId);
				row.addProperty("type", 2);
				row.addProperty("createTime", Store.now());
				row = store.add("WarbandItem", row);
			}
			row.addProperty("status", Integer.parseInt(action));
			row.addProperty("info", Store.str(item, "info") == null ? "" : Store.str(item, "info"));
			warband.addProperty("num", members(band));
			warband.addProperty("status", full(warband) ? 6 : 1);
			out.add(store.view("WarbandItem", row));
		}
		return Store.success(out);
	}

	private boolean full(JsonObject warband) {
		return Store.parseInt(Store.str(warband, "num"), 0) >= Store.parseInt(Store.str(warband, "maxNum"), 20);
	}

	private int members(String band) {
		int n = 0;
		for (JsonObject wi : store.table("WarbandItem")) {
			if (band.equals(Store.str(wi, "warbandId")) && "2".equals(Store.str(wi, "status"))) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- hooks of the generic work

	void beforeAdd(String table, JsonObject row) {
		String now = Store.now();
		if ("Favourite".equals(table) || "ShopCorrect".equals(table)) {
			row.addProperty("createTime", now);
		} else if ("ShopReview".equals(table)) {
			row.addProperty("postTime", now);
			if (!row.has("reply")) {
				row.addProperty("reply", "");
			}
			JsonObject order = store.find("UserOrder", Store.str(row, "orderId"));
			if (order != null) {
				order.addProperty("isComment", 1);
			}
		} else if ("ShopCheckin".equals(table)) {
			row.addProperty("checkinTime", now);
			row.addProperty("status", 3);
		} else if ("Warband".equals(table)) {
			if (row.has("userId")) {
				row.add("leader", row.remove("userId"));
			}
			renameBandKeys(row);
			row.addProperty("level", 1);
			row.addProperty("score", 0);
			row.addProperty("wins", 0);
			row.addProperty("combatGains", "0胜0负");
			row.addProperty("num", 1);
			row.addProperty("status", full(row) ? 6 : 1);
			row.addProperty("moreInfo", "");
			row.addProperty("createTime", now);
			if (!row.has("img_attachment")) {
				row.addProperty("img_attachment", 1);
			}
			JsonObject wi = new JsonObject();
			wi.add("warbandId", row.get("id"));
			wi.add("userId", row.get("leader"));
			wi.addProperty("type", 1);
			wi.addProperty("status", 2);
			wi.addProperty("info", "");
			wi.addProperty("createTime", now);
			store.add("WarbandItem", wi);
		} else if ("War".equals(table)) {
			// kept as a datetime column keeps it: the app sends "yyyy-MM-dd HH:mm"
			String time = Store.str(row, "warTime");
			if (time != null && time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")) {
				row.addProperty("warTime", time + ":00");
			}
			row.addProperty("status", 1);
			row.addProperty("awardStatus", 1);
			row.addProperty("result", "");
			row.addProperty("resultText", "");
			row.addProperty("createTime", now);
			if (!row.has("info")) {
				row.addProperty("info", "");
			}
			if (!row.has("guestWarband")) {
				row.addProperty("guestWarband", "");
			}
		}
	}

	private static void renameBandKeys(JsonObject row) {
		if (row.has("cate")) {
			row.add("cateID", row.remove("cate"));
		}
		if (row.has("img")) {
			row.add("img_attachment", row.remove("img"));
		}
		if (row.has("updateImg")) {
			row.add("img_attachment", row.remove("updateImg"));
		}
	}

	void beforeUpdate(String table, JsonObject row, JsonObject changes) {
		if ("UserOrder".equals(table) && changes.has("status")) {
			String s = Store.str(changes, "status");
			if ("12".equals(s)) {
				changes.remove("status");
				changes.addProperty("isDeleted", 1);
			} else if ("5".equals(s) && "4".equals(Store.str(row, "payType")) && "2".equals(Store.str(row, "status"))) {
				JsonObject card = card(Store.str(row, "userId"), Store.str(row, "payAccount"), null);
				if (card != null) {
					card.addProperty("balance", money(Double.parseDouble(Store.str(card, "balance"))
							+ Double.parseDouble(Store.str(row, "paySum"))));
				}
			}
		} else if ("Warband".equals(table)) {
			renameBandKeys(changes);
		}
	}

	/** Parts of an answer computed from other tables. */
	void decorate(String table, JsonObject row, JsonObject out) {
		String id = Store.str(row, "id");
		if ("Shop".equals(table)) {
			out.add("shopGoodsTypes", views("ShopGoodsType", "shop", id, 0));
			out.add("shopImgs", views("ShopImg", "shop", id, 0));
			out.add("shopItems", views("ShopItem", "shop", id, 0));
			out.add("shopReviews", views("ShopReview", "shop", id, 3));
			out.add("shopCheckins", views("ShopCheckin", "shop", id, 3));
			out.add("tuan", new JsonArray());
			out.addProperty("bkNum", count("UserOrder", "shop", id));
		} else if ("UserOrder".equals(table)) {
			JsonArray items = views("UserOrderItem", "orderId", id, 0);
			for (JsonElement item : items) {
				item.getAsJsonObject().add("orderId.orderNumber", row.get("orderNumber"));
			}
			out.add("orderItems", items);
		} else if ("ShopCate".equals(table)) {
			out.addProperty("count", String.valueOf(count("Shop", "cate", id)));
		}
	}

	/** The answered rows of a table whose key is value, newest first when limited. */
	private JsonArray views(String table, String key, String value, int limit) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject r : store.table(table)) {
			if (value.equals(Store.str(r, key))) {
				rows.add(r);
			}
		}
		JsonArray a = new JsonArray();
		if (limit > 0) {
			for (int i = rows.size() - 1; i >= 0 && a.size() < limit; i--) {
				a.add(store.view(table, rows.get(i), key));
			}
		} else {
			for (JsonObject r : rows) {
				a.add(store.view(table, r, key));
			}
		}
		return a;
	}

	/** Location and "all" filters of the venue list are inputs, not row fields. */
	boolean ignoresFilter(String table, String field, String value) {
		if ("Shop".equals(table)) {
			return "lat".equals(field) || "lng".equals(field) || "distance".equals(field) && (value == null || Store.parseInt(value, 0) <= 0)
					|| "cate".equals(field) && "-1".equals(value);
		}
		return false;
	}

	/** The venues, each with "version" (the distance in metres) when the request gives a position. */
	private List<JsonObject> shopsWithDistance(JsonObject request) {
		Double lat = null;
		Double lng = null;
		JsonArray filters = request.has("filterInfo") && request.get("filterInfo").isJsonArray()
				? request.getAsJsonArray("filterInfo") : new JsonArray();
		for (JsonElement f : filters) {
			String field = Store.str(f.getAsJsonObject(), "field");
			String value = Store.str(f.getAsJsonObject(), "value");
			try {
				if ("lat".equals(field)) {
					lat = Double.parseDouble(value);
				} else if ("lng".equals(field)) {
					lng = Double.parseDouble(value);
				}
			} catch (RuntimeException e) {
				// no position
			}
		}
		// the screens send the two swapped at times; a latitude is never above 90
		if (lat != null && lng != null && Math.abs(lat) > 90) {
			Double t = lat;
			lat = lng;
			lng = t;
		}
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject s : store.table("Shop")) {
			JsonObject c = s.deepCopy();
			if (lat != null && lng != null && s.has("lat") && s.has("lng")) {
				double m = metres(lat, lng, Double.parseDouble(Store.str(s, "lat")), Double.parseDouble(Store.str(s, "lng")));
				c.addProperty("distance", Math.round(m));
				c.addProperty("version", Math.round(m));
			}
			rows.add(c);
		}
		return rows;
	}

	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * r * Math.asin(Math.sqrt(a));
	}

	// ---------------------------------------------------------------- counts

	private String goodsTypeOf(JsonObject request) {
		List<JsonObject> items = Store.dataItems(request);
		return items.isEmpty() ? null : Store.str(items.get(0), "goodsType");
	}

	/** Per day of a goods type: open places, of which free and on sale. */
	private JsonObject weekCount(JsonObject request) {
		String type = goodsTypeOf(request);
		Map<String, int[]> days = new java.util.TreeMap<String, int[]>();
		for (JsonObject g : goodsWithRemain()) {
			if (type == null || !type.equals(Store.str(g, "goodsType"))) {
				continue;
			}
			int[] c = days.get(Store.str(g, "date"));
			if (c == null) {
				c = new int[3];
				days.put(Store.str(g, "date"), c);
			}
			int remain = Store.parseInt(Store.str(g, "remainNum"), 0);
			double real = Double.parseDouble(Store.str(g, "realPrice"));
			c[0] += remain;
			if (real == 0) {
				c[1] += remain;
			} else if (real < Double.parseDouble(Store.str(g, "price"))) {
				c[2] += remain;
			}
		}
		JsonArray out = new JsonArray();
		for (Map.Entry<String, int[]> e : days.entrySet()) {
			JsonObject o = new JsonObject();
			o.addProperty("date", e.getKey());
			o.addProperty("count", e.getValue()[0]);
			o.addProperty("freeCount", e.getValue()[1]);
			o.addProperty("saleCount", e.getValue()[2]);
			out.add(o);
		}
		return Store.success(out);
	}

	private JsonObject goodsCount(JsonObject request) {
		String type = goodsTypeOf(request);
		int total = 0;
		int remain = 0;
		for (JsonObject g : goodsWithRemain()) {
			if (type != null && type.equals(Store.str(g, "goodsType"))) {
				total += Store.parseInt(Store.str(g, "totalNum"), 0);
				remain += Store.parseInt(Store.str(g, "remainNum"), 0);
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("count", String.valueOf(total));
		o.addProperty("remain", String.valueOf(remain));
		o.addProperty("des", total == 0 ? "该项目近期没有开放的场次" : "近期共开放" + total + "个场次, 尚余" + remain + "个");
		return one(o);
	}

	/** Venue names of the city that hold the typed word, most booked first. */
	private JsonObject keyWord(JsonObject request) {
		List<JsonObject> items = Store.dataItems(request);
		String city = items.isEmpty() ? null : Store.str(items.get(0), "cityName");
		String word = items.isEmpty() ? null : Store.str(items.get(0), "keyWord");
		JsonArray out = new JsonArray();
		List<JsonObject> found = new ArrayList<JsonObject>();
		if (word == null || word.trim().length() == 0) {
			return Store.success(out);
		}
		for (JsonObject s : store.table("Shop")) {
			if ((city == null || city.length() == 0 || city.equals(Store.str(s, "cityName")))
					&& (Store.str(s, "name").contains(word.trim()) || String.valueOf(Store.str(s, "project")).contains(word.trim()))) {
				JsonObject o = new JsonObject();
				o.add("id", s.get("id"));
				o.add("name", s.get("name"));
				o.addProperty("count", count("UserOrder", "shop", Store.str(s, "id")));
				found.add(o);
			}
		}
		java.util.Collections.sort(found, new java.util.Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("count").getAsInt() - a.get("count").getAsInt();
			}
		});
		for (JsonObject o : found) {
			out.add(o);
		}
		return Store.success(out);
	}

	private JsonObject sysSet(JsonObject request) {
		List<JsonObject> items = Store.dataItems(request);
		String id = items.isEmpty() ? "1" : Store.str(items.get(0), "id");
		JsonObject row = store.find("SysSet", id == null ? "1" : id);
		if (row == null) {
			return Store.failure("系统设置不存在");
		}
		JsonObject out = new JsonObject();
		for (Map.Entry<String, JsonElement> e : row.entrySet()) {
			out.addProperty(e.getKey(), Store.text(e.getValue()));
		}
		return one(out);
	}

	private static JsonObject one(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return Store.success(a);
	}
}
