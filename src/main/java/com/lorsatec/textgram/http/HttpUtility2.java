package com.lorsatec.textgram.http;

import android.content.Context;
import android.os.Build;

import com.lorsatec.textgram.data.Config;
import com.lorsatec.textgram.oauth20.Digu;
import com.lorsatec.textgram.oauth20.Utils;
import com.lorsatec.textgram.utils.Tongji;
import com.wcw.utlis.Tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 以 Map 传参的 HTTP 请求。每个请求都带上基本参数（appendBasicParams），调用者给出的同名参数优先，
 * URL 里已有的参数不再重复。返回响应体，绝不返回 null。
 */
public class HttpUtility2 {
	static final String CHARSET = "UTF-8";
	static final int CONNECT_TIMEOUT = 15000;
	static final int READ_TIMEOUT = 30000;

	public static String get(Context context, String url, Map<String, String> params) throws IOException {
		return openUrl(context, url, "GET", params);
	}

	public static String post(Context context, String url, Map<String, String> params) throws IOException {
		return openUrl(context, url, "POST", params);
	}

	public static String openUrl(Context context, String url, String method, Map<String, String> params)
			throws IOException {
		Map<String, String> all = withBasicParams(context, url, params);
		HttpURLConnection conn;
		if ("POST".equalsIgnoreCase(method)) {
			conn = open(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(query(all).getBytes(CHARSET));
			out.close();
		} else {
			conn = open(encodeUrl(url, all));
		}
		return response(conn);
	}

	/** 读取一个完整地址的内容（不加基本参数），失败时返回 ""。 */
	public static String getNetResource(String absoluteUrl) {
		try {
			return response(open(absoluteUrl));
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 基本参数，与 ActivitiingPage.appendBasicParams 所拼的一组相同。 */
	public static void appendBasicParams(Context context, Map<String, String> params) {
		params.put("platform", "android");
		String lang = Tools.os.getLanguage();
		params.put("locale", "ja".equals(lang) ? "jp" : lang);
		params.put("countrycode", Tools.os.getCountryCode());
		params.put("app_name", "fancy");
		params.put("device", Build.MODEL);
		params.put("channel", Tongji.getChannelId(context));
		params.put("softversion", Tools.os.GetAppVersion(context));
		params.put("phonecode", Tools.os.getUUID());
		params.put("access_token", Utils.getIdAccessToken(context));
		params.put("client_id", Digu.getClientID());
		params.put("client_secret", Digu.getClientSecret());
		params.put("time", String.valueOf(System.currentTimeMillis()));
		params.put("ustatus", String.valueOf(Config.getSharedPreferences(
				context, null).getInt("user_status", 0)));
	}

	/** url 加上参数的查询串；url 已有 '?' 时用 '&' 连接。 */
	public static String encodeUrl(String url, Map<String, String> params) {
		String q = query(params);
		if (q.length() == 0) {
			return url;
		}
		if (url.indexOf('?') < 0) {
			return url + "?" + q;
		}
		return url.endsWith("?") || url.endsWith("&") ? url + q : url + "&" + q;
	}

	/** 基本参数在前，调用者的参数覆盖同名者；url 查询串里已有的基本参数略去。 */
	static Map<String, String> withBasicParams(Context context, String url, Map<String, String> params) {
		Map<String, String> all = new LinkedHashMap<String, String>();
		appendBasicParams(context, all);
		int q = url.indexOf('?');
		if (q >= 0) {
			Set<String> inUrl = new HashSet<String>();
			for (String pair : url.substring(q + 1).split("&")) {
				int eq = pair.indexOf('=');
				inUrl.add(eq < 0 ? pair : pair.substring(0, eq));
			}
			all.keySet().removeAll(inUrl);
		}
		if (params != null) {
			all.putAll(params);
		}
		return all;
	}

	static String query(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getKey() == null || e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
		}
		return sb.toString();
	}

	static String encode(String s) {
		try {
			return URLEncoder.encode(s, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 地址里的非 ASCII 字符和空格按 UTF-8 编码（%XX），像 Android 的客户端那样；JDK 的会原样发出。 */
	static HttpURLConnection open(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c > 0x7e || c <= ' ') {
				int end = i + Character.charCount(url.codePointAt(i));
				for (byte b : url.substring(i, end).getBytes(CHARSET)) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestProperty("Accept-Charset", CHARSET);
		return conn;
	}

	/** 响应体（UTF-8）；状态码不是 2xx 时抛出 HttpStatusException，带上响应体。 */
	static String response(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			String body = "";
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				in.close();
				body = buf.toString(CHARSET);
			}
			if (code < 200 || code >= 300) {
				throw new HttpStatusException(code, body);
			}
			return body;
		} finally {
			conn.disconnect();
		}
	}

	static class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;
		final int status;
		final String body;

		HttpStatusException(int status, String body) {
			super("HTTP " + status);
			this.status = status;
			this.body = body;
		}
	}
}
