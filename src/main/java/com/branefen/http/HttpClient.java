/*
 * Wraps one OkHttpClient with 10-second connect, read and write timeouts behind a lazily made
 * singleton. The Context overloads turn HttpParams into a query string or form and wrap the
 * caller's HttpCallback so the answer from OkHttp's worker thread reaches the main thread. The
 * Callback overloads leave threading to the caller, and the String overload blocks the calling
 * thread.
 */
package com.branefen.http;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求
 */
public class HttpClient {
	// 超时时间（毫秒）
	public static final int NET_TIMEOUT = 10000;
	private static HttpClient client = null;
	private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
			.connectTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
			.readTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS)
			.writeTimeout(NET_TIMEOUT, TimeUnit.MILLISECONDS).build();

	/**
	 * Synchronized so concurrent first calls get the same instance.
	 */
	public static synchronized HttpClient defaultClient() {
		if (client == null) {
			client = new HttpClient();
		}
		return client;
	}

	/**
	 * GET with the params as the query string; the callback runs on the context's main thread.
	 */
	public void httpGet(Context context, String url, HttpParams params, final HttpCallback callback) {
		HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
		// HttpParams keeps insertion order, so fields appear in the URL in the order they were
		// put; addQueryParameter encodes keys and values.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.addQueryParameter(entry.getKey(), entry.getValue());
		}
		httpGet(builder.build().toString(), onMainThread(context, callback));
	}

	/**
	 * Form POST of the params, for fields that must stay out of the URL; the callback runs on the
	 * context's main thread.
	 */
	public void httpPost(Context context, String url, HttpParams params, HttpCallback callback) {
		httpPost(url, params, onMainThread(context, callback));
	}

	private static Callback onMainThread(Context context, final HttpCallback callback) {
		// The Handler is bound to the main looper when the request is made, so each later post
		// from the worker runs on the main thread.
		final Handler handler = new Handler(context.getMainLooper());
		return new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A network failure has no HTTP status, so -1 stands for it, with a null body.
				post(-1, null);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Any 2xx maps to 0 and other statuses keep their own code; the body is read here,
				// on the worker thread, in both cases.
				post(response.isSuccessful() ? 0 : response.code(), response.body().string());
			}

			private void post(final int code, final String body) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(code, body);
					}
				});
			}
		};
	}

	public void httpGet(String url, Callback callback) {
		okHttpClient.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}

	/**
	 * Form POST of the params.
	 */
	public void httpPost(String url, HttpParams params, Callback callback) {
		FormBody.Builder body = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			body.add(entry.getKey(), entry.getValue());
		}
		okHttpClient.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(callback);
	}

	/**
	 * Synchronous POST of a form-encoded body (null posts an empty one); answers the reply body.
	 */
	public String httpPost(String url, String body) throws IOException {
		// The body goes out as given, so it must already be form-encoded; null becomes an empty
		// body.
		RequestBody requestBody = RequestBody.create(MediaType.get("application/x-www-form-urlencoded"),
				body == null ? "" : body);
		Response response = okHttpClient.newCall(new Request.Builder().url(url).post(requestBody).build()).execute();
		try {
			return response.body().string();
		} finally {
			response.close();
		}
	}
}
