/*
 * Stand-in for the two servers the app talks to, which cannot be had here: the umbrella account
 * server (UserServiceBiz.url, .../umbrella/v1/) and the weather service (MyWeatherUtils,
 * .../onebox/weather/query). JDK only, on loopback:
 *
 *     java stubs/server/StandInServer.java PORT [cities.txt]
 *
 * Accounts, codes and avatars are kept while it runs. The SMS gateway is a stand-in too: each code
 * sent is printed as "SMS <telephone> <code>". Weather answers are computed from the requested city
 * and cities.txt beside this file; an unknown city gets a nonzero error_code.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	static final String APP_NAME = "um_app";
	static final String APP_SECRET = "YOUR_APP_SECRET";
	static final String BASE = "/umbrella/v1/";
	static final SecureRandom RANDOM = new SecureRandom();

	static class Account {
		String telephone, passwordMd5, nickname, userId, appKey;
		byte[] head;
	}

	final Map<String, Account> accounts = new ConcurrentHashMap<>();
	final Map<String, String[]> codes = new ConcurrentHashMap<>(); // key -> {telephone, code}
	final Map<String, String[]> cities = new HashMap<>();
	int nextUserId = 1;

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		Path cities = Path.of(args.length > 1 ? args[1] : "stubs/server/cities.txt");
		StandInServer stand = new StandInServer();
		for (String line : Files.readAllLines(cities, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] f = line.split(",");
				stand.cities.put(f[0], f);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			try {
				stand.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				send(exchange, 500, "{\"code\":500}");
			}
		});
		server.start();
		System.out.println("stand-in server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	void handle(HttpExchange ex) throws Exception {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getRawPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		if (path.equals("/onebox/weather/query") && method.equals("GET")) {
			send(ex, 200, weather(query(ex.getRequestURI().getRawQuery()).get("cityname")));
			return;
		}
		if (!path.startsWith(BASE)) {
			send(ex, 404, "{\"code\":404}");
			return;
		}
		String[] p = path.substring(BASE.length()).split("/");
		for (int i = 0; i < p.length; i++) {
			p[i] = URLDecoder.decode(p[i], StandardCharsets.UTF_8);
		}
		Map<String, String> json = json(new String(body, StandardCharsets.UTF_8));
		String appKey = ex.getRequestHeaders().getFirst("app_key");
		String route = method + " " + String.join("/", p).replaceAll("^user/(?!account|sms)[^/]+", "user/{id}");
		switch (route.replaceAll("(exist|send|validate)/.*", "$1/*")) {
		case "GET user/account":
			send(ex, 200, login(query(ex.getRequestURI().getRawQuery())));
			return;
		case "POST user/account/exist/*":
			send(ex, 200, "{\"is_exist\":" + accounts.containsKey(p[3]) + "}");
			return;
		case "POST user/sms/send/*":
			String key = hex(8), code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(key, new String[] { p[3], code });
			System.out.println("SMS " + p[3] + " " + code);
			send(ex, 200, "{\"code\":0,\"key\":\"" + key + "\"}");
			return;
		case "POST user/sms/validate/*":
			send(ex, 200, code(codeMatches(p[3], p.length > 4 ? p[4] : "")));
			return;
		case "POST user/account":
			send(ex, 200, code(register(json)));
			return;
		case "PUT account":
			Account changed = accounts.get(String.valueOf(json.get("telephone")));
			boolean ok = changed != null && changed.passwordMd5.equals(json.get("old_password_md5"));
			if (ok) {
				changed.passwordMd5 = json.get("password_md5");
			}
			send(ex, 200, code(ok));
			return;
		case "POST user/{id}/head":
			Account owner = byUserId(p[1], appKey);
			if (owner != null) {
				owner.head = attachment(ex.getRequestHeaders().getFirst("Content-Type"), body);
			}
			send(ex, 200, code(owner != null && owner.head != null));
			return;
		case "GET user/{id}/head":
			Account holder = byUserId(p[1], null);
			if (holder == null || holder.head == null) {
				send(ex, 404, "{\"code\":404}");
			} else {
				ex.sendResponseHeaders(200, holder.head.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(holder.head);
				}
			}
			return;
		case "POST user/{id}":
			Account named = byUserId(p[1], appKey);
			if (named != null && json.get("nickname") != null) {
				named.nickname = json.get("nickname");
			}
			send(ex, 200, code(named != null && json.get("nickname") != null));
			return;
		}
		if (method.equals("PUT") && p.length == 5 && p[0].equals("user")) { // user/{key}/{authcode}/{telephone}/{password_md5}
			String[] sent = codes.get(p[1]);
			Account account = accounts.get(p[3]);
			boolean reset = account != null && codeMatches(p[1], p[2]) && sent[0].equals(p[3]);
			if (reset) {
				account.passwordMd5 = p[4];
				codes.remove(p[1]);
			}
			send(ex, 200, code(reset));
			return;
		}
		send(ex, 404, "{\"code\":404}");
	}

	String login(Map<String, String> q) throws Exception {
		Account a = accounts.get(String.valueOf(q.get("telephone")));
		if (a == null || !a.passwordMd5.equals(q.get("password_md5")) || !authKeyHolds(q)) {
			return "{\"code\":1}";
		}
		return "{\"code\":0,\"nickname\":" + quote(a.nickname) + ",\"user_id\":\"" + a.userId + "\",\"app_key\":\""
				+ a.appKey + "\"}";
	}

	synchronized boolean register(Map<String, String> j) throws Exception {
		String telephone = j.get("telephone");
		if (telephone == null || accounts.containsKey(telephone) || j.get("password_md5") == null || !authKeyHolds(j)) {
			return false;
		}
		Account a = new Account();
		a.telephone = telephone;
		a.passwordMd5 = j.get("password_md5");
		a.nickname = j.getOrDefault("nickname", telephone);
		a.userId = String.valueOf(nextUserId++);
		a.appKey = hex(16);
		accounts.put(telephone, a);
		return true;
	}

	boolean authKeyHolds(Map<String, String> m) throws Exception {
		return APP_NAME.equals(m.get("app_name"))
				&& md5_16(m.get("telephone") + m.get("password_md5") + APP_NAME + APP_SECRET).equals(m.get("auth_key"));
	}

	boolean codeMatches(String key, String code) {
		String[] sent = codes.get(key);
		return sent != null && sent[1].equals(code);
	}

	Account byUserId(String userId, String appKey) {
		for (Account a : accounts.values()) {
			if (a.userId.equals(userId) && (appKey == null || appKey.equals(a.appKey))) {
				return a;
			}
		}
		return null;
	}

	/** The bytes of the multipart part named "attachment", or null. */
	static byte[] attachment(String contentType, byte[] body) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
		if (!m.find()) {
			return null;
		}
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + m.group(1);
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"attachment\"")) {
				String data = part.substring(headerEnd + 4, part.length() - 2); // drops the CRLF before the next delimiter
				return data.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	String weather(String cityName) {
		String[] c = cityName == null ? null : cities.get(cityName);
		if (c == null) {
			return "{\"error_code\":207301,\"reason\":\"查询不到该城市的天气\",\"result\":null}";
		}
		// city,temperature,direct,power,pm25,ziwaixian,yundong, then day weather,day temp,night weather,night temp x4
		StringBuilder days = new StringBuilder();
		LocalDate date = LocalDate.now();
		for (int i = 0; i < 4; i++, date = date.plusDays(1)) {
			int f = 7 + i * 4;
			days.append(i == 0 ? "" : ",").append("{\"date\":\"").append(date).append("\",\"week\":\"")
					.append("一二三四五六日".charAt(date.getDayOfWeek().getValue() - 1)).append("\",\"info\":{\"day\":[\"0\",")
					.append(quote(c[f])).append(",").append(quote(c[f + 1])).append(",").append(quote(c[2]))
					.append("],\"night\":[\"0\",").append(quote(c[f + 2])).append(",").append(quote(c[f + 3]))
					.append(",").append(quote(c[2])).append("]}}");
		}
		return "{\"error_code\":0,\"reason\":\"successed!\",\"result\":{\"data\":{\"realtime\":{\"city_name\":"
				+ quote(c[0]) + ",\"weather\":{\"temperature\":" + quote(c[1]) + ",\"info\":" + quote(c[7])
				+ "},\"wind\":{\"direct\":" + quote(c[2]) + ",\"power\":" + quote(c[3]) + "}},\"life\":{\"info\":{\"ziwaixian\":["
				+ quote(c[5]) + "],\"yundong\":[" + quote(c[6]) + "]}},\"weather\":[" + days + "],\"pm25\":{\"pm25\":{\"quality\":"
				+ quote(c[4]) + "}}}}}";
	}

	static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return m;
	}

	/** The string and number members of a flat JSON object. */
	static Map<String, String> json(String text) {
		Map<String, String> m = new HashMap<>();
		Matcher v = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-\\w.]+))").matcher(text);
		while (v.find()) {
			String s = v.group(2);
			m.put(v.group(1), s != null ? unescape(s) : v.group(3));
		}
		return m;
	}

	static String unescape(String s) {
		Matcher u = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(s);
		StringBuilder out = new StringBuilder();
		while (u.find()) {
			String e = u.group(1);
			u.appendReplacement(out, Matcher.quoteReplacement(e.length() == 5
					? String.valueOf((char) Integer.parseInt(e.substring(1), 16))
					: e.equals("n") ? "\n" : e.equals("t") ? "\t" : e));
		}
		return u.appendTail(out).toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static String code(boolean ok) {
		return ok ? "{\"code\":0}" : "{\"code\":1}";
	}

	/** Random lowercase hex of this many bytes. */
	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		return toHex(b);
	}

	static String md5_16(String text) throws Exception {
		return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))).substring(8, 24);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte x : bytes) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static void send(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = (json + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
