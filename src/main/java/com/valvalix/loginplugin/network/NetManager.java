package com.valvalix.loginplugin.network;

import android.content.Context;
import android.view.Display;

import cn.emagsoftware.util.CodeException;
import cn.emagsoftware.xmlpull.simpledom.Element;
import cn.emagsoftware.xmlpull.simpledom.SimpleDomManager;

import com.valvalix.loginplugin.bean.LoginUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The game store's XML servlet: each request posts a command string (an Action url such as
 * "cmd=GameList&catalogId=12367") and gets XML back. An <error><code/><desc/></error> reply becomes
 * a CodeException.
 */
public final class NetManager {

	public static final String CODE_DESC_DEFAULT = "网络异常，请稍后重试";

	private static final String SERVICE_URL = "https://plaza.cmgame.com/SecureProxy4/servlet/service";

	private static Context sContext;
	private static String sScreen;

	private NetManager() {
	}

	public static void init(Context context, Display display) {
		sContext = context.getApplicationContext();
		sScreen = display.getWidth() + "x" + display.getHeight();
	}

	/**
	 * Posts body to the servlet url with the given extra headers; gzip asks for a compressed reply.
	 */
	public static String request(String url, Map<String, String> headers, String body, boolean gzip)
			throws CodeException {
		String xml;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			if (sScreen != null) conn.setRequestProperty("screen", sScreen);
			if (gzip) conn.setRequestProperty("Accept-Encoding", "gzip");
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) conn.setRequestProperty(h.getKey(), h.getValue());
			}
			try {
				OutputStream out = conn.getOutputStream();
				out.write((body == null ? "" : body).getBytes("UTF-8"));
				out.close();
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new CodeException(String.valueOf(code), CODE_DESC_DEFAULT);
				}
				InputStream in = conn.getInputStream();
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) in = new GZIPInputStream(in);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
				in.close();
				xml = bytes.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			throw new CodeException("-101", CODE_DESC_DEFAULT, e);
		}
		Element root = parse(xml).get(0);
		if ("error".equals(root.getTag())) {
			String code = "-102";
			String desc = CODE_DESC_DEFAULT;
			for (Element e : root.getChildren()) {
				if ("code".equals(e.getTag())) code = e.getText().trim();
				else if ("desc".equals(e.getTag())) desc = e.getText().trim();
			}
			throw new CodeException(code, desc);
		}
		return xml;
	}

	/**
	 * Logs in (type 2 is anonymous; loginInfo is {name, password} or {imsi md5, token} for the other
	 * types). The response carries a user when the login succeeded.
	 */
	public static LoginResponse login(int type, String[] loginInfo, boolean isAutoLogin, boolean gzip)
			throws CodeException {
		StringBuilder body = new StringBuilder("cmd=Login&type=").append(type);
		if (loginInfo != null && loginInfo.length >= 2) {
			body.append("&name=").append(encode(loginInfo[0])).append("&password=").append(encode(loginInfo[1]));
		}
		if (isAutoLogin) body.append("&auto=1");
		String xml = request(SERVICE_URL, null, body.toString(), gzip);
		LoginResponse response = new LoginResponse();
		for (Element e : parse(xml).get(0).getChildren()) {
			if ("user".equals(e.getTag())) response.setUser(new LoginUser());
		}
		return response;
	}

	/**
	 * Asks the servlet for the SMS login token of the card whose IMSI md5 is given (random is the
	 * code sent by SMS, or null to ask directly).
	 */
	public static String queryToken(String imsiMd5, String random) throws CodeException {
		String body = "cmd=QueryToken&imsi=" + encode(imsiMd5) + (random == null ? "" : "&random=" + encode(random));
		for (Element e : parse(request(SERVICE_URL, null, body, false)).get(0).getChildren()) {
			if ("token".equals(e.getTag())) return e.getText().trim();
		}
		throw new CodeException("-103", CODE_DESC_DEFAULT);
	}

	private static List<Element> parse(String xml) throws CodeException {
		try {
			List<Element> elements = SimpleDomManager.parseData(xml);
			if (elements.isEmpty()) throw new CodeException("-104", CODE_DESC_DEFAULT);
			return elements;
		} catch (XmlPullParserException e) {
			throw new CodeException("-104", CODE_DESC_DEFAULT, e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
