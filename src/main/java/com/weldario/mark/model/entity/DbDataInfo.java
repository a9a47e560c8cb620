package com.weldario.mark.model.entity;

import org.json.JSONObject;

/**
 * One row of a user's data table. extMetaData is a JSON object kept as text.
 */
public class DbDataInfo {

	public String dataId = "";
	public String dataCategory = "";
	public String dataContent = "";
	public String dataTitle = "";
	public String notebookId = "";
	public long createTime;
	public long editTime;
	public int isDeleted;
	public String extMetaData = "";
	public String mailPath = "";

	/**
	 * Returns null when extMetaData is empty or not a JSON object.
	 */
	public JSONObject parseExtMetaData() {
		if (extMetaData == null || extMetaData.isEmpty()) {
			return null;
		}
		try {
			return new JSONObject(extMetaData);
		} catch (Exception e) {
			return null;
		}
	}
}
