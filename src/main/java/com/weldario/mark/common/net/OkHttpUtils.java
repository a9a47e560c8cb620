package com.weldario.mark.common.net;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts forms (application/x-www-form-urlencoded, UTF-8) with one shared client. Entries with a
 * null value are left out of the form.
 */
public class OkHttpUtils {
	private static final OkHttpUtils instance = new OkHttpUtils();
	private final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout(10, TimeUnit.SECONDS)
			.readTimeout(20, TimeUnit.SECONDS)
			.build();

	public static OkHttpUtils getInstance() {
		return instance;
	}

	private Request buildPost(String url, HashMap<String, String> params) {
		FormBody.Builder form = new FormBody.Builder(StandardCharsets.UTF_8);
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				form.add(entry.getKey(), entry.getValue());
			}
		}
		return new Request.Builder().url(url).post(form.build()).build();
	}

	/**
	 * Posts on OkHttp's own threads and reports there.
	 */
	public void post(String url, HashMap<String, String> params, final IOkHttpCallback callback) {
		client.newCall(buildPost(url, params)).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(call.request(), e);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try (Response r = response) {
					if (r.isSuccessful()) {
						callback.onSuccess(r, r.body().string());
					} else {
						callback.onError(r, r.code(), new IOException("HTTP " + r.code()));
					}
				}
			}
		});
	}

	/**
	 * Posts and waits: the body text of a 2xx reply, null for any other reply.
	 */
	public String _postAsString(String url, HashMap<String, String> params) throws IOException {
		try (Response response = client.newCall(buildPost(url, params)).execute()) {
			return response.isSuccessful() ? response.body().string() : null;
		}
	}
}
