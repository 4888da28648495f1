/*
 * Fetches a JSON object from a server over HTTP and turns JSON arrays into lists of entity
 * objects. readJSON checks for a network, then makes up to the given number of attempts, each
 * sending the request either as a POST body or as a requestData query parameter. It returns the
 * parsed reply from the first attempt that succeeds. The jsonToList methods share toList, which
 * applies one constructor or converter to every array element.
 */
package com.raltedex.utils;

import android.content.Context;

import com.raltedex.entity.Events;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.entity.HomeHeadImage;
import com.raltedex.entity.HomeMessage;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Youhui;
import com.raltedex.network.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 请求服务器并把回复转成实体
public class JSONReader {

	public static JSONObject readJSON(Context context, String url, String request, boolean isPost) {
		// Defaults to 20-second timeouts and a single attempt.
		return readJSON(context, url, request, 20, 1, isPost);
	}

	// POST: 请求文本作为正文; GET: 非空请求作为参数 requestData. 无网络或失败返回 null
	public static JSONObject readJSON(Context context, String url, String request, int timeoutSeconds, int tries, boolean isPost) {
		if (!NetworkManager.isNetworkConnected(context))
			return null;
		// Zero or negative seconds fall back to 20; the result is in milliseconds and applies to
		// both connect and read.
		int timeout = (timeoutSeconds > 0 ? timeoutSeconds : 20) * 1000;
		for (int i = 0; i < tries; i++) {
			HttpURLConnection conn = null;
			try {
				String u = url;
				// An empty request adds no parameter. Example: a url with ?a=1 and request {"x":1}
				// gets &requestData=%7B%22x%22%3A1%7D appended; a url without ? gets the parameter
				// after a ? instead.
				if (!isPost && request.length() > 0)
					u += (url.contains("?") ? "&" : "?") + "requestData=" + URLEncoder.encode(request, "UTF-8");
				conn = (HttpURLConnection) new URL(u).openConnection();
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (isPost) {
					// Output must be enabled before the body is written; doing so makes the
					// connection send a POST.
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					out.write(request.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				// Reads to end of stream. The whole body is buffered before decoding, so UTF-8
				// characters split across 4096-byte chunks still decode correctly.
				for (int n; (n = in.read(b)) > 0;)
					buf.write(b, 0, n);
				in.close();
				// A body that is not a JSON object throws here and counts as a failed attempt, the
				// same as a network error.
				return new JSONObject(buf.toString("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs on success and failure, releasing the connection before the next attempt or
				// the return.
				if (conn != null)
					conn.disconnect();
			}
		}
		// Every attempt failed; callers get the same null as when offline.
		return null;
	}

	/**
	 * Lets toList build any entity from one array element; the entity constructors and jsonToMap
	 * all fit it.
	 */
	interface Maker<T> { T make(JSONObject o) throws JSONException; }

	private static <T> List<T> toList(JSONArray a, Maker<T> m) throws JSONException {
		List<T> list = new ArrayList<T>();
		// Every element must be an object: getJSONObject throws on any other value, and then no
		// list is returned.
		for (int i = 0; i < a.length(); i++)
			list.add(m.make(a.getJSONObject(i)));
		return list;
	}

	public static List<HomeHeadImage> jsonToListHomeHeadImage(JSONArray a) throws JSONException { return toList(a, HomeHeadImage::new); }

	public static List<HomeMessage> jsonToListHomeMessage(JSONArray a) throws JSONException { return toList(a, HomeMessage::new); }

	public static List<Goods> jsonToListGoods(JSONArray a) throws JSONException { return toList(a, Goods::new); }

	public static List<Events> jsonToListEvents(JSONArray a) throws JSONException { return toList(a, Events::new); }

	public static List<Youhui> jsonToListYouhui(JSONArray a) throws JSONException { return toList(a, Youhui::new); }

	public static List<Merchant> jsonToListMerchant(JSONArray a) throws JSONException { return toList(a, Merchant::new); }

	public static List<FHashMap> jsonToList(JSONArray a) throws JSONException { return toList(a, JSONReader::jsonToMap); }

	/**
	 * Copies each top-level key with its value as is; nested objects and arrays stay JSON types
	 * and are not converted.
	 */
	public static FHashMap jsonToMap(JSONObject o) throws JSONException {
		FHashMap map = new FHashMap();
		for (Iterator<String> it = o.keys(); it.hasNext();) {
			String k = it.next();
			map.put(k, o.get(k));
		}
		return map;
	}
}
