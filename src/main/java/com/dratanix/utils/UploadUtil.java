package com.dratanix.utils;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

public class UploadUtil {
	public static final int UPLOADIMAGE = 1;

	/**
	 * Posts params and file (form field "file") to url as multipart/form-data, on the calling
	 * thread, and sends the reply body to handler as a String with what UPLOADIMAGE. A failed
	 * request is only logged.
	 */
	public static void uploadFile(File file, Map<String, String> params, String url, Handler handler) {
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append("--").append(boundary).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
						.append(e.getValue()).append("\r\n");
			}
			sb.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(file.getName()).append("\"\r\n")
					.append("Content-Type: application/octet-stream\r\n\r\n");
			OutputStream out = conn.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			copy(in, out);
			in.close();
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			in = conn.getInputStream();
			copy(in, reply);
			in.close();
			conn.disconnect();
			handler.sendMessage(handler.obtainMessage(UPLOADIMAGE, reply.toString("UTF-8")));
		} catch (IOException e) {
			L.e("upload failed---" + e.toString());
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
