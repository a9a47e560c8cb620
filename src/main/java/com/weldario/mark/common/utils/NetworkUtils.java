package com.weldario.mark.common.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signing for the API server.
 */
public class NetworkUtils {

	/**
	 * Puts "sign" into params and returns it: the md5 of the entries with a value (all but "sign"),
	 * sorted by key and written "key=value" joined with "&".
	 */
	public static String generateSignatureNew(HashMap<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
			if (entry.getValue() == null || entry.getKey().equals("sign")) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		String sign = CommUtils.md5(sb.toString());
		params.put("sign", sign);
		return sign;
	}
}
