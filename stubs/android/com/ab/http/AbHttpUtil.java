// Stands in for the AndBase library: asynchronous HTTP over HttpURLConnection.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared client. Requests run on worker threads; every listener callback is posted to the
 * main thread, so none runs before get/post has returned, not even for a malformed URL.
 */
public class AbHttpUtil {

	private static AbHttpUtil instance;
	private ExecutorService pool;
	private int timeout = 10000;

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) instance = new AbHttpUtil();
		return instance;
	}

	/** Connect and read timeout in milliseconds. */
	public void setTimeout(int millis) {
		timeout = millis;
	}

	public void get(String url, AbStringHttpResponseListener l) {
		request(url, null, l);
	}

	/** The params go in the query string. */
	public void get(String url, AbRequestParams params, AbStringHttpResponseListener l) {
		String q = params == null ? "" : params.getParamString();
		request(q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q, null, l);
	}

	/** The params go in a form-encoded UTF-8 body. */
	public void post(String url, AbRequestParams params, AbStringHttpResponseListener l) {
		request(url, params == null ? "" : params.getParamString(), l);
	}

	/** Stops the worker threads; the next request starts new ones. */
	public synchronized void shutdownHttpClient() {
		if (pool != null) pool.shutdown();
		pool = null;
	}

	private synchronized void request(final String url, final String body,
			final AbStringHttpResponseListener l) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(l::onStart);
		if (pool == null) pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "AbHttpUtil");
			t.setDaemon(true);
			return t;
		});
		final int millis = timeout;
		pool.execute(() -> {
			int code = 0;
			String text = null;
			Throwable error = null;
			HttpURLConnection c = null;
			try {
				c = (HttpURLConnection) new URL(escape(url)).openConnection();
				c.setConnectTimeout(millis);
				c.setReadTimeout(millis);
				if (body != null) {
					c.setDoOutput(true);
					c.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = c.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				code = c.getResponseCode();
				text = read(code < 400 ? c.getInputStream() : c.getErrorStream());
				if (code / 100 != 2) error = new IOException("HTTP " + code);
			} catch (Exception e) {
				error = e;
			} finally {
				if (c != null) c.disconnect();
			}
			if (error != null && (text == null || text.isEmpty())) text = error.toString();
			final int status = code;
			final String content = text;
			final Throwable err = error;
			main.post(() -> {
				if (err == null) l.onSuccess(status, content);
				else l.onFailure(status, content, err);
				l.onFinish();
			});
		});
	}

	/**
	 * Callers put raw keywords into paths; like the platform's client, characters a URL may not
	 * hold as they are (non-ASCII, space and the like) go out percent-encoded as UTF-8.
	 */
	private static String escape(String url) {
		StringBuilder b = new StringBuilder();
		url.codePoints().forEach(cp -> {
			if (cp > ' ' && cp < 0x7f && "\"<>\\^`{|}".indexOf(cp) < 0) {
				b.appendCodePoint(cp);
			} else {
				for (byte x : new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8)) {
					b.append(String.format("%%%02X", x & 0xff));
				}
			}
		});
		return b.toString();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) return "";
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) bytes.write(buf, 0, n);
		in.close();
		return new String(bytes.toByteArray(), "UTF-8");
	}
}
