/*
 * Every request goes through perform. It resolves the port and opens a connection whose connect
 * and read timeouts are equal. It sends an optional UTF-8 JSON body and reads the reply from the
 * input or error stream according to the status. It disconnects, and only then decides whether to
 * return the body or throw.
 */
package com.lanterio.service.rest;

import android.content.Context;

import com.lanterio.Log;
import com.lanterio.service.exception.RestHttpException;
import com.lanterio.service.exception.RestMessageException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON over HTTP(S) to the operator's servers, with the JVM's own trust. A reply that is not 2xx
 * becomes a RestMessageException carrying the error text of its body, or a RestHttpException
 * when the body has none; a transport failure reaches the caller as its IOException.
 */
public final class RestService {

	/**
	 * When true, perform logs each request and each status and reply through Log.d under the
	 * caller's tag.
	 */
	public static boolean debug = false;

	private static final String ACCESS_TOKEN_HEADER = "accessToken";

	private RestService() {}

	public static HttpURLConnection createConnection(Context context, String url, int timeoutMs) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeoutMs);
		conn.setReadTimeout(timeoutMs);
		conn.setUseCaches(false);
		return conn;
	}

	public static String performHttpPostJson(Context context, String tag, String url, String body, int port, int timeoutMs, String accessToken) throws Exception {
		return perform(context, tag, "POST", url, body, port, timeoutMs, accessToken);
	}

	public static String performHttpGetJson(Context context, String tag, String url, int port, int timeoutMs, String accessToken) throws Exception {
		return perform(context, tag, "GET", url, null, port, timeoutMs, accessToken);
	}

	/**
	 * The port is used only when the url names none.
	 */
	private static String withPort(String url, int port) throws IOException {
		URL u = new URL(url);
		if (u.getPort() != -1 || port <= 0) {
			return url;
		}
		return new URL(u.getProtocol(), u.getHost(), port, u.getFile()).toString();
	}

	private static String perform(Context context, String tag, String method, String url, String body, int port, int timeoutMs, String accessToken) throws Exception {
		String target = withPort(url, port);
		if (debug) {
			Log.d(tag, " ", method, " ", target, body == null ? "" : " " + body);
		}
		HttpURLConnection conn = null;
		int status;
		String reply;
		try {
			conn = createConnection(context, target, timeoutMs);
			conn.setRequestMethod(method);
			conn.setRequestProperty("Accept", "application/json");
			// A null token sends no accessToken header at all.
			if (accessToken != null) {
				conn.setRequestProperty(ACCESS_TOKEN_HEADER, accessToken);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			status = conn.getResponseCode();
			// A non-2xx reply is read from the error stream, which may be null; read turns that
			// into an empty string.
			InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
			reply = read(in);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (debug) {
			Log.d(tag, " ", status, " ", reply);
		}
		if (status < 200 || status >= 300) {
			// An empty body skips parsing, and a null parse result falls back to the status-only
			// exception. For example, a 404 with an empty body throws RestHttpException with the
			// message tag: HTTP 404.
			String message = reply.isEmpty() ? null : WaviRmiJsonCodec.parseJsonObjectAsRestErrorException(reply);
			if (message == null) {
				throw new RestHttpException(tag + ": HTTP " + status, status);
			}
			throw new RestMessageException(message, status, reply);
		}
		return reply;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Bytes are gathered first and decoded as UTF-8 once, so a multibyte character split
			// across two 4096-byte chunks is not broken.
			while ((n = input.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
