package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push messages the app holds: the preference "pushMessages", a JSON array of messages like
 * {"type":"2","read":false}; type "1" asks for a star rating, "2" is a notice. No push service
 * is named in the code: the one YinjiApplication.bindPush would bind to would add each message
 * it delivers there.
 */
public class PushManager {

	/**
	 * Counts on a worker the messages not read, by type, and passes them as a
	 * HashMap<String,String> of type to count (a type with none is absent).
	 */
	public static void asyncGetAllUnreadCount(final ICallBack callBack) {
		AsyncTaskUtils.execute(new Runnable() {
			@Override
			public void run() {
				HashMap<String, String> counts = new HashMap<>();
				try {
					JSONArray messages = new JSONArray(CommUtils.getPreference("pushMessages", "[]"));
					for (int i = 0; i < messages.length(); i++) {
						JSONObject message = messages.getJSONObject(i);
						if (!message.optBoolean("read")) {
							String type = message.optString("type");
							int count = counts.containsKey(type) ? Integer.parseInt(counts.get(type)) : 0;
							counts.put(type, String.valueOf(count + 1));
						}
					}
				} catch (JSONException e) {
					callBack.onFailed();
					return;
				}
				callBack.onSuccess(counts);
			}
		});
	}
}
