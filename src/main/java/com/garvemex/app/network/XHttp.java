/*
 * Base task for server calls. The constructor keeps only the path of the given URL and joins it to
 * the server_url setting. doInBackground form-posts params there and hands a non-null reply to
 * onResult on the worker thread. It then returns that text, or null, to onPostExecute on the main
 * thread.
 */
package com.garvemex.app.network;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.garvemex.app.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：把参数以表单POST到票务服务器，结果在后台交给onResult，再回到界面线程的onPostExecute
 */
public abstract class XHttp extends AsyncTask<Void, Void, String> {
	protected Context context;
	/** 子类保存解析结果 */
	protected String result;
	private final String url;
	private final Map<String, Object> params;

	/**
	 * Only the raw path is kept, with runs of slashes collapsed, so /a//b becomes /a/b; the host
	 * and query string of url are dropped.
	 */
	public XHttp(String url, Context context, Application application, Map<String, Object> params) {
		this.context = context;
		this.params = params;
		// 请求发往设置server_url所指的服务器，路径与代码中的地址相同
		this.url = context.getString(R.string.server_url)
				+ URI.create(url).getRawPath().replaceAll("/{2,}", "/");
	}

	/** 收到服务器返回内容时在后台线程调用 */
	public abstract void onResult(String result);

	@Override
	protected String doInBackground(Void... voids) {
		String body = null;
		try {
			body = post(url, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An IOException or a non-200 status leaves body null, so onResult is skipped.
		if (body != null) {
			onResult(body);
		}
		return body;
	}

	/** 以UTF-8表单POST参数（值为null的不发），返回应答内容；应答不是200时返回null */
	public static String post(String url, Map<String, ?> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet()) {
			// Example: {name=A B, x=null} becomes name=A+B, since URLEncoder turns spaces into
			// plus signs; pair order follows the map's iteration order.
			if (entry.getValue() == null) {
				continue;
			}
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Waits up to 10 s to connect and 15 s on each read.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(15000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return null;
		}
		InputStream in = conn.getInputStream();
		// Bytes are gathered and decoded only once at the end, so a UTF-8 character split across
		// 4096-byte reads stays intact.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			body.write(buffer, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
