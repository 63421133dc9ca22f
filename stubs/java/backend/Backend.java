/*
 * Stand-in for the app's backend: an in-memory HTTP server on 127.0.0.1:80 that answers the
 * paths after /app/v2.0.0 (whatever the host name), seeded from /backend/seed.json. Every answer
 * is computed from its state; a refused request answers HTTP 4xx with {"status":0,"msg":"..."}.
 * Identity: the "session" cookie set by /login, /signup and /open/login, and for visitors the
 * "visitor" cookie that /index sets. Pictures are served as small solid-colour PNGs.
 * It speaks HTTP/1.1 itself on a ServerSocket (one request a connection) rather than through
 * com.sun.net.httpserver, whose Headers rewrite "Set-Cookie" to "Set-cookie": the app looks for
 * the header by its exact name.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Backend {

	static final String PREFIX = "/app/v2.0.0";
	/** Base of the URLs the stand-in hands out for its own pictures (a host of stubs/hosts). */
	static final String SELF = "http://app-video.example" + PREFIX;
	static final int PAGE = 30, COMMENT_PAGE = 20, FIRST_COMMENTS = 3;
	static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
	static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	static final Object LOCK = new Object();
	static final Random RANDOM = new Random();

	static ServerSocket server;

	// ---- state ----
	static final Map<Integer, String> categories = new LinkedHashMap<Integer, String>();
	static final Map<Integer, String> tags = new LinkedHashMap<Integer, String>();
	static final Map<Integer, Film> films = new LinkedHashMap<Integer, Film>();
	static final Map<Integer, Pic> pics = new LinkedHashMap<Integer, Pic>();
	static final Map<Integer, Special> specials = new LinkedHashMap<Integer, Special>();
	static final Map<Integer, Account> accounts = new LinkedHashMap<Integer, Account>();
	static final List<Comment> comments = new ArrayList<Comment>();
	/** Who praised what: "u<account id>" or "v<visitor token>" -> picture id -> time. */
	static final Map<String, LinkedHashMap<Integer, Long>> praises = new HashMap<String, LinkedHashMap<Integer, Long>>();
	static final Map<String, Integer> sessions = new HashMap<String, Integer>();
	static final Set<String> visitors = new HashSet<String>();
	/** Codes waiting to be used: phone -> purpose + ":" + code. */
	static final Map<String, String> pending = new HashMap<String, String>();
	static final List<String[]> feedbacks = new ArrayList<String[]>();
	static JsonObject pages;
	/** Time of the latest event (seeded or made); tick() keeps new events after it. */
	static long clock;
	/** Last code made per phone. */
	static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	static final Map<String, byte[]> pngs = new ConcurrentHashMap<String, byte[]>();

	static class Film { int id, category; String name; }
	static class Pic { int id, film, category, w, h, basePraise; List<Integer> tags = new ArrayList<Integer>(); String describe; long date; }
	static class Special { int id, w, h; String title, describe; long date; List<Integer> pics = new ArrayList<Integer>(); }
	static class Comment { int id, obj, user; String text; long time; }
	static class Account {
		int id; String phone, password, platform, openid, nickname, avatar;
		TreeSet<Integer> binds = new TreeSet<Integer>();
		LinkedHashMap<Integer, Long> watches = new LinkedHashMap<Integer, Long>();
	}
	/** The caller: a logged-in account and / or a visitor token. */
	static class Who {
		Account user; String visitor;
		String key() { return user != null ? "u" + user.id : visitor != null ? "v" + visitor : null; }
	}
	static class Refuse extends RuntimeException {
		final int code;
		Refuse(int code, String msg) { super(msg); this.code = code; }
	}
	static class Reply {
		int code = 200; String type = "application/json; charset=utf-8"; byte[] body;
		List<String> cookies = new ArrayList<String>();
	}

	public static synchronized void start() {
		if (server != null) return;
		synchronized (LOCK) {
			if (pics.isEmpty()) load();
		}
		try {
			ServerSocket s = new ServerSocket();
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress("127.0.0.1", 80), 50);
			server = s;
		} catch (BindException e) {
			System.out.println("[backend] port 80 taken, taken to be the stand-in already running");
			return;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		Thread acceptor = new Thread(() -> {
			while (true) {
				try {
					final Socket socket = server.accept();
					pool.execute(() -> serve(socket));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "backend-accept");
		acceptor.setDaemon(true);
		acceptor.start();
		System.out.println("[backend] listening on 127.0.0.1:80");
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		if (server != null) Thread.currentThread().join();
	}

	/** The last verification code made for that phone (the stand-in's "SMS"), or null. */
	public static String codeFor(String phone) {
		return codes.get(phone);
	}

	// ---- seed ----
	static void load() {
		InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
		if (in == null) throw new IllegalStateException("/backend/seed.json not on the class path");
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("categories")) categories.put(i(e, "ID"), s(e, "name"));
		for (JsonElement e : seed.getAsJsonArray("tags")) tags.put(i(e, "ID"), s(e, "name"));
		for (JsonElement e : seed.getAsJsonArray("films")) {
			Film f = new Film(); f.id = i(e, "ID"); f.name = s(e, "name"); f.category = i(e, "category");
			films.put(f.id, f);
		}
		for (JsonElement e : seed.getAsJsonArray("pictures")) {
			Pic p = new Pic(); p.id = i(e, "ID"); p.film = i(e, "film"); p.category = i(e, "category");
			p.w = i(e, "w"); p.h = i(e, "h"); p.basePraise = i(e, "praise"); p.describe = s(e, "describe");
			p.date = time(s(e, "date"));
			for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) p.tags.add(t.getAsInt());
			pics.put(p.id, p);
		}
		for (JsonElement e : seed.getAsJsonArray("specials")) {
			Special sp = new Special(); sp.id = i(e, "ID"); sp.title = s(e, "title"); sp.describe = s(e, "describe");
			sp.w = i(e, "w"); sp.h = i(e, "h"); sp.date = time(s(e, "date"));
			for (JsonElement p : e.getAsJsonObject().getAsJsonArray("pics")) sp.pics.add(p.getAsInt());
			specials.put(sp.id, sp);
		}
		long praiseTime = time("2024-04-01 00:00:00");
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject o = e.getAsJsonObject();
			Account a = new Account(); a.id = i(e, "ID"); a.nickname = s(e, "nickname");
			a.phone = opt(o, "phone"); a.password = opt(o, "password"); a.platform = opt(o, "platform"); a.openid = opt(o, "openid");
			a.avatar = SELF + "/img/u" + a.id + ".png";
			for (JsonElement b : o.getAsJsonArray("binds")) a.binds.add(b.getAsInt());
			if (o.has("watches")) for (JsonElement w : o.getAsJsonArray("watches")) a.watches.put(i(w, "tag"), time(s(w, "date")));
			if (o.has("praises")) {
				LinkedHashMap<Integer, Long> mine = new LinkedHashMap<Integer, Long>();
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (JsonElement p : o.getAsJsonArray("praises")) list.add(p);
				for (int k = 0; k < list.size(); k++) mine.put(list.get(k).getAsInt(), praiseTime - k * 60000L); // listed newest first
				praises.put("u" + a.id, mine);
			}
			accounts.put(a.id, a);
		}
		for (JsonElement e : seed.getAsJsonArray("comments")) {
			Comment c = new Comment(); c.id = i(e, "ID"); c.obj = i(e, "obj"); c.user = i(e, "user");
			c.text = s(e, "text"); c.time = time(s(e, "date"));
			comments.add(c);
			clock = Math.max(clock, c.time);
		}
		for (Pic p : pics.values()) clock = Math.max(clock, p.date);
		for (Account a : accounts.values()) for (long t : a.watches.values()) clock = Math.max(clock, t);
		clock = Math.max(clock, praiseTime);
		pages = seed.getAsJsonObject("pages");
	}

	static int i(JsonElement e, String k) { return e.getAsJsonObject().get(k).getAsInt(); }
	static String s(JsonElement e, String k) { return e.getAsJsonObject().get(k).getAsString(); }
	static String opt(JsonObject o, String k) { return o.has(k) ? o.get(k).getAsString() : null; }
	static long time(String s) { return LocalDateTime.parse(s, FMT).atZone(ZONE).toInstant().toEpochMilli(); }
	static String date(long t) { return FMT.format(Instant.ofEpochMilli(t).atZone(ZONE)); }

	/** Now, but always after every earlier event (a test host may run a fake clock). */
	static long tick() { return clock = Math.max(System.currentTimeMillis(), clock + 1); }

	// ---- HTTP ----
	static void serve(Socket socket) {
		try (Socket sock = socket) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			OutputStream out = sock.getOutputStream();
			String[] line = readLine(in).split(" ");
			if (line.length < 2) return;
			Map<String, List<String>> headers = new HashMap<String, List<String>>();
			for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) headers.computeIfAbsent(h.substring(0, colon).trim().toLowerCase(), k -> new ArrayList<String>())
						.add(h.substring(colon + 1).trim());
			}
			if (headers.containsKey("expect")) out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			byte[] body = new byte[0];
			if (headers.containsKey("content-length")) {
				body = in.readNBytes(Integer.parseInt(headers.get("content-length").get(0)));
			} else if (headers.containsKey("transfer-encoding")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) b.write(in.readNBytes(n));
				while (!readLine(in).isEmpty()) { } // trailer
				body = b.toByteArray();
			}
			Reply r = answer(line[1], body, headers.get("cookie"));
			StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + " " + reason(r.code) + "\r\n");
			head.append("Content-Type: ").append(r.type).append("\r\n");
			head.append("Content-Length: ").append(r.body.length).append("\r\n");
			for (String c : r.cookies) head.append("Set-Cookie: ").append(c).append("\r\n");
			head.append("Connection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			if (!"HEAD".equals(line[0])) out.write(r.body);
			out.flush();
		} catch (IOException e) {
			// the client went away
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String reason(int code) {
		switch (code) {
		case 200: return "OK";
		case 400: return "Bad Request";
		case 401: return "Unauthorized";
		case 404: return "Not Found";
		case 409: return "Conflict";
		default: return "Internal Server Error";
		}
	}

	/** One header line, its bytes taken as ISO-8859-1 (decode() turns raw UTF-8 back). */
	static String readLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				if (sb.length() == 0) throw new IOException("connection closed");
				break;
			}
			if (c != '\r') sb.append((char) c);
		}
		return sb.toString();
	}

	static Reply answer(String target, byte[] body, List<String> cookieHeaders) {
		Reply r;
		try {
			int mark = target.indexOf('?');
			String path = mark < 0 ? target : target.substring(0, mark);
			if (!path.startsWith(PREFIX + "/")) throw new Refuse(404, "没有这个接口");
			path = path.substring(PREFIX.length());
			if (path.startsWith("/img/") && path.endsWith(".png")) return image(path.substring(5, path.length() - 4));
			Map<String, String> q = new HashMap<String, String>();
			if (mark >= 0) parseForm(target.substring(mark + 1), q);
			if (body.length > 0) parseForm(new String(body, StandardCharsets.ISO_8859_1), q);
			Map<String, String> cookies = new HashMap<String, String>();
			if (cookieHeaders != null) for (String h : cookieHeaders) for (String part : h.split(";")) {
				int eq = part.indexOf('=');
				if (eq > 0) cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
			}
			synchronized (LOCK) {
				r = route(path, q, cookies);
			}
		} catch (Refuse e) {
			r = json(failure(e.getMessage()));
			r.code = e.code;
		} catch (Exception e) {
			e.printStackTrace();
			r = json(failure("服务器错误: " + e));
			r.code = 500;
		}
		return r;
	}

	/** Form / query decoding; raw non-ASCII bytes (an unencoded URL) are taken as UTF-8 too. */
	static void parseForm(String raw, Map<String, String> into) {
		if (raw == null) return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '+') b.write(' ');
			else if (c == '%' && k + 2 < s.length() && isHex(s.charAt(k + 1)) && isHex(s.charAt(k + 2))) {
				b.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else if (c < 256) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	static boolean isHex(char c) { return Character.digit(c, 16) >= 0; }

	static Reply route(String path, Map<String, String> q, Map<String, String> cookies) {
		Who who = new Who();
		Integer uid = sessions.get(cookies.get("session"));
		if (uid != null) who.user = accounts.get(uid);
		String v = cookies.get("visitor");
		if (v != null && visitors.contains(v)) who.visitor = v;
		switch (path) {
		case "/index": return index(q, who);
		case "/category/image": {
			int id = num(q, "category_id");
			if (!categories.containsKey(id)) throw new Refuse(404, "没有这个分类");
			List<Pic> l = new ArrayList<Pic>();
			for (Pic p : newest()) if (p.category == id) l.add(p);
			return json(list(l, page(q), who));
		}
		case "/tag/images": {
			int id = num(q, "tag_id");
			if (!tags.containsKey(id)) throw new Refuse(404, "没有这个标签");
			return json(list(ofTag(id), page(q), who));
		}
		case "/search": return search(q, who);
		case "/special/image": {
			Special sp = specials.get(num(q, "special_id"));
			if (sp == null) throw new Refuse(404, "没有这个专题");
			List<Pic> l = new ArrayList<Pic>();
			for (int id : sp.pics) l.add(pics.get(id));
			l.sort(NEWEST);
			return json(list(l, page(q), who));
		}
		case "/guess/like": {
			int film = num(q, "film_id"), obj = num(q, "obj_id");
			if (!films.containsKey(film)) throw new Refuse(404, "没有这部影片");
			List<Pic> l = new ArrayList<Pic>();
			for (Pic p : newest()) if (p.film == film && p.id != obj) l.add(p);
			return json(list(l, 1, who, l.size()));
		}
		case "/get/categorys": return categories("");
		case "/preview/tag": return categories(str(q, "tag_name"));
		case "/special/list": return specialList(q);
		case "/get/comments": return getComments(q);
		case "/obj/comment": return comment(q, login(who));
		case "/obj/praise": return praise(q, who);
		case "/tag/collect": return collect(q, login(who));
		case "/tag/collects": return collects(q, login(who));
		case "/my/like": return myLike(q, login(who));
		case "/syn/history/data": return syn(login(who), who.visitor);
		case "/get/ver/code": return verCode(q);
		case "/signup": return signup(q);
		case "/login": return login(q);
		case "/forgot/password": return forgot(q);
		case "/phone/bind": return phoneBind(q, login(who));
		case "/open/login": return openLogin(q);
		case "/logout": {
			sessions.remove(cookies.get("session"));
			return json(ok("已退出登录"));
		}
		case "/feedback": {
			String content = str(q, "content").trim();
			if (content.isEmpty()) throw new Refuse(400, "反馈内容不能为空");
			feedbacks.add(new String[] { who.user == null ? "" : String.valueOf(who.user.id), str(q, "phone"), content });
			System.out.println("[backend] feedback #" + feedbacks.size() + ": " + content);
			return json(ok("感谢您的反馈"));
		}
		case "/user/protocol": return html(pages.getAsJsonObject("protocol"));
		case "/function/introduce": return html(pages.getAsJsonObject("introduce"));
		default: throw new Refuse(404, "没有这个接口");
		}
	}

	// ---- lists ----
	static final Comparator<Pic> NEWEST = (a, b) -> a.date != b.date ? Long.compare(b.date, a.date) : b.id - a.id;

	static List<Pic> newest() {
		List<Pic> l = new ArrayList<Pic>(pics.values());
		l.sort(NEWEST);
		return l;
	}

	static List<Pic> ofTag(int tag) {
		List<Pic> l = new ArrayList<Pic>();
		for (Pic p : newest()) if (p.tags.contains(tag)) l.add(p);
		return l;
	}

	static Reply index(Map<String, String> q, Who who) {
		Reply r = json(list(newest(), page(q), who));
		if (who.visitor == null) {
			who.visitor = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
			visitors.add(who.visitor);
			r.cookies.add("visitor=" + who.visitor);
		}
		return r;
	}

	static Reply search(Map<String, String> q, Who who) {
		String k = str(q, "keyword").trim().toLowerCase();
		if (k.isEmpty()) throw new Refuse(400, "请输入关键词");
		List<Pic> l = new ArrayList<Pic>();
		for (Pic p : newest()) {
			boolean hit = p.describe.toLowerCase().contains(k) || films.get(p.film).name.toLowerCase().contains(k);
			for (int t : p.tags) hit |= tags.get(t).toLowerCase().contains(k);
			if (hit) l.add(p);
		}
		return json(list(l, page(q), who));
	}

	static JsonObject list(List<Pic> all, int page, Who who) { return list(all, page, who, PAGE); }

	static JsonObject list(List<Pic> all, int page, Who who, int size) {
		JsonArray data = new JsonArray();
		for (Pic p : slice(all, (page - 1) * size, size)) data.add(picJson(p, who));
		JsonObject o = ok("ok");
		o.add("data", data);
		return o;
	}

	static <T> List<T> slice(List<T> all, int from, int size) {
		if (from >= all.size()) return Collections.emptyList();
		return all.subList(from, Math.min(all.size(), from + size));
	}

	static JsonObject picJson(Pic p, Who who) {
		Film f = films.get(p.film);
		JsonObject o = new JsonObject();
		o.addProperty("ID", p.id);
		o.addProperty("src", SELF + "/img/p" + p.id + ".png");
		o.addProperty("big_src", SELF + "/img/b" + p.id + ".png");
		o.addProperty("width", p.w);
		o.addProperty("height", p.h);
		o.addProperty("describe", p.describe);
		o.addProperty("date_create", date(p.date));
		o.addProperty("from_film_id", String.valueOf(f.id));
		o.addProperty("from_film", f.name);
		o.addProperty("search_baidu", "https://www.baidu.com/s?wd=" + URLEncoder.encode(f.name, StandardCharsets.UTF_8));
		o.addProperty("search_douban", "https://movie.douban.com/subject_search?search_text=" + URLEncoder.encode(f.name, StandardCharsets.UTF_8));
		o.addProperty("share_url", SELF + "/share?obj_id=" + p.id);
		o.addProperty("detail_url", SELF + "/detail?obj_id=" + p.id);
		String key = who.key();
		o.addProperty("is_praise", key != null && praises.containsKey(key) && praises.get(key).containsKey(p.id));
		o.addProperty("praise_count", praiseCount(p));
		o.addProperty("is_collect", false);
		List<Comment> cs = commentsOf(p.id);
		o.addProperty("comment_count", cs.size());
		JsonArray ca = new JsonArray();
		for (Comment c : slice(cs, 0, FIRST_COMMENTS)) ca.add(commentJson(c, false));
		o.add("comments", ca);
		JsonArray ta = new JsonArray();
		for (int t : p.tags) {
			JsonObject tj = new JsonObject();
			tj.addProperty("ID", t);
			tj.addProperty("name", tags.get(t));
			tj.addProperty("img_count", ofTag(t).size());
			tj.addProperty("is_collect", who.user != null && who.user.watches.containsKey(t));
			ta.add(tj);
		}
		o.add("tags", ta);
		return o;
	}

	static int praiseCount(Pic p) {
		int n = p.basePraise;
		for (Map<Integer, Long> m : praises.values()) if (m.containsKey(p.id)) n++;
		return n;
	}

	// ---- categories, specials ----
	static Reply categories(String contains) {
		JsonArray data = new JsonArray();
		for (Map.Entry<Integer, String> c : categories.entrySet()) {
			if (!c.getValue().contains(contains)) continue;
			JsonObject o = new JsonObject();
			o.addProperty("ID", c.getKey());
			o.addProperty("name", c.getValue());
			data.add(o);
		}
		JsonObject o = ok("ok");
		o.add("data", data);
		return json(o);
	}

	static Reply specialList(Map<String, String> q) {
		int order = num(q, "order");
		List<Special> l = new ArrayList<Special>(specials.values());
		if (order == 1) l.sort((a, b) -> Long.compare(b.date, a.date));
		else if (order == 2) l.sort((a, b) -> hot(b) - hot(a));
		else throw new Refuse(400, "没有这种排序");
		JsonArray data = new JsonArray();
		for (Special sp : l) {
			JsonObject o = new JsonObject();
			o.addProperty("ID", sp.id);
			o.addProperty("title", sp.title);
			o.addProperty("describe", sp.describe);
			o.addProperty("img", SELF + "/img/s" + sp.id + ".png");
			o.addProperty("share_url", SELF + "/share?special_id=" + sp.id);
			data.add(o);
		}
		JsonArray types = new JsonArray();
		String[] names = { "最新", "最热" };
		for (int k = 0; k < names.length; k++) {
			JsonObject t = new JsonObject();
			t.addProperty("name", names[k]);
			t.addProperty("order", k + 1);
			types.add(t);
		}
		JsonObject o = ok("ok");
		o.add("data", data);
		o.add("types", types);
		return json(o);
	}

	/** A special's heat: the praises of its pictures. */
	static int hot(Special sp) {
		int n = 0;
		for (int id : sp.pics) n += praiseCount(pics.get(id));
		return n;
	}

	// ---- comments, praise, watches ----
	static List<Comment> commentsOf(int obj) {
		List<Comment> l = new ArrayList<Comment>();
		for (Comment c : comments) if (c.obj == obj) l.add(c);
		l.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : b.id - a.id);
		return l;
	}

	static JsonObject commentJson(Comment c, boolean full) {
		Account a = accounts.get(c.user);
		JsonObject o = new JsonObject();
		o.addProperty("ID", c.id);
		o.addProperty("nickname", a.nickname);
		o.addProperty("avatar", a.avatar);
		o.addProperty("comment", c.text);
		o.addProperty("date_create", date(c.time));
		if (full) {
			o.addProperty("date_create2", String.valueOf(c.time));
			o.addProperty("is_praise", false);
			o.addProperty("praise_count", "0");
		}
		return o;
	}

	static Pic pic(Map<String, String> q) {
		Pic p = pics.get(num(q, "obj_id"));
		if (p == null) throw new Refuse(404, "没有这张图片");
		return p;
	}

	/**
	 * Newest first, 20 a page. With a cursor (date_create2 of the last comment of page 1) the list
	 * is the comments older than it, and page 2 is its first page (page 1 its first too).
	 */
	static Reply getComments(Map<String, String> q) {
		Pic p = pic(q);
		int page = page(q);
		String cursor = str(q, "date_create").trim();
		List<Comment> all = commentsOf(p.id), l = all;
		int from = (page - 1) * COMMENT_PAGE;
		if (!cursor.isEmpty() && !"null".equals(cursor)) {
			long before;
			try {
				before = Long.parseLong(cursor);
			} catch (NumberFormatException e) {
				throw new Refuse(400, "date_create 不对");
			}
			l = new ArrayList<Comment>();
			for (Comment c : all) if (c.time < before) l.add(c);
			from = Math.max(0, page - 2) * COMMENT_PAGE;
		}
		JsonArray data = new JsonArray();
		for (Comment c : slice(l, from, COMMENT_PAGE)) data.add(commentJson(c, true));
		JsonObject o = ok("ok");
		o.add("data", data);
		o.addProperty("comment_count", all.size());
		return json(o);
	}

	static Reply comment(Map<String, String> q, Account user) {
		Pic p = pic(q);
		String text = str(q, "comment").trim();
		if (text.isEmpty()) throw new Refuse(400, "评论内容不能为空");
		Comment c = new Comment();
		c.id = comments.isEmpty() ? 1 : comments.get(comments.size() - 1).id + 1;
		c.obj = p.id; c.user = user.id; c.text = text;
		c.time = tick();
		comments.add(c);
		JsonArray data = new JsonArray();
		data.add(commentJson(c, true));
		JsonObject o = ok("评论成功");
		o.add("data", data);
		o.addProperty("comment_count", commentsOf(p.id).size());
		return json(o);
	}

	static Reply praise(Map<String, String> q, Who who) {
		String key = who.key();
		if (key == null) throw new Refuse(401, "请先登录");
		Pic p = pic(q);
		LinkedHashMap<Integer, Long> mine = praises.computeIfAbsent(key, k -> new LinkedHashMap<Integer, Long>());
		boolean now = mine.remove(p.id) == null;
		if (now) mine.put(p.id, tick());
		JsonObject o = ok(now ? "赞成功" : "已取消赞");
		o.addProperty("is_praise", now);
		o.addProperty("praise_count", praiseCount(p));
		return json(o);
	}

	static Reply collect(Map<String, String> q, Account user) {
		int tag = num(q, "tag_id");
		if (!tags.containsKey(tag)) throw new Refuse(404, "没有这个标签");
		boolean now = user.watches.remove(tag) == null;
		if (now) user.watches.put(tag, tick());
		JsonObject o = ok(now ? "盯成功" : "取消盯成功");
		o.addProperty("is_collect", now);
		return json(o);
	}

	/** The watched tags, latest watch first; is_update: a picture came after the watch began. */
	static Reply collects(Map<String, String> q, Account user) {
		List<Map.Entry<Integer, Long>> l = new ArrayList<Map.Entry<Integer, Long>>(user.watches.entrySet());
		l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		JsonArray data = new JsonArray();
		for (Map.Entry<Integer, Long> w : slice(l, (page(q) - 1) * PAGE, PAGE)) {
			List<Pic> ps = ofTag(w.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("ID", w.getKey());
			o.addProperty("name", tags.get(w.getKey()));
			o.addProperty("img_count", ps.size());
			o.addProperty("img_src", ps.isEmpty() ? "" : SELF + "/img/p" + ps.get(0).id + ".png");
			o.addProperty("is_update", !ps.isEmpty() && ps.get(0).date > w.getValue());
			data.add(o);
		}
		JsonObject o = ok("ok");
		o.addProperty("count", l.size());
		o.add("data", data);
		return json(o);
	}

	static Reply myLike(Map<String, String> q, Account user) {
		Who who = new Who();
		who.user = user;
		List<Map.Entry<Integer, Long>> l = new ArrayList<Map.Entry<Integer, Long>>();
		if (praises.containsKey(who.key())) l.addAll(praises.get(who.key()).entrySet());
		l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<Pic> ps = new ArrayList<Pic>();
		for (Map.Entry<Integer, Long> e : l) ps.add(pics.get(e.getKey()));
		JsonObject o = list(ps, page(q), who);
		o.addProperty("count", ps.size());
		return json(o);
	}

	/** Moves the praises made under the visitor cookie to the logged-in account. */
	static Reply syn(Account user, String visitor) {
		LinkedHashMap<Integer, Long> from = visitor == null ? null : praises.remove("v" + visitor);
		int moved = 0;
		if (from != null) {
			LinkedHashMap<Integer, Long> mine = praises.computeIfAbsent("u" + user.id, k -> new LinkedHashMap<Integer, Long>());
			for (Map.Entry<Integer, Long> e : from.entrySet()) if (mine.putIfAbsent(e.getKey(), e.getValue()) == null) moved++;
		}
		JsonObject o = ok("同步了" + moved + "条数据");
		o.addProperty("count", moved);
		return json(o);
	}

	// ---- accounts ----
	static Account login(Who who) {
		if (who.user == null) throw new Refuse(401, "请先登录");
		return who.user;
	}

	static Account byPhone(String phone) {
		for (Account a : accounts.values()) if (phone.equals(a.phone)) return a;
		return null;
	}

	static String phone(Map<String, String> q) {
		String phone = str(q, "phone").trim();
		if (!phone.matches("1\\d{10}")) throw new Refuse(400, "手机号格式不对");
		return phone;
	}

	static String password(Map<String, String> q) {
		String pw = str(q, "password");
		if (pw.length() < 6) throw new Refuse(400, "密码至少6位");
		return pw;
	}

	static Reply verCode(Map<String, String> q) {
		String phone = phone(q), type = str(q, "type");
		if ("number".equals(type)) type = "phone_bind";
		if ("signup".equals(type) || "phone_bind".equals(type)) {
			if (byPhone(phone) != null) throw new Refuse(409, "signup".equals(type) ? "该手机号已注册" : "该手机号已被绑定");
		} else if ("forgot".equals(type)) {
			if (byPhone(phone) == null) throw new Refuse(404, "该手机号未注册");
		} else {
			throw new Refuse(400, "type 不对");
		}
		String code = String.valueOf(10000 + RANDOM.nextInt(90000));
		pending.put(phone, type + ":" + code);
		codes.put(phone, code);
		System.out.println("[backend SMS] " + phone + " (" + type + "): " + code);
		return json(ok("验证码已发送"));
	}

	static void useCode(String phone, String type, Map<String, String> q) {
		if (!(type + ":" + str(q, "vcode").trim()).equals(pending.get(phone))) throw new Refuse(400, "验证码错误");
		pending.remove(phone);
	}

	static Reply signup(Map<String, String> q) {
		String phone = phone(q);
		if (byPhone(phone) != null) throw new Refuse(409, "该手机号已注册");
		String pw = password(q);
		useCode(phone, "signup", q);
		Account a = newAccount("未视" + phone.substring(7), "");
		a.phone = phone; a.password = pw; a.binds.add(1);
		return loggedIn(a, "注册成功");
	}

	static Reply login(Map<String, String> q) {
		Account a = byPhone(str(q, "phone").trim());
		if (a == null) throw new Refuse(401, "该手机号未注册");
		if (!str(q, "password").equals(a.password)) throw new Refuse(401, "密码错误");
		return loggedIn(a, "登录成功");
	}

	static Reply forgot(Map<String, String> q) {
		String phone = phone(q);
		Account a = byPhone(phone);
		if (a == null) throw new Refuse(404, "该手机号未注册");
		String pw = password(q);
		useCode(phone, "forgot", q);
		a.password = pw;
		return json(ok("密码已重置"));
	}

	static Reply phoneBind(Map<String, String> q, Account user) {
		if (user.phone != null) throw new Refuse(409, "已绑定手机号");
		String phone = phone(q);
		if (byPhone(phone) != null) throw new Refuse(409, "该手机号已被绑定");
		String pw = password(q);
		useCode(phone, "phone_bind", q);
		user.phone = phone; user.password = pw; user.binds.add(1);
		JsonObject o = ok("绑定成功");
		o.add("data", userJson(user));
		return json(o);
	}

	static final String[] PLATFORMS = { null, null, "qq", "weibo", "weixin" }; // bind numbers 2, 3, 4

	static Reply openLogin(Map<String, String> q) {
		String platform = str(q, "platform"), openid = str(q, "openid").trim();
		int bind = java.util.Arrays.asList(PLATFORMS).indexOf(platform);
		if (platform.isEmpty() || bind < 0) throw new Refuse(400, "platform 不对");
		if (openid.isEmpty()) throw new Refuse(400, "缺少 openid");
		String nickname = given(q, "nickname"), avatar = given(q, "avatar");
		Account a = null;
		for (Account x : accounts.values()) if (platform.equals(x.platform) && openid.equals(x.openid)) a = x;
		if (a == null) {
			a = newAccount(nickname == null ? "未视" + platform + "用户" : nickname, avatar);
			a.platform = platform; a.openid = openid; a.binds.add(bind);
		} else {
			if (nickname != null) a.nickname = nickname;
			if (avatar != null) a.avatar = avatar;
		}
		return loggedIn(a, "登录成功");
	}

	static String given(Map<String, String> q, String k) {
		String v = str(q, k).trim();
		return v.isEmpty() || "null".equals(v) ? null : v;
	}

	static Account newAccount(String nickname, String avatar) {
		Account a = new Account();
		for (int id : accounts.keySet()) a.id = Math.max(a.id, id);
		a.id++;
		a.nickname = nickname;
		a.avatar = avatar == null || avatar.isEmpty() ? SELF + "/img/u" + a.id + ".png" : avatar;
		accounts.put(a.id, a);
		return a;
	}

	static Reply loggedIn(Account a, String msg) {
		String token = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(System.nanoTime());
		sessions.put(token, a.id);
		JsonObject o = ok(msg);
		o.add("data", userJson(a));
		Reply r = json(o);
		r.cookies.add("session=" + token);
		return r;
	}

	static JsonObject userJson(Account a) {
		JsonObject d = new JsonObject();
		d.addProperty("ID", a.id);
		d.addProperty("nickname", a.nickname);
		d.addProperty("avatar", a.avatar);
		JsonArray b = new JsonArray();
		for (int x : a.binds) b.add(x);
		d.add("binds", b);
		return d;
	}

	// ---- answers ----
	static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 1);
		o.addProperty("msg", msg);
		return o;
	}

	static JsonObject failure(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", 0);
		o.addProperty("msg", msg);
		return o;
	}

	static Reply json(JsonObject o) {
		Reply r = new Reply();
		r.body = GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static Reply html(JsonObject page) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		String title = page.get("title").getAsString();
		sb.append(title).append("</title></head><body><h3>").append(title).append("</h3>");
		for (JsonElement p : page.getAsJsonArray("body")) sb.append("<p>").append(p.getAsString()).append("</p>");
		sb.append("</body></html>");
		Reply r = new Reply();
		r.type = "text/html; charset=utf-8";
		r.body = sb.toString().getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static String str(Map<String, String> q, String k) {
		String v = q.get(k);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> q, String k) {
		try {
			return Integer.parseInt(str(q, k).trim());
		} catch (NumberFormatException e) {
			throw new Refuse(400, k + " 不对");
		}
	}

	static int page(Map<String, String> q) {
		if (!q.containsKey("page")) return 1;
		int page = num(q, "page");
		if (page < 1) throw new Refuse(400, "page 不对");
		return page;
	}

	// ---- pictures ----
	/** p<id> a picture, b<id> its big version, s<id> a special's cover, u<id> an avatar. */
	static Reply image(String name) throws Exception {
		byte[] png = pngs.get(name);
		if (png == null) {
			int w, h, id;
			try {
				id = Integer.parseInt(name.substring(1));
			} catch (RuntimeException e) {
				throw new Refuse(404, "没有这张图片");
			}
			synchronized (LOCK) {
				char kind = name.charAt(0);
				if ((kind == 'p' || kind == 'b') && pics.containsKey(id)) {
					Pic p = pics.get(id);
					w = kind == 'p' ? 200 : 300;
					h = Math.max(1, Math.round(p.h * (float) w / p.w));
				} else if (kind == 's' && specials.containsKey(id)) {
					Special sp = specials.get(id);
					w = 300;
					h = Math.max(1, Math.round(sp.h * 300f / sp.w));
				} else if (kind == 'u' && accounts.containsKey(id)) {
					w = h = 96;
				} else {
					throw new Refuse(404, "没有这张图片");
				}
			}
			int seed = name.charAt(0) * 31 + id;
			png = png(w, h, 60 + seed * 67 % 170, 60 + seed * 131 % 170, 60 + seed * 29 % 170);
			pngs.put(name, png);
		}
		Reply r = new Reply();
		r.type = "image/png";
		r.body = png;
		return r;
	}

	static byte[] png(int w, int h, int red, int green, int blue) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		DeflaterOutputStream z = new DeflaterOutputStream(raw);
		byte[] row = new byte[1 + 3 * w];
		for (int x = 0; x < w; x++) {
			row[1 + 3 * x] = (byte) red; row[2 + 3 * x] = (byte) green; row[3 + 3 * x] = (byte) blue;
		}
		for (int y = 0; y < h; y++) z.write(row);
		z.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		int32(ihdr, w); int32(ihdr, h);
		ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bit RGB
		chunk(out, "IHDR", ihdr.toByteArray());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeBytes(t);
		out.writeBytes(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
	}
}
