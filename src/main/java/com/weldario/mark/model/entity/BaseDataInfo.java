package com.weldario.mark.model.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common part of every stored record (note, notebook, profile). A record is kept as one
 * DbDataInfo row: these fields are its columns, and the record's own JSON (its buildJSONObject)
 * travels in the row's extMetaData under "subMetaData", keyed "metaData" plus the name of the
 * record's kind, as in "metaDataNoteBookInfo".
 */
public class BaseDataInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String dataId = "";
	public String dataCategory = "";
	public String dataContent = "";
	public long createTime;
	public long editTime;
	public int isDeleted;
	public String shareUrl = "";
	public ArrayList<String> fromFriendList = new ArrayList<String>();
	public ArrayList<String> toFriendList = new ArrayList<String>();

	public void init(){
		dataId = "";
		dataCategory = "";
		dataContent = "";
		createTime = 0;
		editTime = 0;
		isDeleted = 0;
		shareUrl = "";
		fromFriendList = new ArrayList<String>();
		toFriendList = new ArrayList<String>();
	}

	/**
	 * Reads the row's columns, the sender and recipient lists and the record's own JSON. A
	 * ProfileInfo reads its JSON itself. An unreadable extMetaData leaves those parts as they were.
	 */
	public void init(DbDataInfo dbDataInfo){
		dataId = dbDataInfo.dataId;
		dataCategory = dbDataInfo.dataCategory;
		dataContent = dbDataInfo.dataContent;
		createTime = dbDataInfo.createTime;
		editTime = dbDataInfo.editTime;
		isDeleted = dbDataInfo.isDeleted;
		if (this instanceof NoteDataInfo) {
			((NoteDataInfo) this).notebookId = dbDataInfo.notebookId;
		}
		JSONObject metaJsonObject = dbDataInfo.parseExtMetaData();
		if (metaJsonObject == null) {
			return;
		}
		try {
			readList(metaJsonObject.optJSONArray("fromFriendList"), fromFriendList);
			readList(metaJsonObject.optJSONArray("toFriendList"), toFriendList);
			JSONObject subJsonObject = metaJsonObject.optJSONObject("subMetaData");
			if (subJsonObject != null && subJsonObject.has(metaDataKey()) && !(this instanceof ProfileInfo)) {
				parseJSONObject(subJsonObject.getJSONObject(metaDataKey()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes this record into the row. Other top-level keys already in extMetaData are kept;
	 * "fromFriendList", "toFriendList" and "subMetaData" are replaced. The title is the first line
	 * of the content.
	 */
	public void initDbDataInfo(DbDataInfo dbDataInfo){
		dbDataInfo.dataId = dataId;
		dbDataInfo.dataCategory = dataCategory;
		dbDataInfo.dataContent = dataContent;
		dbDataInfo.dataTitle = dataContent == null ? "" : dataContent.trim().split("\n", 2)[0];
		dbDataInfo.createTime = createTime;
		dbDataInfo.editTime = editTime;
		dbDataInfo.isDeleted = isDeleted;
		if (this instanceof NoteDataInfo) {
			dbDataInfo.notebookId = ((NoteDataInfo) this).notebookId;
		}
		try {
			JSONObject metaJsonObject = dbDataInfo.parseExtMetaData();
			if (metaJsonObject == null) {
				metaJsonObject = new JSONObject();
			}
			metaJsonObject.put("fromFriendList", new JSONArray(fromFriendList));
			metaJsonObject.put("toFriendList", new JSONArray(toFriendList));
			JSONObject subJsonObject = new JSONObject();
			subJsonObject.put(metaDataKey(), buildJSONObject());
			metaJsonObject.put("subMetaData", subJsonObject);
			dbDataInfo.extMetaData = metaJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The record's own fields as JSON; each kind of record that has any overrides it.
	 */
	public JSONObject buildJSONObject() throws JSONException {
		return new JSONObject();
	}

	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
	}

	/**
	 * Two records of the same kind with the same id are the same record.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && String.valueOf(dataId).equals(((BaseDataInfo) o).dataId);
	}

	@Override
	public int hashCode() {
		return String.valueOf(dataId).hashCode();
	}

	/**
	 * "metaData" plus the kind's name; a JsonDataInfo is kept as the NoteDataInfo it extends.
	 */
	private String metaDataKey() {
		Class<?> kind = getClass();
		while (kind != BaseDataInfo.class && kind.getSuperclass() != BaseDataInfo.class) {
			kind = kind.getSuperclass();
		}
		return "metaData" + kind.getSimpleName();
	}

	private static void readList(JSONArray jsonArray, ArrayList<String> list) throws JSONException {
		if (jsonArray == null) {
			return;
		}
		list.clear();
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(jsonArray.getString(i));
		}
	}
}
