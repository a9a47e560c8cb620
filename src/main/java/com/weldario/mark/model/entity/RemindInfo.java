/*
 * Holds a reminder time and writes it to, or reads it from, a JSON object under the key
 * "remindTime".
 */
package com.weldario.mark.model.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note's reminder. remindTime 0 means none.
 */
public class RemindInfo implements Serializable {

	public long remindTime;

	public RemindInfo() {
		remindTime = 0;
	}

	public JSONObject buildJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("remindTime", remindTime);
		return jsonObject;
	}

	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		// Without the key the field is left as it was, so a new instance keeps 0, meaning no
		// reminder.
		if (dataJSON.has("remindTime")) {
			remindTime = dataJSON.getLong("remindTime");
		}
	}
}
