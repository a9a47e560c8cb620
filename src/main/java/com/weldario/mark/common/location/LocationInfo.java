package com.weldario.mark.common.location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where a note was written. Nothing in the app sets a place, so it keeps the object it was parsed
 * from and writes it back unchanged ("{}" for a new note).
 */
public class LocationInfo implements Serializable {

	private String location = "{}";

	public JSONObject buildJSONObject() throws JSONException {
		return new JSONObject(location);
	}

	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		location = dataJSON.toString();
	}
}
