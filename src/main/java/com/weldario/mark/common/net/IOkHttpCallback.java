package com.weldario.mark.common.net;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Result of an OkHttpUtils.post: onSuccess gets the body text of a 2xx reply, onError any other
 * reply, onFailure a transport failure. The last two do nothing unless overridden.
 */
public interface IOkHttpCallback {
	void onSuccess(Response response, Object result);

	default void onFailure(Request request, Exception e) {
	}

	default void onError(Response response, int code, Exception e) {
	}
}
