/*
 * Base for the SDK's requests: a subclass maps an action and its data to a URL and an optional
 * form body, and may act on the answer. send runs each request on a new thread, calls handleData
 * there, then posts both listeners to the main looper. Every outcome, failures included, reaches
 * the listeners as a Response.
 */
package com.fenletro.sdk.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public abstract class HttpManager {

	/**
	 * Bound to the main looper, so every listener call runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returning null means the action has no address; no request is made and the listeners get
	 * code 0.
	 */
	protected abstract String getUrl(int action, Map<String, Object> sendData);

	/**
	 * Returning null makes the request a GET; any other value is sent as a UTF-8 form body with
	 * POST.
	 */
	protected abstract String getBody(int action, Map<String, Object> sendData);

	protected abstract Object handleData(int action, Map<String, Object> sendData, Response response);

	public void send(int action, Map<String, Object> sendData, IHttpListener httpListener) {
		send(action, sendData, httpListener, null);
	}

	/**
	 * 在子线程请求getUrl的地址(getBody不为null时POST),在主线程把返回交给两个监听
	 */
	public void send(final int action, final Map<String, Object> sendData, final IHttpListener httpListener, final IHttpListener localhttpListener) {
		// One new thread per call; nothing limits how many requests run at once.
		new Thread() {
			@Override
			public void run() {
				final Response response = request(getUrl(action, sendData), getBody(action, sendData));
				// Runs on the worker thread, before either listener, and its return value is
				// ignored here.
				handleData(action, sendData, response);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The caller's listener runs first, then the local one; either may be
						// null.
						if (httpListener != null)
							httpListener.onResult(action, response);
						if (localhttpListener != null)
							localhttpListener.onResult(action, response);
					}
				});
			}
		}.start();
	}

	/**
	 * Never throws: a missing URL or an IOException, including a 15 s timeout, both give code 0
	 * with null data.
	 */
	private Response request(String url, String body) {
		if (url == null)
			return new Response(0, null);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			// Codes of 400 and above read the error stream, so a 404 still carries its body; that
			// stream can be null, which leaves data empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			if (in != null)
				in.close();
			// The body is decoded as UTF-8, whatever charset the server names.
			return new Response(code, data.toString("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
			return new Response(0, null);
		}
	}
}
