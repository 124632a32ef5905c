// Stands in for the shop server: the app's endpoints under /mobile/ on 127.0.0.1, state in memory, seeded from seed.json.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ShopServer {
	/** Folder holding seed.json and img/; system property shop.dir, else stubs/shop (the project root is the working directory). */
	public static String dir = System.getProperty("shop.dir", "stubs/shop");

	public static class User { public String id, username, phone, password, uname, sex = "0", intro = "", faceurl = "face.png"; public int point, level = 1; public List<String> invoices = new ArrayList<>(); }
	public static class Brand { public String id, brand_name, logo, seller = ""; }
	public static class Cat { public String id, pid, catename, logo, banner; }
	public static class Item { public String id, spec_title, logo; public double sell_price; public int store_nums; }
	public static class Goods { public String id, name, company_id, cate_id; public double market_price; public int sales; public long ctime; public boolean off; public List<String> imgs = new ArrayList<>(); public List<Item> items = new ArrayList<>();
		/** The quality report, brand authorisation and inspection report: a video (file) behind its thumbnail (image), or a list of images. */
		public String qr_video_url = "", qr_video_img = "", sq_video_url = "", sq_video_img = "", bb_video_url = "", bb_video_img = "";
		public List<String> quality_report_list = new ArrayList<>(), shouquan_list = new ArrayList<>(), baba_report_list = new ArrayList<>(); }
	public static class Line { public String goods_id, product_id, goods_name, logo, spec_name; public double price; public int nums, if_eval; }
	public static class Exp { public String context, time; }
	public static class Logi { public String title, number, state; public List<Exp> exp = new ArrayList<>(); }
	/**
	 * type: 2 unpaid, 3 paid, 4 shipped, 7 cancelled, 10 received, 60 refund applied (the app's status codes).
	 * pay_type: "1" online, "2" cash on delivery (the first and second of pay_type); express: the chosen carrier.
	 */
	public static class Order { public String order_no, user_order_no, uid, company_id, accept_name, mobile, address, invoice_title, msg = "", pay_type = "1", express = ""; public int type, points; public long ctime, dtime; public double freight; public boolean deleted; public Logi logi; public List<Line> lines = new ArrayList<>(); }
	/** Scores: score overall, d description, s service, v delivery; ctime comment time, btime purchase time (seconds). */
	public static class Comment { public String goods_id, product_id, order_no, uid, contents; public int score; public double d, s, v; public long ctime, btime; }
	public static class Refund { public String id, uid, order_no, product_id, type, refund_type, nums, note, accept_name, mobile, bank, bank_name, bank_account, status = "0"; public long ctime, ttime; }
	public static class Address { public String id, uid, name, tel, province, city, area, address, zip, is_def = "0"; }
	/** type "1" goods (tid = item id, price when collected), "0" brand follow (tid = brand id). */
	public static class Coll { public String id, uid, type, tid; public double price; public long ctime; }
	public static class CartItem { public String uid, item_id; public int num; public boolean sel = true; }
	public static class Area { public String id, pid, title; }
	public static class Help { public String id, catename; public List<Map<String, String>> list = new ArrayList<>(); }
	public static class State {
		public List<User> users; public List<Brand> brands; public List<Cat> cats; public List<Goods> goods; public List<Order> orders;
		public List<Comment> comments; public List<Refund> refunds; public List<Address> addresses; public List<Coll> colls;
		public List<CartItem> cart; public List<Area> areas; public List<Help> help;
		public Map<String, JsonElement> tips; public List<String> hot, ads, choice, recommended, pay_type, express;
		public String tags; public double fee; public int seq;
		/** Issued codes: SMS codes by phone, captcha codes by session cookie. */
		public Map<String, String> codes = new HashMap<>();
		public List<Map<String, String>> feedback = new ArrayList<>();
		public Map<String, byte[]> files = new HashMap<>();
	}

	static final Gson GSON = new Gson();
	public final State st;
	/** Version that checkVersion serves; set a newer one to make the app offer an update. */
	public volatile String version = "1.0";
	private final HttpServer http;
	private final String base;
	private String[] s;
	private Map<String, String> q;
	private byte[] file;
	private HttpExchange hx;

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private ShopServer(int port) throws IOException {
		st = GSON.fromJson(new String(Files.readAllBytes(Paths.get(dir, "seed.json")), UTF_8), State.class);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/mobile/", this::handle);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/mobile/";
	}

	public String baseUrl() { return base; }

	public String checkVersionUrl() { return base + "Publics/checkVersion/1"; }

	public void stop() { http.stop(0); }

	/** The SMS code last issued to this phone (registration or password reset), or null. */
	public synchronized String lastSmsCode(String phone) { return st.codes.get(phone); }

	private void handle(HttpExchange x) throws IOException {
		Object out;
		synchronized (this) {
			try {
				hx = x;
				s = x.getRequestURI().getRawPath().substring(8).split("/", -1);
				for (int i = 0; i < s.length; i++) s[i] = URLDecoder.decode(s[i].replace("+", "%2B"), UTF_8);
				q = new HashMap<>();
				file = null;
				form(x.getRequestURI().getRawQuery());
				byte[] body = x.getRequestBody().readAllBytes();
				String ct = x.getRequestHeaders().getFirst("Content-Type");
				if (ct != null && ct.startsWith("multipart/")) multipart(body, ct); else form(new String(body, UTF_8));
				out = route(s[0] + "/" + (s.length > 1 ? s[1] : ""));
			} catch (Exception e) {
				e.printStackTrace();
				out = r("0", "服务器错误：" + e);
			}
		}
		byte[] b = out instanceof byte[] ? (byte[]) out : out instanceof String ? ((String) out).getBytes(UTF_8) : out == null ? new byte[0] : GSON.toJson(out).getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
		x.sendResponseHeaders(out == null ? 404 : 200, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private void form(String f) {
		if (f == null || f.isEmpty()) return;
		for (String kv : f.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Text parts go into the params; any part with a filename is the uploaded file. */
	private void multipart(byte[] body, String ct) {
		String all = new String(body, ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(part);
			if (h < 0 || !n.find()) continue;
			String v = part.substring(h + 4);
			if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
			if (part.substring(0, h).contains("filename=")) file = v.getBytes(ISO_8859_1);
			else q.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
		}
	}

	private String a(int i) { return s.length > i + 2 ? s[i + 2] : ""; }

	private String q(String k) { return q.getOrDefault(k, ""); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}

	static Map<String, Object> r(String code, String msg, Object... kv) {
		Map<String, Object> r = m(kv);
		r.put("errorCode", code);
		r.put("message", msg);
		return r;
	}

	static <T> T first(Collection<T> l, Predicate<T> p) { return l.stream().filter(p).findFirst().orElse(null); }

	static String f2(double d) { return String.format(Locale.ROOT, "%.2f", d); }

	static long now() { return java.time.Instant.now().getEpochSecond(); }

	private String img(String n) { return n == null || n.isEmpty() ? "" : n.startsWith("http") ? n : base + "img/" + n; }

	User user(String id) { return first(st.users, u -> u.id.equals(id)); }

	Brand brand(String id) { return first(st.brands, b -> b.id.equals(id)); }

	String bname(String id) { Brand b = brand(id); return b == null ? "" : b.brand_name; }

	Cat cat(String id) { return first(st.cats, c -> c.id.equals(id)); }

	Goods goods(String id) { return first(st.goods, g -> g.id.equals(id)); }

	Goods goodsOf(String item) { return first(st.goods, g -> g.items.stream().anyMatch(i -> i.id.equals(item))); }

	Item item(String id) { Goods g = goodsOf(id); return g == null ? null : first(g.items, i -> i.id.equals(id)); }

	Order order(String uid, String no) { return first(st.orders, o -> o.uid.equals(uid) && o.order_no.equals(no) && !o.deleted); }

	Line line(Order o, String product) { return first(o.lines, l -> l.product_id.equals(product)); }

	List<Area> kids(String pid) { return st.areas.stream().filter(x -> x.pid.equals(pid)).collect(Collectors.toList()); }

	String areaStr(Address ad) {
		return Stream.of(ad.province, ad.city, ad.area).map(id -> first(st.areas, x -> x.id.equals(id))).filter(Objects::nonNull).map(x -> x.title).collect(Collectors.joining(" "));
	}

	boolean under(String cate, String root) {
		for (Cat c = cat(cate); c != null; c = cat(c.pid)) if (c.id.equals(root)) return true;
		return false;
	}

	boolean collected(String uid, String type, String tid) { return first(st.colls, c -> c.uid.equals(uid) && c.type.equals(type) && c.tid.equals(tid)) != null; }

	Stream<Comment> comments(Goods g) { return st.comments.stream().filter(c -> c.goods_id.equals(g.id)); }

	/** Good-rate percent: comments scored 4 or 5 among all of the goods'. */
	int star(Goods g) {
		long n = comments(g).count();
		return n == 0 ? 100 : (int) (comments(g).filter(c -> c.score >= 4).count() * 100 / n);
	}

	double amount(Order o) { return o.lines.stream().mapToDouble(l -> l.price * l.nums).sum(); }

	Map<String, Object> goodsRow(Goods g, String uid) {
		Item i = g.items.get(0);
		return m("id", i.id, "logo", img(i.logo), "goods_name", g.name, "sell_price", f2(i.sell_price), "market_price", f2(g.market_price),
				"sales_nums", "" + g.sales, "is_collect", collected(uid, "1", i.id) ? 1 : 0);
	}

	/** Goods on sale, filtered, in the app's sort: 1 sales, 2 good rate, 3 price, 5 newest, else seed order. */
	Object goodsList(Predicate<Goods> p, String sort, String uid) {
		Comparator<Goods> c = switch (sort) {
			case "1" -> Comparator.comparingInt(g -> -g.sales);
			case "2" -> Comparator.comparingInt(g -> -star(g));
			case "3" -> Comparator.comparingDouble(g -> g.items.get(0).sell_price);
			case "5" -> Comparator.comparingLong(g -> -g.ctime);
			default -> (x, y) -> 0;
		};
		return r("1", "ok", "data", st.goods.stream().filter(g -> !g.off && p.test(g)).sorted(c).map(g -> goodsRow(g, uid)).collect(Collectors.toList()));
	}

	Map<String, Object> line(Order o, Line l) {
		return m("goods_id", l.goods_id, "product_id", l.product_id, "company_id", o.company_id, "goods_name", l.goods_name, "img", img(l.logo), "logo", img(l.logo),
				"spec_name", l.spec_name, "real_price", f2(l.price), "nums", "" + l.nums, "goods_nums", "" + l.nums, "if_eval", l.if_eval);
	}

	/** Orders of a list tab: 1 all, 2 unpaid, 3 paid or shipped, 4 received with goods not commented; newest first. */
	List<Object> orders(String uid, String t) {
		return st.orders.stream().filter(o -> o.uid.equals(uid) && !o.deleted && switch (t) {
			case "2" -> o.type == 2;
			case "3" -> o.type == 3 || o.type == 4;
			case "4" -> (o.type == 10 || o.type == 11) && o.lines.stream().anyMatch(l -> l.if_eval == 0);
			default -> true;
		}).sorted(Comparator.comparingLong(o -> -o.ctime)).map(o -> m("order_no", o.order_no, "user_order_no", o.user_order_no, "brand_name", bname(o.company_id),
				"type", o.type, "list", o.lines.stream().map(l -> line(o, l)).collect(Collectors.toList()), "count", "" + o.lines.stream().mapToInt(l -> l.nums).sum(),
				"real_amount", f2(amount(o)), "create_time", "" + o.ctime)).collect(Collectors.toList());
	}

	List<CartItem> cart(String uid) { return st.cart.stream().filter(c -> c.uid.equals(uid)).collect(Collectors.toList()); }

	/** The user's cart grouped by brand, in the order the brands were first added. */
	Collection<List<CartItem>> groups(String uid, boolean selOnly) {
		Map<String, List<CartItem>> g = new LinkedHashMap<>();
		for (CartItem c : cart(uid)) if (c.sel || !selOnly) g.computeIfAbsent(goodsOf(c.item_id).company_id, k -> new ArrayList<>()).add(c);
		return g.values();
	}

	double sub(List<CartItem> g) { return g.stream().filter(c -> c.sel).mapToDouble(c -> item(c.item_id).sell_price * c.num).sum(); }

	Object sums(String uid) {
		List<String> l = groups(uid, false).stream().map(g -> f2(sub(g))).collect(Collectors.toList());
		return r("1", "ok", "subtotal", l, "total", f2(groups(uid, false).stream().mapToDouble(this::sub).sum()));
	}

	Object cartAdd(String uid, String id, int n, boolean check) {
		Item i = item(id);
		if (user(uid) == null) return r("0", "请先登录");
		if (i == null || goodsOf(id).off) return r("0", "商品已下架");
		CartItem c = first(st.cart, x -> x.uid.equals(uid) && x.item_id.equals(id));
		if (check && (c == null ? 0 : c.num) + n > i.store_nums) return r("0", "库存不足");
		if (c == null) {
			c = new CartItem();
			c.uid = uid;
			c.item_id = id;
			st.cart.add(c);
		}
		c.num += n;
		return c;
	}

	Set<String> strs(String json) {
		Set<String> r = new HashSet<>();
		for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) r.add(e.isJsonArray() ? e.getAsJsonArray().get(1).getAsString() : e.getAsString());
		return r;
	}

	String page(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
				+ "</title></head><body style=\"background:transparent\">" + body + "</body></html>";
	}

	String goodsPage(Goods g) {
		StringBuilder b = new StringBuilder("<h3>" + g.name + "</h3><p>品牌：" + bname(g.company_id) + "</p>");
		for (String i : g.imgs) b.append("<img src=\"").append(img(i)).append("\" width=\"100%\"/>");
		return page(g.name, b.toString());
	}

	String codeFor(String key) {
		String c = String.format("%06d", new Random().nextInt(1000000));
		st.codes.put(key, c);
		return c;
	}

	boolean codeOk(String key, String code) { return !code.isEmpty() && code.equals(st.codes.get(key)); }

	private Object route(String k) throws IOException {
		if (s[0].equals("img")) {
			byte[] f = st.files.get(s[1]);
			return f != null ? f : Files.exists(Paths.get(dir, "img", s[1])) ? Files.readAllBytes(Paths.get(dir, "img", s[1])) : null;
		}
		String uid = a(0);
		User u = user(uid);
		switch (k) {
			// Answers with a few fixed text bytes, which handle sends as image/png like every byte
			// array, so downloading the offered update gives no installable package.
			case "app.apk/": return "placeholder apk".getBytes(UTF_8);
			case "Publics/checkVersion": return r("1", "ok", "data", m("vesion", version, "prefix", base, "download", "app.apk"));
			case "Publics/getTips": {
				JsonElement t = st.tips.get(a(0));
				return t == null ? r("0", "暂无内容") : r("1", "ok", "data", t);
			}
			case "Publics/doLogin": {
				String n = q("username");
				u = first(st.users, x -> x.username.equals(n) || n.equals(x.phone));
				if (u == null) return r("2", "用户名不存在");
				if (!u.password.equals(q("password"))) return r("3", "密码错误");
				return r("1", "登录成功", "user_id", u.id, "token", "t" + u.id + now());
			}
			case "Publics/verifyImg": {
				String sid = "PHPSESSID=s" + ++st.seq;
				codeFor(sid);
				hx.getResponseHeaders().add("Set-Cookie", sid + "; path=/");
				// This is always the same picture, whatever code was issued, so the code cannot be
				// read from it; it is kept in st.codes under the cookie string, which register
				// compares with the request's whole Cookie header.
				return Files.readAllBytes(Paths.get(dir, "img", "code.png"));
			}
			case "Publics/register": {
				String n = q("username");
				if (!codeOk(String.valueOf(hx.getRequestHeaders().getFirst("Cookie")), q("verify"))) return r("0", "验证码错误");
				if (first(st.users, x -> x.username.equals(n)) != null) return r("0", "用户名已存在");
				return newUser(n, null, q("password"));
			}
			case "Publics/doRegPre": {
				if (first(st.users, x -> a(0).equals(x.phone)) != null) return r("0", "该手机号已注册");
				// No SMS goes out here, whatever the answer says: the code is only stored, for
				// lastSmsCode to return.
				codeFor(a(0));
				return r("1", "验证码已发送");
			}
			case "Publics/doReg": return codeOk(q("userphone"), q("salt")) ? r("1", "验证成功") : r("0", "验证码错误");
			case "Publics/doRegFinish": {
				String p = q("userphone");
				if (!codeOk(p, q("salt"))) return r("0", "验证码错误");
				if (first(st.users, x -> p.equals(x.phone) || p.equals(x.username)) != null) return r("0", "该手机号已注册");
				st.codes.remove(p);
				return newUser(p, p, q("password"));
			}
			case "Publics/doFavorite": {
				String id = q("id"), t = q("type");
				if (user(q("uid")) == null) return r("0", "请先登录");
				st.colls.removeIf(c -> c.uid.equals(q("uid")) && c.type.equals(t) && c.tid.equals(id));
				if (q("do").equals("1")) {
					Coll c = new Coll();
					c.id = "" + ++st.seq;
					c.uid = q("uid");
					c.type = t;
					c.tid = id;
					c.price = q("price").isEmpty() ? 0 : Double.parseDouble(q("price"));
					c.ctime = now();
					st.colls.add(c);
				}
				return r("1", "操作成功");
			}
			case "Publics/help": return r("1", "ok", "data", st.help.stream().map(h -> m("id", h.id, "catename", h.catename)).collect(Collectors.toList()));
			case "Publics/helpList": {
				Help h = first(st.help, x -> x.id.equals(a(0)));
				return r("1", "ok", "data", h == null ? List.of() : h.list);
			}
			case "Publics/getArea": {
				String t = q("type"), id = q("id");
				Map<String, Object> r = r("1", "ok");
				if (t.isEmpty()) {
					r.put("province", kids("0"));
					id = kids("0").get(0).id;
				}
				if (!t.equals("2")) {
					List<Area> c = kids(id);
					r.put("cities", c);
					id = c.isEmpty() ? "" : c.get(0).id;
				}
				r.put("area", kids(id));
				return r;
			}

			case "User/infoCenter":
				return u == null ? r("0", "用户不存在") : r("1", "ok", "data", m("uname", u.uname, "intro", u.intro, "faceurl", img(u.faceurl), "sex", u.sex, "level", "" + u.level, "point", "" + u.point));
			case "User/editUserInfo": {
				u = user(q("uid"));
				if (u == null) return r("0", "用户不存在");
				if (q.containsKey("sex")) u.sex = q("sex");
				if (q.containsKey("uname")) u.uname = q("uname");
				return r("1", "修改成功");
			}
			case "User/upImg": {
				u = user(q("uid"));
				if (u == null || file == null) return r("0", "上传失败", "data", "");
				u.faceurl = "up" + ++st.seq + ".jpg";
				st.files.put(u.faceurl, file);
				return r("1", "上传成功", "data", img(u.faceurl));
			}
			case "User/getUserAddress":
				return r("1", "ok", "data", st.addresses.stream().filter(x -> x.uid.equals(uid)).map(x -> m("id", x.id, "name", x.name, "accept_name", x.name, "tel", x.tel, "mobile", x.tel,
						"area_str", areaStr(x), "address", x.address, "zip", x.zip, "is_def", x.is_def, "province", x.province, "city", x.city, "area", x.area)).collect(Collectors.toList()));
			case "User/upAddress": {
				String id = q("uid");
				if (user(id) == null) return r("0", "请先登录");
				Address ad = first(st.addresses, x -> x.id.equals(q("id")) && x.uid.equals(id));
				if (ad == null) {
					if (q.containsKey("id")) return r("0", "地址不存在");
					ad = new Address();
					ad.id = "" + ++st.seq;
					ad.uid = id;
					if (first(st.addresses, x -> x.uid.equals(id)) == null) ad.is_def = "1";
					st.addresses.add(ad);
				}
				ad.name = q("accept_name");
				ad.tel = q("mobile");
				ad.province = q("province");
				ad.city = q("city");
				ad.area = q("area");
				ad.address = q("address");
				ad.zip = q("zip");
				if (q("if_default").equals("1")) {
					for (Address x : st.addresses) if (x.uid.equals(id)) x.is_def = "0";
					ad.is_def = "1";
				}
				return r("1", "保存成功");
			}
			case "User/getCollectBrand":
				return r("1", "ok", "data", st.colls.stream().filter(c -> c.uid.equals(uid) && c.type.equals("0") && brand(c.tid) != null).map(c -> m("id", c.id, "logo", img(brand(c.tid).logo),
						"brand_name", bname(c.tid), "recently", "" + st.goods.stream().filter(g -> g.company_id.equals(c.tid) && !g.off && g.ctime > c.ctime).count())).collect(Collectors.toList()));
			case "User/getCollectGoods": {
				List<Coll> cs = st.colls.stream().filter(c -> c.uid.equals(uid) && c.type.equals("1") && item(c.tid) != null).collect(Collectors.toList());
				Predicate<Coll> red = c -> item(c.tid).sell_price < c.price, off = c -> goodsOf(c.tid).off;
				List<Object> d = cs.stream().filter(a(1).equals("1") ? red : a(1).equals("2") ? off : c -> true).map(c -> {
					Item i = item(c.tid);
					Goods g = goodsOf(c.tid);
					return m("id", c.id, "item_id", i.id, "logo", img(i.logo), "goods_name", g.name, "sell_price", f2(i.sell_price), "market_price", f2(g.market_price), "buy_num", "" + g.sales);
				}).collect(Collectors.toList());
				return r("1", "ok", "data", d, "total_rows", "" + d.size(), "reduce_num", "" + cs.stream().filter(red).count(), "shelves_num", "" + cs.stream().filter(off).count(), "all", "" + cs.size());
			}
			case "User/delColt": {
				Set<String> ids = strs(q("data"));
				st.colls.removeIf(c -> c.uid.equals(q("uid")) && ids.contains(c.id));
				return r("1", "删除成功");
			}
			case "User/getOrders": return r("1", "ok", "data", orders(uid, a(1)));
			case "User/orderDetail": {
				Order o = order(uid, a(1));
				if (o == null) return r("0", "订单不存在");
				List<Exp> e = o.logi == null ? List.of() : o.logi.exp;
				return r("1", "ok", "data", m("order_no", o.order_no, "real_amount", f2(amount(o)), "real_freight", f2(o.freight), "title", o.logi == null ? o.express : o.logi.title,
						"accept_name", o.accept_name, "mobile", o.mobile, "address", o.address, "exp_msg", e, "brand", bname(o.company_id), "company_id", o.company_id,
						"order_goods", o.lines.stream().map(l -> line(o, l)).collect(Collectors.toList()), "create_time", "" + o.ctime, "pay_type", o.pay_type, "points", o.points,
						"invoice_title", o.invoice_title));
			}
			case "User/undoOrder": {
				Order o = order(uid, a(1));
				if (o == null || o.type != 2 && o.type != 3) return r("0", "该订单不能取消");
				o.type = 7;
				for (Line l : o.lines) if (item(l.product_id) != null) item(l.product_id).store_nums += l.nums;
				return r("1", "订单已取消", "data", orders(uid, a(2).isEmpty() ? "1" : a(2)));
			}
			case "User/delOrder": {
				Order o = order(uid, a(1));
				if (o == null || !List.of(0, 5, 7, 10, 11, 12).contains(o.type)) return r("0", "该订单不能删除");
				o.deleted = true;
				return r("1", "删除成功");
			}
			case "User/confirmOrder": {
				Order o = order(uid, a(1));
				if (o == null || o.type != 4) return r("0", "该订单不能确认收货");
				o.type = 10;
				o.dtime = now();
				if (o.logi != null) {
					Exp e = new Exp();
					e.context = "已签收";
					e.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
					o.logi.exp.add(0, e);
					o.logi.state = "3";
				}
				return r("1", "已确认收货");
			}
			case "User/getLogistics": {
				Order o = order(uid, a(1));
				if (o == null || o.logi == null) return r("0", "暂无物流信息");
				return r("1", "ok", "data", m("state", o.logi.state, "logistics_number", o.logi.number, "title", o.logi.title), "exp_msg", o.logi.exp);
			}
			case "User/doComment": {
				Order o = order(q("uid"), q("order_no"));
				Line l = o == null || o.type != 10 && o.type != 11 ? null : line(o, q("goods_no"));
				if (l == null) return r("0", "该商品不能评价");
				Comment c = new Comment();
				c.goods_id = l.goods_id;
				c.product_id = l.product_id;
				c.order_no = o.order_no;
				c.uid = o.uid;
				c.contents = q("contents");
				c.score = (int) Math.round(Double.parseDouble(q("score")));
				c.d = Double.parseDouble(q("description_score"));
				c.s = Double.parseDouble(q("server_score"));
				c.v = Double.parseDouble(q("delivery_score"));
				c.ctime = now();
				c.btime = o.dtime > 0 ? o.dtime : o.ctime;
				st.comments.add(c);
				l.if_eval = 1;
				return r("1", "评论成功");
			}
			case "User/refundApply": {
				Order o = order(q("user_id"), q("order_id"));
				if (o == null || o.type != 10 && o.type != 11) return r("0", "该订单不能退换货");
				int left = Integer.parseInt(q("nums"));
				for (String p : q("order_goods_id").split(",")) {
					Line l = line(o, p);
					if (l == null || left <= 0) continue;
					Refund f = GSON.fromJson(GSON.toJson(q), Refund.class);
					f.nums = "" + Math.min(l.nums, left);
					left -= Math.min(l.nums, left);
					f.id = "" + ++st.seq;
					f.uid = o.uid;
					f.order_no = o.order_no;
					f.product_id = p;
					f.ctime = now();
					st.refunds.add(f);
				}
				o.type = 60;
				return r("1", "提交成功");
			}
			case "User/getRefund":
				return r("1", "ok", "data", st.refunds.stream().filter(f -> f.uid.equals(uid)).sorted(Comparator.comparingLong(f -> -f.ctime)).map(f -> {
					Order o = first(st.orders, x -> x.order_no.equals(f.order_no));
					Line l = line(o, f.product_id);
					return m("id", f.id, "order_no", f.order_no, "status", f.status, "type", f.type, "logo", img(l.logo), "goods_name", l.goods_name, "goods_price", f2(l.price),
							"nums", f.nums, "spec_name", l.spec_name, "brand_name", bname(o.company_id), "seller", brand(o.company_id).seller);
				}).collect(Collectors.toList()));
			case "User/refundDetail": {
				Refund f = first(st.refunds, x -> x.uid.equals(uid) && x.id.equals(a(1)));
				if (f == null) return r("0", "退换货记录不存在");
				Order o = first(st.orders, x -> x.order_no.equals(f.order_no));
				return r("1", "ok", "data", m("status", f.status, "order_no", f.order_no, "create_time", "" + f.ctime, "treat_time", "" + f.ttime, "brand_name", bname(o.company_id),
						"order_time", "" + o.ctime, "pay_type", o.pay_type, "point", "" + o.points));
			}
			case "User/feedBack":
				st.feedback.add(new HashMap<>(q));
				return r("1", "感谢您的反馈");
			case "User/getXsend":
				if (first(st.users, x -> a(0).equals(x.phone)) == null) return r("0", "该手机号未注册");
				// As at doRegPre, the code is only stored and not sent.
				codeFor(a(0));
				return r("1", "验证码已发送");
			case "User/verifyCheck": return codeOk(q("phone"), q("verify")) ? r("1", "验证成功") : r("0", "验证码错误");
			case "User/resetPwd": {
				String p = q("userphone");
				u = first(st.users, x -> p.equals(x.phone));
				if (u == null || !codeOk(p, q("verify"))) return r("0", "验证码错误");
				u.password = q("password");
				st.codes.remove(p);
				return r("1", "密码已重置");
			}

			case "Goods/getGoodsInfo": {
				Item i = item(a(0));
				if (i == null) return r("0", "商品不存在");
				Goods g = goodsOf(i.id);
				Brand b = brand(g.company_id);
				String me = a(1);
				List<Comment> bc = st.comments.stream().filter(c -> goods(c.goods_id) != null && goods(c.goods_id).company_id.equals(b.id)).collect(Collectors.toList());
				Comment last = comments(g).max(Comparator.comparingLong(c -> c.ctime)).orElse(null);
				Map<String, Object> d = m("id", g.id, "item_id", i.id, "name", g.name, "sell_price", f2(i.sell_price), "market_price", f2(g.market_price),
						"store_nums", "" + i.store_nums, "is_collect", collected(me, "1", i.id) ? "1" : "0", "is_follow", collected(me, "0", b.id) ? "1" : "0",
						"fee", f2(st.fee), "staravg", "" + star(g), "comments", "" + comments(g).count(), "has_package", "0",
						"brand_name", b.brand_name, "brand_logo", img(b.logo), "brand_url", "", "company_id", b.id,
						"follow_num", "" + st.colls.stream().filter(c -> c.type.equals("0") && c.tid.equals(b.id)).count(),
						"big_list", g.imgs.stream().map(this::img).collect(Collectors.toList()), "spec_str", i.spec_title,
						"content", base + "Goods/content/" + g.id, "attr_value", base + "Goods/attr/" + g.id, "share", base + "Goods/detail/item_id/" + i.id + ".html");
				if (last != null) d.put("lastcomment", m("user_id", last.uid, "score", "" + last.score, "create_time", "" + last.ctime, "contents", last.contents, "uname", user(last.uid).uname));
				// The brand's ratings: average scores of its goods' comments, an up arrow from 4.5.
				String[] keys = {"below", "fair", "than"};
				for (int n = 0; n < 3; n++) {
					int which = n;
					double v = bc.stream().mapToDouble(c -> which == 0 ? c.d : which == 1 ? c.s : c.v).average().orElse(5);
					d.put(keys[n], String.format(Locale.ROOT, "%.1f", v));
					d.put("is_" + keys[n], v >= 4.5 ? "1" : "0");
				}
				// The three reports, each there ("1") with a video thumbnail or images.
				Object[][] reps = {{"qr", g.qr_video_url, g.qr_video_img, "quality_report_list", g.quality_report_list},
						{"sq", g.sq_video_url, g.sq_video_img, "shouquan_list", g.shouquan_list}, {"bb", g.bb_video_url, g.bb_video_img, "baba_report_list", g.baba_report_list}};
				for (Object[] rep : reps) {
					List<String> l = ((List<String>) rep[4]).stream().map(this::img).collect(Collectors.toList());
					d.put("has_" + rep[0], rep[2].equals("") && l.isEmpty() ? "0" : "1");
					d.put(rep[0] + "_video_url", img((String) rep[1]));
					d.put(rep[0] + "_video_img", img((String) rep[2]));
					d.put((String) rep[3], l);
				}
				return r("1", "ok", "data", d);
			}
			case "Goods/getGoodsSpec": {
				Goods g = goods(a(0));
				if (g == null) return r("0", "商品不存在");
				Map<String, Set<String>> v = new LinkedHashMap<>();
				for (Item i : g.items) {
					String[] p = i.spec_title.split(" ");
					v.computeIfAbsent("尺码", x -> new LinkedHashSet<>()).add(p[0]);
					if (p.length > 1) v.computeIfAbsent("颜色", x -> new LinkedHashSet<>()).add(p[1]);
				}
				return r("1", "ok", "specStr", String.join(",", v.keySet()), "specArr", v.entrySet().stream().map(e -> m("spec_name", e.getKey(), "value", e.getValue())).collect(Collectors.toList()),
						"specData", g.items.stream().map(i -> m("id", i.id, "spec_title", i.spec_title, "sell_price", f2(i.sell_price), "logo", img(i.logo), "store_nums", "" + i.store_nums)).collect(Collectors.toList()));
			}
			case "Goods/getGoodsComments": {
				Goods g = goods(a(0));
				if (g == null) return r("0", "商品不存在");
				List<Comment> all = comments(g).sorted(Comparator.comparingLong(c -> -c.ctime)).collect(Collectors.toList());
				Predicate<Comment> good = c -> c.score >= 4, mid = c -> c.score == 3, bad = c -> c.score <= 2;
				Predicate<Comment> p = switch (a(1)) { case "1" -> good; case "2" -> mid; case "3" -> bad; default -> c -> true; };
				return r(all.isEmpty() ? "3" : "1", "ok", "total", "" + all.size(), "goodcount", "" + all.stream().filter(good).count(),
						"mediumcount", "" + all.stream().filter(mid).count(), "differcount", "" + all.stream().filter(bad).count(),
						"data", all.stream().filter(p).map(c -> m("uname", user(c.uid).uname, "faceurl", img(user(c.uid).faceurl), "score", String.format(Locale.ROOT, "%.1f", (double) c.score), "contents", c.contents,
								"create_time", "" + c.ctime, "completion_time", "" + c.btime)).collect(Collectors.toList()));
			}
			case "Goods/getGoodsBrandHot": {
				List<Object> d = st.goods.stream().filter(g -> g.company_id.equals(a(0)) && !g.off).sorted(Comparator.comparingInt(g -> -g.sales)).limit(6)
						.map(g -> m("logo", img(g.items.get(0).logo), "goods_name", g.name, "sell_price", f2(g.items.get(0).sell_price), "product_id", g.items.get(0).id)).collect(Collectors.toList());
				return r(d.isEmpty() ? "0" : "1", "ok", "data", d);
			}
			case "Goods/content": {
				Goods g = goods(a(0));
				return g == null ? null : goodsPage(g);
			}
			case "Goods/attr": {
				Goods g = goods(a(0));
				if (g == null) return null;
				StringBuilder b = new StringBuilder("<table border=\"1\"><tr><td>品牌</td><td>" + bname(g.company_id) + "</td></tr><tr><td>分类</td><td>" + cat(g.cate_id).catename + "</td></tr>");
				for (Item i : g.items) b.append("<tr><td>").append(i.spec_title).append("</td><td>￥").append(f2(i.sell_price)).append("</td></tr>");
				return page(g.name, b + "</table>");
			}
			case "Goods/detail": {
				Goods g = goodsOf(a(1).replace(".html", ""));
				return g == null ? null : goodsPage(g);
			}

			case "Cates/index": {
				List<Cat> tops = st.cats.stream().filter(c -> c.pid.equals("0")).collect(Collectors.toList());
				Cat sel = a(0).isEmpty() ? tops.get(0) : cat(a(0));
				if (sel == null) return r("0", "分类不存在", "banner", "");
				return r("1", "ok", "banner", img(sel.banner), "left_list", tops.stream().map(c -> m("id", c.id, "catename", c.catename)).collect(Collectors.toList()),
						"center_list", st.cats.stream().filter(c -> c.pid.equals(sel.id)).map(c -> m("catename", c.catename, "child", st.cats.stream().filter(x -> x.pid.equals(c.id))
								.map(x -> m("id", x.id, "logo", img(x.logo), "catename", x.catename)).collect(Collectors.toList()))).collect(Collectors.toList()));
			}
			case "Cates/lists": return goodsList(g -> under(g.cate_id, a(0)), a(1), a(3));
			case "Search/getGuide":
				return r("1", "ok", "hot", st.hot.stream().map(h -> m("title", h)).collect(Collectors.toList()),
						"data", st.brands.stream().map(b -> m("id", b.id, "brand_name", b.brand_name, "logo", img(b.logo))).collect(Collectors.toList()));
			case "Search/index": {
				// w_b/type/paixu/cate_id/brand_id/price_type/spec/0/uid, read from the end since a keyword may hold '/'.
				int n = s.length;
				String w = String.join("/", Arrays.copyOfRange(s, 2, n - 8)), bid = s[n - 5], cid = s[n - 6];
				boolean byBrand = s[n - 8].equals("1");
				String b = !bid.equals("0") && !bid.isEmpty() ? bid : byBrand ? w : "", kw = byBrand || w.equals("null") ? "" : w.toLowerCase();
				return goodsList(g -> (b.isEmpty() || g.company_id.equals(b)) && (cid.equals("0") || cid.isEmpty() || under(g.cate_id, cid))
						&& (g.name.toLowerCase().contains(kw) || bname(g.company_id).toLowerCase().contains(kw) || cat(g.cate_id).catename.toLowerCase().contains(kw)), s[n - 7], s[n - 1]);
			}
			case "Index/getIndexList":
				return r("1", "ok", "tags", st.tags, "ad", st.ads.stream().map(this::img).collect(Collectors.toList()),
						"choicelist", st.choice.stream().map(this::cat).map(c -> {
							List<Object> l = st.goods.stream().filter(g -> !g.off && under(g.cate_id, c.id)).limit(4).map(g -> m("logo", img(g.items.get(0).logo))).collect(Collectors.toList());
							return m("id", c.id, "catename", c.catename, "goods", l);
						}).collect(Collectors.toList()),
						"recommended", st.recommended.stream().map(this::item).map(i -> m("item_id", i.id, "goods_name", goodsOf(i.id).name, "sell_price", f2(i.sell_price), "logo", img(i.logo))).collect(Collectors.toList()));
			case "Index/hotActivity": {
				StringBuilder b = new StringBuilder("<h3>热卖活动</h3>");
				// The home section links to the activity page (opened in WebActivity), whose goods links open the goods detail.
				if (a(0).isEmpty()) return page("热卖活动", b + "<p><a href=\"" + base + "Index/hotActivity/1\"><img src=\"" + img("banner.png") + "\" width=\"100%\"/></a></p>");
				for (String id : st.recommended) {
					Item i = item(id);
					b.append("<p><a href=\"").append(base).append("Goods/detail/item_id/").append(id).append(".html\"><img src=\"").append(img(i.logo))
							.append("\" width=\"60\"/>").append(goodsOf(id).name).append(" ￥").append(f2(i.sell_price)).append("</a></p>");
				}
				return page("热卖活动", b.toString());
			}

			case "Cart/insert": {
				Object c = cartAdd(uid, a(2), Integer.parseInt(a(3)), true);
				if (c instanceof CartItem) ((CartItem) c).sel = true;
				return c instanceof CartItem ? r("1", "加入购物车成功") : c;
			}
			case "Cart/index": {
				if (u == null) return r("0", "请先登录");
				if (!q("cookiedbs").isEmpty()) for (JsonElement e : JsonParser.parseString(q("cookiedbs")).getAsJsonArray()) {
					JsonArray row = e.getAsJsonArray();
					Object c = cartAdd(uid, row.get(2).getAsString(), Integer.parseInt(row.get(3).getAsString()), false);
					if (c instanceof CartItem) ((CartItem) c).sel = row.get(5).getAsString().equals("0");
				}
				List<Object> d = new ArrayList<>();
				double t = 0;
				for (List<CartItem> g : groups(uid, false)) {
					t += sub(g);
					d.add(m("brand_name", bname(goodsOf(g.get(0).item_id).company_id), "subtotal", Math.round(sub(g) * 100) / 100.0, "goods", g.stream().map(c -> {
						Item i = item(c.item_id);
						Goods gd = goodsOf(c.item_id);
						return m("goods_id", gd.id, "item_id", i.id, "goods_name", gd.name, "num", "" + c.num, "sell_price", f2(i.sell_price), "logo", img(i.logo),
								"company_id", gd.company_id, "is_lock", c.sel ? "0" : "1");
					}).collect(Collectors.toList())));
				}
				return r(d.isEmpty() ? "3" : "1", "ok", "is_clr", "1", "data", d, "total", Math.round(t * 100) / 100.0, "recommend", List.of());
			}
			case "Cart/doCheck": {
				CartItem c = first(st.cart, x -> x.uid.equals(q("uid")) && x.item_id.equals(q("item_id")));
				if (c == null) return r("0", "购物车中没有该商品");
				c.sel = q("is_lock").equals("1");
				return sums(c.uid);
			}
			case "Cart/doChecks":
				for (CartItem c : cart(q("uid"))) c.sel = q("type").equals("1");
				return sums(q("uid"));
			case "Cart/update": {
				CartItem c = first(st.cart, x -> x.uid.equals(q("uid")) && x.item_id.equals(q("item_id")));
				int n = Integer.parseInt(q("nums"));
				if (c == null) return r("0", "购物车中没有该商品");
				if (n > item(c.item_id).store_nums) return r("0", "库存不足");
				c.num = n;
				c.sel = true;
				return sums(c.uid);
			}
			case "Cart/delSelected":
			case "Cart/delSelect": {
				Set<String> ids = q.containsKey("data") ? strs(q("data")) : Set.of(q("item_id"));
				st.cart.removeIf(c -> c.uid.equals(uid) && ids.contains(c.item_id));
				return r("1", "删除成功");
			}

			case "Pay/stepOne": {
				if (u == null) return r("0", "请先登录");
				List<Address> l = st.addresses.stream().filter(x -> x.uid.equals(uid)).collect(Collectors.toList());
				Address ad = a(1).isEmpty() ? first(l, x -> x.is_def.equals("1")) : first(l, x -> x.id.equals(a(1)));
				if (ad == null && !l.isEmpty()) ad = l.get(0);
				Map<String, Object> d = m("pay_type", st.pay_type, "express", st.express, "invoice", u.invoices.stream().map(t -> m("title", t)).collect(Collectors.toList()),
						"fee", f2(st.fee * groups(uid, true).size()));
				if (ad == null) return r("3", "请添加收货地址", "data", d);
				d.putAll(m("accept_name", ad.name, "mobile", ad.tel, "addresinfo", areaStr(ad) + " ", "address", ad.address, "address_id", ad.id));
				return r("1", "ok", "data", d);
			}
			case "Pay/stepTwo": {
				String id = q("uid");
				Address ad = first(st.addresses, x -> x.uid.equals(id) && x.id.equals(q("address_id")));
				Collection<List<CartItem>> gs = groups(id, true);
				if (ad == null || gs.isEmpty()) return r("0", "请选择收货地址和商品");
				for (CartItem c : st.cart) if (c.uid.equals(id) && c.sel && c.num > item(c.item_id).store_nums) return r("0", goodsOf(c.item_id).name + " 库存不足");
				String no = "" + now() + ++st.seq;
				double tot = 0;
				List<String> nos = new ArrayList<>();
				for (List<CartItem> g : gs) {
					Order o = new Order();
					o.order_no = no + (nos.size() + 1);
					o.user_order_no = "P" + no;
					o.uid = id;
					o.company_id = goodsOf(g.get(0).item_id).company_id;
					o.type = 2;
					o.ctime = now();
					o.freight = st.fee;
					o.accept_name = ad.name;
					o.mobile = ad.tel;
					o.address = areaStr(ad) + " " + ad.address;
					o.invoice_title = q("invoice").equals("不开发票") || q("invoice").isEmpty() ? null : q("invoice");
					o.msg = q("msg");
					o.pay_type = "" + Math.max(1, st.pay_type.indexOf(q("pay_type")) + 1);
					o.express = q("express");
					for (CartItem c : g) {
						Item i = item(c.item_id);
						Goods gd = goodsOf(c.item_id);
						Line l = new Line();
						l.goods_id = gd.id;
						l.product_id = i.id;
						l.goods_name = gd.name;
						l.logo = i.logo;
						l.spec_name = i.spec_title;
						l.price = i.sell_price;
						l.nums = c.num;
						o.lines.add(l);
						i.store_nums -= c.num;
						gd.sales += c.num;
						st.cart.remove(c);
					}
					o.points = (int) amount(o);
					tot += amount(o) + o.freight;
					st.orders.add(o);
					nos.add(o.order_no);
				}
				return r("1", "下单成功", "data", m("user_order_no", "P" + no, "order_no", String.join(",", nos), "accept_name", ad.name, "mobile", ad.tel,
						"address", areaStr(ad) + " " + ad.address, "total_fee", f2(tot)));
			}
			case "Pay/addInvoice": {
				u = user(q("uid"));
				if (u == null || q("title").isEmpty()) return r("0", "添加失败");
				if (!u.invoices.contains(q("title"))) u.invoices.add(q("title"));
				return r("1", "添加成功");
			}
			case "Pay/beforePay": {
				List<Order> l = st.orders.stream().filter(o -> o.uid.equals(q("uid")) && o.user_order_no.equals(q("no")) && o.type == 2 && !o.deleted).collect(Collectors.toList());
				if (l.isEmpty()) return r("0", "订单不存在或已支付");
				Order o = l.get(0);
				return r("1", "ok", "data", m("accept_name", o.accept_name, "mobile", o.mobile, "address", o.address, "total_fee", f2(l.stream().mapToDouble(x -> amount(x) + x.freight).sum())));
			}
			default: return null;
		}
	}

	private Object newUser(String name, String phone, String pwd) {
		User u = new User();
		u.id = "" + ++st.seq;
		u.username = name;
		u.phone = phone;
		u.password = pwd;
		u.uname = "用户" + u.id;
		st.users.add(u);
		return r("1", "注册成功");
	}
}
