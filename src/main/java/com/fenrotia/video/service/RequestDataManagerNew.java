/*
 * Sends HTTP POST requests to one configurable server and returns the reply text. PostDataNews
 * chooses a URL-encoded or a multipart body by whether a file map is given. It builds the whole
 * body in memory with formBody or multipartBody and sends it with a fixed length. It accepts only
 * an HTTP 200 reply that parses as a JSON object. getMediaURL and getMemberURL build the addresses
 * the screens pass in.
 */
package com.fenrotia.video.service;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts to the API server. The base address is the system property video.api.base
 * (default http://127.0.0.1:8080).
 */
public class RequestDataManagerNew {

	/**
	 * Separates the parts of every multipart body; the same string goes into the Content-Type
	 * header and into multipartBody, so the two must stay equal.
	 */
	private static final String BOUNDARY = "----VideoFormBoundary7MA4YWxkTrZu0gW";

	public static String getBase() {
		return System.getProperty("video.api.base", "http://127.0.0.1:8080");
	}

	public static String getMediaURL(String action) {
		return getBase() + "/Media/" + action;
	}

	public static String getMemberURL(String action) {
		return getBase() + "/Member/" + action;
	}

	/**
	 * POSTs params as a form, or as multipart/form-data when files (field name to local path) is
	 * not null; missing files are left out. Returns the reply body, or null on any failure, a reply
	 * that is not a JSON object included.
	 */
	public static String PostDataNews(String url, Map<String, String> params,
			Map<String, String> files, String encoding) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			byte[] body;
			if (files == null) {
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + encoding);
				body = formBody(params, encoding);
			} else {
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + BOUNDARY);
				body = multipartBody(params, files, encoding);
			}
			// The body is complete before sending, so its exact length can be declared and the
			// connection streams it as it is.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String reply = new String(readAll(conn.getInputStream()), encoding);
			// The screens read every reply as a JSON object, so any other body, such as a proxy's
			// error page, fails the request.
			new JsonParser().parse(reply).getAsJsonObject();
			return reply;
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] formBody(Map<String, String> params, String encoding)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Puts '&' only between pairs; e.g. uid=7 and page=2 give "uid=7&page=2" or the
				// reverse, as the pairs follow the map's iteration order, and null values are sent
				// as empty.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), encoding)).append('=')
						.append(URLEncoder.encode(nullToEmpty(entry.getValue()), encoding));
			}
		}
		return sb.toString().getBytes(encoding);
	}

	private static byte[] multipartBody(Map<String, String> params,
			Map<String, String> files, String encoding) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + encoding + "\r\n\r\n")
						.getBytes(encoding));
				out.write(nullToEmpty(entry.getValue()).getBytes(encoding));
				out.write("\r\n".getBytes(encoding));
			}
		}
		for (Map.Entry<String, String> entry : files.entrySet()) {
			// A null path, or a path that is not a regular file, drops that field from the body
			// without failing the request.
			if (entry.getValue() == null) {
				continue;
			}
			File file = new File(entry.getValue());
			if (!file.isFile()) {
				continue;
			}
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes(encoding));
			InputStream in = new FileInputStream(file);
			try {
				out.write(readAll(in));
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(encoding));
		}
		// The closing boundary carries two trailing dashes and ends the body even when no part was
		// written.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(encoding));
		out.flush();
		return bytes.toByteArray();
	}

	/** The value, or "" for null. */
	static String nullToEmpty(String value) {
		return value == null ? "" : value;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Closes the stream once it has been read to the end.
		in.close();
		return out.toByteArray();
	}
}
