package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stand-in for the app's JSON server and the parcel-tracking service, used by tests and the launcher.
 * Serves on 127.0.0.1 (free port): /server answers each "act" (POST body, or GET requestData) computed from
 * stubs/data.json and the request's keys; /img/rrggbb.png is a solid-colour picture; /api is the
 * parcel-tracking service, reached through the http proxy setting (proxyParcelTracking()).
 */
public class StubServer {
	static final List<String> LISTS = Arrays.asList("nearbygoodses", "goodslist", "daijinlist", "eventlist",
			"youhuilist", "merchantlist", "nearbyuser", "sharelist", "catelist", "quanlist");
	private HttpServer http;
	private JSONObject d;

	public static StubServer start() {
		try {
			StubServer s = new StubServer();
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			s.d = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data.json")), "UTF-8").replace("{base}", s.base()));
			s.http.createContext("/", s::handle);
			s.http.start();
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public String url() {
		return base() + "/server";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sends the app's fixed parcel URL (http://api.kuaidi100.com/api?...) here; loopback URLs bypass it. */
	public void proxyParcelTracking() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http.getAddress().getPort());
	}

	private void handle(HttpExchange x) throws IOException {
		String p = x.getRequestURI().getPath(), t = "application/json; charset=utf-8";
		byte[] b;
		try {
			if (p.startsWith("/img/")) {
				BufferedImage i = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
				for (int j = 0; j < 64; j++) i.setRGB(j % 8, j / 8, Integer.parseInt(p.substring(5, 11), 16));
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				ImageIO.write(i, "png", o);
				b = o.toByteArray();
				t = "image/png";
			} else {
				Map<String, String> m = new HashMap<>();
				String q = x.getRequestURI().getRawQuery();
				if (q != null) for (String kv : q.split("&")) {
					int i = kv.indexOf('=');
					if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
				}
				b = (p.equals("/api") ? parcel(m) : act(new JSONObject("POST".equals(x.getRequestMethod())
						? new String(x.getRequestBody().readAllBytes(), "UTF-8") : m.get("requestData")))).toString().getBytes("UTF-8");
			}
			x.getResponseHeaders().set("Content-Type", t);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
		} catch (Exception e) {
			x.sendResponseHeaders(500, -1);
		}
		x.close();
	}

	private JSONObject parcel(Map<String, String> m) throws JSONException {
		JSONArray a = d.getJSONArray("parcel");
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			if (x.getString("com").equals(m.get("com")) && x.getString("nu").equals(m.get("nu")))
				return new JSONObject().put("status", 1).put("message", "ok").put("data", x.get("data"));
		}
		return new JSONObject().put("status", 0).put("message", "查询无结果，请检查单号和快递公司");
	}

	private JSONObject act(JSONObject r) throws JSONException {
		String a = r.optString("act"), k = a.equals("nearbyyouhui") ? "youhuilist" : a;
		JSONObject o = new JSONObject();
		if (a.equals("login") || a.equals("editaccount")) {
			JSONArray us = d.getJSONArray("users");
			for (int i = 0; i < us.length(); i++) {
				JSONObject u = us.getJSONObject(i);
				if (u.getString("email").equals(r.optString("email")) && u.getString("pwd").equals(r.optString("pwd"))) {
					if (a.equals("editaccount")) u.put("pwd", r.getString("new_password"));
					return o.put("status", 1).put("uid", u.getInt("uid")).put("user_name", u.getString("email"))
							.put("password", u.getString("pwd")).put("is_account", u.getInt("is_account"));
				}
			}
			return o.put("status", 0).put("message", a.equals("login") ? "用户名或密码错误" : "原始密码错误");
		}
		if (a.equals("index")) return o.put("advs", new JSONArray(sel("advs", r))).put("indexs", page(sel("indexs", r), r).get("item"));
		if (!LISTS.contains(k)) return o.put("status", 0).put("message", "unknown act");
		List<JSONObject> l = sel(k, r);
		String s = r.optInt("is_hot") == 1 ? "hot" : r.optInt("is_new") == 1 ? "date" : null;
		if (s != null) l.sort((x, y) -> Long.compare(y.optLong(s), x.optLong(s)));
		o = page(l, r);
		return k.equals("sharelist") ? o.put("advs", new JSONArray(sel("advs", r))) : o;
	}

	/** Rows of data list k matching the request's city, category, merchant, district, cate_type, keyword and bounds. */
	private List<JSONObject> sel(String k, JSONObject r) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = d.getJSONArray(k);
		String w = r.optString("keyword");
		double ml = r.optDouble("m_latitude", 0), mg = r.optDouble("m_longitude", 0);
		for (int i = 0; i < a.length(); i++) {
			JSONObject x = a.getJSONObject(i);
			double la = x.optDouble("latitude"), lg = x.optDouble("longitude");
			if (no(r.optInt("city_id", r.optInt("cur_city_id")), x, "city_id") || no(r.optInt("catalog_id", r.optInt("cate_id")), x, "cate_id")
					|| no(r.optInt("merchant_id"), x, "merchant_id") || no(r.optInt("quan_id"), x, "quan_id")
					|| r.has("cate_type") && x.optInt("cate_type") != r.getInt("cate_type")
					|| !w.isEmpty() && !x.optString("title").contains(w) && !x.optString("name").contains(w)
					|| r.has("latitude_top") && (la > r.getDouble("latitude_top") || la < r.getDouble("latitude_bottom")
							|| lg < r.getDouble("longitude_left") || lg > r.getDouble("longitude_right"))) continue;
			// whole metres (haversine) from the sender's position
			double h = Math.pow(Math.sin(Math.toRadians(la - ml) / 2), 2)
					+ Math.cos(Math.toRadians(ml)) * Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(lg - mg) / 2), 2);
			if (x.has("latitude")) x.put("distance", ml != 0 && mg != 0 ? Math.round(12742000 * Math.asin(Math.sqrt(h))) : 0);
			l.add(x);
		}
		return l;
	}

	private static boolean no(int v, JSONObject x, String k) {
		return v != 0 && x.optInt(k) != v;
	}

	/** Page "page" of 5 rows; a request without "page" gets all rows. */
	private static JSONObject page(List<JSONObject> l, JSONObject r) throws JSONException {
		int n = r.has("page") ? 5 : 999, p = Math.max(1, r.optInt("page")), z = l.size();
		return new JSONObject().put("item", new JSONArray(l.subList(Math.min(z, (p - 1) * n), Math.min(z, p * n))))
				.put("page", new JSONObject().put("page", p).put("page_total", Math.max(1, (z + n - 1) / n)));
	}
}
