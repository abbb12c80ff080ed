/*
 * A small working replacement for the app's backend server, for tests and for starting the app on
 * this machine; the real server cannot be had. It answers only the calls the app makes (read from
 * the app's AFunction, NetFunction, Parsing, DownloadRunnable and ShareActivity) and does their
 * real work on state kept in memory: accounts, points, uploaded voices, payments, voices sent by
 * e-mail, profile pictures and GCM ids. What one call stores, the next returns.
 *
 * It listens on 127.0.0.1:80; the JVM property -Djdk.net.hosts.file=stubs/server/hosts points the
 * app's host names there. Settings (notices, version, points, page size) come from
 * stubs/server/backend.properties, or the file named by the system property backend.settings.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Backend {
	private static final String DEFAULT_SETTINGS = "stubs/server/backend.properties";

	private Backend() {
	}

	// ------------------------------------------------------------------ API

	private static boolean started = false;

	/** Binds 127.0.0.1:80 and serves, once: later calls do nothing. The server's threads are daemons. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		loadState();
		IOException[] failure = new IOException[1];
		// Threads inherit daemon status, so the server made on a daemon thread never holds the JVM
		// open.
		Thread starter = new Thread(() -> {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
				server.createContext("/", Backend::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
			} catch (IOException e) {
				failure[0] = e;
			}
		}, "backend-start");
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while starting the backend", e);
		}
		if (failure[0] != null) {
			throw new IllegalStateException("backend cannot listen on 127.0.0.1:80", failure[0]);
		}
		started = true;
	}

	/** Forgets all state and overrides, and reads the settings file again. Starts the server if needed. */
	public static synchronized void reset() {
		start();
		loadState();
	}

	/**
	 * Overrides one setting of backend.properties until the next reset(), e.g.
	 * set("version.latest", "2") or set("notice.urls", "www.company.example/notice.html").
	 */
	public static synchronized void set(String key, String value) {
		start();
		settings.setProperty(key, value);
	}

	/** The GCM id the app last registered for this usn (gcm_reg_insert), or null. */
	public static synchronized String gcmRegistration(int usn) {
		Account a = accounts.get(usn);
		return a == null ? null : a.gcmId;
	}

	/** Starts the server with the settings file given as the first argument (if any), and waits. */
	public static void main(String[] args) throws InterruptedException {
		if (args.length > 0) {
			System.setProperty("backend.settings", args[0]);
		}
		start();
		System.out.println("backend listening on 127.0.0.1:80, settings " + settingsPath());
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ state

	private static final class Account {
		int usn;
		String email;
		int points;
		String regDate;
		byte[] profile;
		String gcmId;
		final Set<Integer> paid = new HashSet<>();
	}

	private static final class Voice {
		int vsrl;
		int owner;
		String label;
		int duration;
		String actor;
		int price;
		boolean isPublic;
		int listens;
		int downloads;
		String regDate;
		byte[] bytes;
	}

	/** A voice sent by e-mail (Q10): a row of the sender's recent addresses and of the receiver's recommended list. */
	private static final class Sent {
		int rsrl;
		int fromUsn;
		String fromEmail;
		String toEmail;
		int vsrl;
		String regDate;
		boolean confirmed;
		boolean forgotten;
	}

	private static Properties settings;
	private static Map<Integer, Account> accounts;
	private static Map<String, Account> accountsByEmail;
	private static Map<Integer, Voice> voices;
	private static List<Sent> sent;
	private static int nextUsn, nextVsrl, nextRsrl;

	private static void loadState() {
		settings = new Properties();
		Path path = settingsPath();
		if (Files.isRegularFile(path)) {
			try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
				settings.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read " + path, e);
			}
		}
		accounts = new LinkedHashMap<>();
		accountsByEmail = new HashMap<>();
		voices = new LinkedHashMap<>();
		sent = new ArrayList<>();
		nextUsn = 1;
		nextVsrl = 1;
		nextRsrl = 1;
	}

	private static Path settingsPath() {
		return Paths.get(System.getProperty("backend.settings", DEFAULT_SETTINGS)).toAbsolutePath();
	}

	private static String setting(String key, String fallback) {
		return settings.getProperty(key, fallback).trim();
	}

	private static int intSetting(String key, int fallback) {
		try {
			return Integer.parseInt(setting(key, String.valueOf(fallback)));
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	// ------------------------------------------------------------------ HTTP

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			switch (path) {
			case "/valarm/voicealarm.itte":
			case "/valarm/voicealarm.do":
				reply(ex, 200, "text/xml; charset=utf-8", voicealarm(ex, body));
				break;
			case "/valarm/gcms/gcm_reg_insert.itte":
				reply(ex, 200, "application/json; charset=utf-8", gcmRegInsert(body));
				break;
			case "/valarm/get_voice.itte":
			case "/valarm/listen_voice.itte":
				file(ex, voiceBytes(query(ex, "params")), "audio/mp4");
				break;
			case "/valarm/get_profile.itte":
				String usn = formParam(new String(body, StandardCharsets.UTF_8), "params");
				file(ex, profileBytes(usn != null ? usn : query(ex, "params")), "image/jpeg");
				break;
			default:
				reply(ex, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void file(HttpExchange ex, byte[] bytes, String type) throws IOException {
		if (bytes == null) {
			reply(ex, 404, "text/plain", new byte[0]);
		} else {
			reply(ex, 200, type, bytes);
		}
	}

	/** Always a Content-Length: the app's download treats a missing one (chunked) as failure. */
	private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static String query(HttpExchange ex, String name) {
		return formParam(ex.getRequestURI().getRawQuery(), name);
	}

	/** A value of a URL-encoded form (the Apache client's get_profile post, or a query string). */
	private static String formParam(String form, String name) {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim();
			}
		}
		return null;
	}

	/** The plain posts carry "params=Q..|a|b" written raw (not URL-encoded); Q5 and Q11 come as multipart. */
	private static byte[] voicealarm(HttpExchange ex, byte[] body) {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> parts = null;
		String params;
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parts = multipart(body, type);
			byte[] p = parts.get("params");
			params = p == null ? "" : new String(p, StandardCharsets.UTF_8);
		} else {
			params = new String(body, StandardCharsets.UTF_8);
			if (params.startsWith("params=")) {
				params = params.substring("params=".length());
			}
		}
		String[] f = params.trim().split("\\|", -1);
		Xml xml = new Xml();
		try {
			synchronized (Backend.class) {
				answer(f, parts, xml);
			}
		} catch (RuntimeException e) {
			// A malformed number or a missing field: a failure the app can read.
			xml = new Xml().el("result", "-1");
		}
		return xml.done();
	}

	/** Parts by name, the way NetFunction.MultiPartHttpRequest(Bitmap) writes them. */
	private static Map<String, byte[]> multipart(byte[] body, String type) {
		Map<String, byte[]> parts = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) {
			return parts;
		}
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break; // the closing delimiter
			}
			start += 2; // CRLF after the delimiter
			int headersEnd = indexOf(body, crlf2, start);
			if (headersEnd < 0) {
				break;
			}
			int next = indexOf(body, delim, headersEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the next delimiter
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			for (String header : headers.split("\r\n")) {
				if (header.toLowerCase().startsWith("content-disposition:")) {
					Matcher nm = name.matcher(header.substring(header.indexOf(':') + 1));
					if (nm.find() && end >= headersEnd + 4) {
						byte[] data = new byte[end - (headersEnd + 4)];
						System.arraycopy(body, headersEnd + 4, data, 0, data.length);
						parts.put(nm.group(1), data);
					}
				}
			}
			pos = next;
		}
		return parts;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ------------------------------------------------------------------ the calls

	/** f[0] is the code, the rest its fields as AFunction writes them. */
	private static void answer(String[] f, Map<String, byte[]> parts, Xml xml) {
		switch (f[0]) {
		case "Q20": join(f[1], xml); break;
		case "Q1": user(f[1], xml); break;
		case "Q11": profile(f[1], parts, xml); break;
		case "Q5": upload(f, parts, xml); break;
		case "Q2": shop(latest(), 0, xml); break;
		case "Q16": shop(mostListened(), 0, xml); break;
		case "Q18": shopAfter(latest(), Integer.parseInt(f[1]), xml); break;
		case "Q19": shopAfter(mostListened(), Integer.parseInt(f[1]), xml); break;
		case "Q13": listen(f[1], xml); break;
		case "Q6": pay(f[1], f[2], xml); break;
		case "Q7": charge(f[1], xml); break;
		case "Q9": recommended(f[1], xml); break;
		case "Q17": confirm(f[1], f[2], xml); break;
		case "Q14": makePrivate(f[1], f[2], xml); break;
		case "Q10": send(f[1], f[2], f[3], f[4], f[5], xml); break;
		case "Q3": recent(f[1], xml); break;
		case "Q12": forget(f[1], f[2], xml); break;
		case "Q900": notices(xml); break;
		case "Q998": version(xml); break;
		default: xml.el("result", "-1");
		}
	}

	/** Q20 email|model|release|facebookEmail|: the account's usn; a known e-mail gets its usn again. */
	private static void join(String email, Xml xml) {
		email = email.trim();
		if (email.isEmpty() || !email.contains("@")) {
			xml.el("result", "-1");
			return;
		}
		Account a = accountsByEmail.get(email.toLowerCase());
		if (a == null) {
			a = new Account();
			a.usn = nextUsn++;
			a.email = email;
			a.points = intSetting("points.start", 1000);
			a.regDate = today();
			accounts.put(a.usn, a);
			accountsByEmail.put(email.toLowerCase(), a);
		}
		xml.el("result", a.usn);
	}

	/** Q1 usn: the user with its points. */
	private static void user(String usn, Xml xml) {
		Account a = account(usn);
		xml.el("result", a == null ? "-1" : "0");
		xml.open("user_list");
		if (a != null) {
			xml.open("user").el("usn", a.usn).el("email", a.email).el("point", a.points)
					.el("reg_date", a.regDate).close("user");
		}
		xml.close("user_list");
	}

	/** Q11 usn with a JPEG in part "profile". */
	private static void profile(String usn, Map<String, byte[]> parts, Xml xml) {
		Account a = account(usn);
		byte[] jpeg = parts == null ? null : parts.get("profile");
		if (a == null || jpeg == null || jpeg.length == 0) {
			xml.el("result", "-1");
			return;
		}
		a.profile = jpeg;
		xml.el("result", "0");
	}

	/**
	 * Q5 label(URL-encoded)|vtime|vactor|usn|price|PUBLIC or SECRET|old token or 0, with the file
	 * in part "voice": the voice's token; an old token of this user's updates that voice.
	 */
	private static void upload(String[] f, Map<String, byte[]> parts, Xml xml) {
		Account a = account(f[4]);
		byte[] bytes = parts == null ? null : parts.get("voice");
		String right = f[6].trim().toUpperCase();
		if (a == null || bytes == null || bytes.length == 0
				|| !(right.equals("PUBLIC") || right.equals("SECRET"))) {
			xml.el("result", "-1");
			return;
		}
		String oldToken = f.length > 7 ? f[7].trim() : "0";
		Voice v;
		if (oldToken.isEmpty() || oldToken.equals("0")) {
			v = new Voice();
			v.vsrl = nextVsrl++;
			v.owner = a.usn;
			v.regDate = today();
			voices.put(v.vsrl, v);
		} else {
			v = voices.get(Integer.parseInt(oldToken));
			if (v == null || v.owner != a.usn) {
				xml.el("result", "-1");
				return;
			}
		}
		v.label = URLDecoder.decode(f[1], StandardCharsets.UTF_8);
		v.duration = number(f[2]);
		v.actor = f[3];
		v.price = Integer.parseInt(f[5].trim());
		v.isPublic = right.equals("PUBLIC");
		v.bytes = bytes;
		xml.el("result", v.vsrl);
	}

	/** Public voices, newest first. */
	private static List<Voice> latest() {
		List<Voice> list = publicVoices();
		list.sort(Comparator.comparingInt((Voice v) -> v.vsrl).reversed());
		return list;
	}

	/** Public voices, most listened first (newest first among equals). */
	private static List<Voice> mostListened() {
		List<Voice> list = publicVoices();
		list.sort(Comparator.comparingInt((Voice v) -> v.listens).thenComparingInt(v -> v.vsrl).reversed());
		return list;
	}

	private static List<Voice> publicVoices() {
		List<Voice> list = new ArrayList<>();
		for (Voice v : voices.values()) {
			if (v.isPublic) {
				list.add(v);
			}
		}
		return list;
	}

	/** Q18 / Q19 vsrl: the page after that voice in the given order (empty when it is gone). */
	private static void shopAfter(List<Voice> order, int vsrl, Xml xml) {
		for (int i = 0; i < order.size(); i++) {
			if (order.get(i).vsrl == vsrl) {
				shop(order, i + 1, xml);
				return;
			}
		}
		shop(order, order.size(), xml);
	}

	private static void shop(List<Voice> order, int from, Xml xml) {
		int to = Math.min(order.size(), from + Math.max(1, intSetting("shop.page_size", 20)));
		xml.el("result", "0").open("shop_list");
		for (int i = from; i < to; i++) {
			voiceFields(xml.open("shop"), order.get(i)).close("shop");
		}
		xml.close("shop_list");
	}

	private static Xml voiceFields(Xml xml, Voice v) {
		return xml.el("vsrl", v.vsrl).el("label", encode(v.label)).el("duration", v.duration)
				.el("actor", v.actor).el("usn", v.owner).el("price", v.price).el("down_cnt", v.downloads)
				.el("reg_date", v.regDate);
	}

	/** Q13 vsrl: one more listen. */
	private static void listen(String vsrl, Xml xml) {
		Voice v = voices.get(Integer.parseInt(vsrl.trim()));
		if (v == null) {
			xml.el("result", "-1");
			return;
		}
		v.listens++;
		xml.el("result", "0");
	}

	/** Q6 usn|vsrl: 0 paid, -2 not enough points, -3 unknown user, -4 unknown voice, -5 paid before, -7 own upload. */
	private static void pay(String usn, String vsrl, Xml xml) {
		Account a = account(usn);
		if (a == null) {
			xml.el("result", "-3");
			return;
		}
		Voice v = voices.get(Integer.parseInt(vsrl.trim()));
		if (v == null) {
			xml.el("result", "-4");
		} else if (v.owner == a.usn) {
			xml.el("result", "-7");
		} else if (a.paid.contains(v.vsrl)) {
			xml.el("result", "-5");
		} else if (a.points < v.price) {
			xml.el("result", "-2");
		} else {
			a.points -= v.price;
			a.paid.add(v.vsrl);
			v.downloads++;
			xml.el("result", "0");
		}
	}

	/** Q7 usn: the charge points of a purchase. */
	private static void charge(String usn, Xml xml) {
		Account a = account(usn);
		if (a == null) {
			xml.el("result", "-1");
			return;
		}
		a.points += intSetting("points.charge", 1000);
		xml.el("result", "0");
	}

	/** Q9 usn: voices sent to this user's e-mail and not yet confirmed, newest first, each once. */
	private static void recommended(String usn, Xml xml) {
		Account a = account(usn);
		xml.el("result", a == null ? "-1" : "0").open("recommend_list");
		if (a != null) {
			Set<Integer> listed = new HashSet<>();
			for (int i = sent.size() - 1; i >= 0; i--) {
				Sent s = sent.get(i);
				Voice v = voices.get(s.vsrl);
				if (!s.confirmed && s.toEmail.equalsIgnoreCase(a.email) && v != null && listed.add(v.vsrl)) {
					voiceFields(xml.open("recommend"), v).close("recommend");
				}
			}
		}
		xml.close("recommend_list");
	}

	/** Q17 usn|vsrl: the recommended voice leaves the list. */
	private static void confirm(String usn, String vsrl, Xml xml) {
		Account a = account(usn);
		int id = Integer.parseInt(vsrl.trim());
		boolean any = false;
		if (a != null) {
			for (Sent s : sent) {
				if (!s.confirmed && s.vsrl == id && s.toEmail.equalsIgnoreCase(a.email)) {
					s.confirmed = true;
					any = true;
				}
			}
		}
		xml.el("result", any ? "0" : "-1");
	}

	/** Q14 usn|token: the voice leaves the shop; -2 when it is not this user's voice. */
	private static void makePrivate(String usn, String token, Xml xml) {
		Account a = account(usn);
		Voice v = voices.get(Integer.parseInt(token.trim()));
		if (a == null || v == null || v.owner != a.usn) {
			xml.el("result", "-2");
			return;
		}
		v.isPublic = false;
		xml.el("result", "0");
	}

	/** Q10 usn|fromEmail|toEmail|date|token: a sent row, result its rsrl; negative on failure. */
	private static void send(String usn, String fromEmail, String toEmail, String date, String token, Xml xml) {
		Account a = account(usn);
		Voice v = voices.get(Integer.parseInt(token.trim()));
		toEmail = toEmail.trim();
		if (v == null) {
			xml.el("result", "-1");
		} else if (a == null) {
			xml.el("result", "-3");
		} else if (toEmail.isEmpty() || !toEmail.contains("@")) {
			xml.el("result", "-2");
		} else {
			Sent s = new Sent();
			s.rsrl = nextRsrl++;
			s.fromUsn = a.usn;
			s.fromEmail = fromEmail.trim();
			s.toEmail = toEmail;
			s.vsrl = v.vsrl;
			s.regDate = date.trim().isEmpty() ? today() : date.trim();
			sent.add(s);
			xml.el("result", s.rsrl);
		}
	}

	/** Q3 usn: what this user sent (addresses not forgotten), newest first. */
	private static void recent(String usn, Xml xml) {
		Account a = account(usn);
		xml.el("result", a == null ? "-1" : "0").open("received_list");
		if (a != null) {
			for (int i = sent.size() - 1; i >= 0; i--) {
				Sent s = sent.get(i);
				if (s.fromUsn == a.usn && !s.forgotten) {
					Account to = accountsByEmail.get(s.toEmail.toLowerCase());
					xml.open("received").el("rsrl", s.rsrl).el("to_usn", to == null ? 0 : to.usn)
							.el("to_email", s.toEmail).el("from_usn", s.fromUsn).el("send_type", "E")
							.el("vsrl", s.vsrl).el("reg_date", s.regDate).close("received");
				}
			}
		}
		xml.close("received_list");
	}

	/** Q12 usn|email: the address leaves this user's recent list (the receiver keeps what was sent). */
	private static void forget(String usn, String email, Xml xml) {
		Account a = account(usn);
		if (a == null) {
			xml.el("result", "-1");
			return;
		}
		for (Sent s : sent) {
			if (s.fromUsn == a.usn && s.toEmail.equalsIgnoreCase(email.trim())) {
				s.forgotten = true;
			}
		}
		xml.el("result", "0");
	}

	/** Q900: the notice URLs of the settings (host/path without http://). */
	private static void notices(Xml xml) {
		xml.el("result", "0").open("notice_list");
		for (String url : setting("notice.urls", "").split(",")) {
			if (!url.trim().isEmpty()) {
				xml.el("url", url.trim());
			}
		}
		xml.close("notice_list");
	}

	/** Q998 voicealarm|G: the latest version and whether the service is under maintenance. */
	private static void version(Xml xml) {
		xml.el("result", "0").open("version_list").open("version")
				.el("verno", intSetting("version.latest", 1))
				.el("is_checking", setting("version.is_checking", "N"))
				.close("version").close("version_list");
	}

	/** gcm_reg_insert: usn=&reg_id=, written raw; answered in JSON for Data.NetworkData. */
	private static byte[] gcmRegInsert(byte[] body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), pair.substring(eq + 1).trim());
			}
		}
		boolean ok;
		synchronized (Backend.class) {
			Account a = null;
			try {
				a = account(form.get("usn"));
			} catch (RuntimeException e) {
				// not a number
			}
			String regId = form.get("reg_id");
			ok = a != null && regId != null && !regId.isEmpty();
			if (ok) {
				a.gcmId = regId;
			}
		}
		String json = ok ? "{\"result\":\"0\",\"message\":\"registered\",\"success\":\"true\"}"
				: "{\"result\":\"-1\",\"message\":\"unknown user or no reg_id\",\"success\":\"false\"}";
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] voiceBytes(String vsrl) {
		synchronized (Backend.class) {
			try {
				Voice v = voices.get(Integer.parseInt(vsrl.trim()));
				return v == null ? null : v.bytes;
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	private static byte[] profileBytes(String usn) {
		synchronized (Backend.class) {
			try {
				Account a = account(usn);
				return a == null ? null : a.profile;
			} catch (RuntimeException e) {
				return null;
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	private static Account account(String usn) {
		return accounts.get(Integer.parseInt(usn.trim()));
	}

	/** Durations come as whole seconds; anything else counts as 0 (the app parses the field as int). */
	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String today() {
		return LocalDate.now().toString();
	}

	/** Labels go URL-encoded, spaces as %20; the app decodes them with URLDecoder. */
	private static String encode(String label) {
		return URLEncoder.encode(label == null ? "" : label, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * The XML Common/Parsing reads, in UTF-8: a root item whose children each stand on their own
	 * line.
	 */
	private static final class Xml {
		private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<item>\n");

		Xml el(String name, Object value) {
			sb.append('<').append(name).append('>');
			String text = value == null ? "" : value.toString();
			text.codePoints().forEach(c -> {
				if (c == '&') {
					sb.append("&amp;");
				} else if (c == '<') {
					sb.append("&lt;");
				} else if (c == '>') {
					sb.append("&gt;");
				} else if (c >= 0x20) {
					sb.appendCodePoint(c);
				}
			});
			sb.append("</").append(name).append(">\n");
			return this;
		}

		Xml open(String name) {
			sb.append('<').append(name).append(">\n");
			return this;
		}

		Xml close(String name) {
			sb.append("</").append(name).append(">\n");
			return this;
		}

		byte[] done() {
			return (sb + "</item>\n").getBytes(StandardCharsets.UTF_8);
		}
	}
}
