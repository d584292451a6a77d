// Stand-in for xUtils 2's HttpUtils: sends the request on a background thread (POST as a form body,
// GET as a query) and answers on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing. Where xUtils accepts null params, here null params fail inside the thread
	 * and reach onFailure.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		Log.i("HttpUtils", method + " " + url);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
						if (form.length() > 0) {
							form.append('&');
						}
						form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(e.getValue(), "UTF-8"));
					}
					boolean post = method == HttpRequest.HttpMethod.POST;
					HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + form)
							.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod(method.name());
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = conn.getOutputStream();
						out.write(form.toString().getBytes("UTF-8"));
						out.close();
					}
					final int code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; in != null && (n = in.read(buf)) > 0;) {
						body.write(buf, 0, n);
					}
					final String text = body.toString("UTF-8");
					conn.disconnect();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (code < 400) {
								callBack.onSuccess(new ResponseInfo<String>(text));
							} else {
								callBack.onFailure(new HttpException("HTTP " + code + ": " + text), text);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(new HttpException(e.toString()), e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
