/*
 * Holds one notebook record and converts it between Gson JSON strings, hand-built org.json objects
 * and a DbDataInfo storage row. The JSON mapping carries the lock flag as a status of "lock"
 * rather than as a number. initDbDataInfo nests the hand-built object under
 * subMetaData.metaDataNoteBookInfo inside the row's extMetaData and keeps the other top-level keys
 * already there. The nested cover class maps a resource id and a FileInfo in the same way.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteBookInfo extends BaseDataInfo {

	private static final long serialVersionUID = 5470249195401135307L;
	public String bookId;
	public String bookname;
	public int isMain;
	public int isLocked;
	public String ntype;
	public String seckey;
	public String status;
	public MetaDataCoverInfo coverInfo;

	public NoteBookInfo(){
		bookId = "";
		bookname = "";
		isMain = 0;
		isLocked = 0;
		ntype = "";
		seckey = "";
		status = "";
		coverInfo = new MetaDataCoverInfo();
	}

	/**
	 * Returns null when the string is not valid JSON for this class, because the
	 * JsonSyntaxException is swallowed.
	 */
	public static NoteBookInfo parseJsonString(String jsonString){
		Gson gson = new Gson();
		NoteBookInfo bookInfo = null;
		try{
			bookInfo = gson.fromJson(jsonString, NoteBookInfo.class);
		}catch(JsonSyntaxException ex){
		}
		return bookInfo;
	}

	public String buildJSONString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	public JSONObject buildJSONObject() throws JSONException{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("dataId",dataId );
			// The bookId key is filled from dataId, not from the bookId field, so both keys carry
			// the same value.
			jsonObject.put("bookId", dataId );
			jsonObject.put("bookname", bookname);
			jsonObject.put("ntype", ntype);
			jsonObject.put("isMain", isMain);
			// Only isLocked == 1 becomes "lock"; any other value writes an empty status, and the
			// status field itself is never written.
			jsonObject.put("status", isLocked == 1? "lock" : "");
			jsonObject.put("coverInfo", coverInfo.buildJSONObject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * A key missing from dataJSON leaves its field unchanged. A wrong-typed value stops parsing at
	 * that key, fields set before it keep their new values, and the error is printed rather than
	 * rethrown.
	 */
	public void parseJSONObject( JSONObject dataJSON) throws JSONException {
		try {
			if( dataJSON.has("dataId") ){
				dataId = dataJSON.getString("dataId");
			}
			if( dataJSON.has("bookId") ){
				bookId = dataJSON.getString("bookId");
			}
			if( dataJSON.has("bookname") ){
				bookname = dataJSON.getString("bookname");
			}
			if( dataJSON.has("ntype") ){
				ntype = dataJSON.getString("ntype");
			}
			if( dataJSON.has("isMain") ){
				isMain = dataJSON.getInt("isMain");
			}
			if( dataJSON.has("status") ){
				status = dataJSON.getString("status");
				// isLocked is only ever set to 1 here and is never reset to 0, so an instance that
				// is already locked stays locked for any other status.
				if( status.equals("lock") ){
					isLocked = 1;
				}
			}
			if( dataJSON.has("coverInfo") ){
				// The cover is parsed into the existing coverInfo instance instead of a new one.
				coverInfo.parseJSONObject( dataJSON.getJSONObject("coverInfo") );
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for malformed JSON, in the same way as parseJsonString.
	 */
	public static MetaDataCoverInfo parseCoverInfoFromString(String jsonString){
		Gson gson = new Gson();
		MetaDataCoverInfo metaCoverInfo = null;
		try{
			metaCoverInfo = gson.fromJson(jsonString, MetaDataCoverInfo.class);
		}catch (JsonSyntaxException ex){
		}

		return metaCoverInfo;
	}

	/**
	 * Category "1010" and dataId are set before the metadata step, so they stay in place even if
	 * that step fails.
	 */
	@Override
	public void initDbDataInfo(DbDataInfo dbDataInfo){
		super.initDbDataInfo(dbDataInfo);
		// notebook info category
		dbDataInfo.dataCategory = "1010";
		dbDataInfo.dataId = bookId;

		try {
			JSONObject metaJsonObject = null;
			// A null or empty extMetaData starts a fresh object. Text that is not valid JSON
			// throws, and the catch below then leaves extMetaData unchanged.
			if( dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty() ){
				metaJsonObject = new JSONObject(dbDataInfo.extMetaData);
			}
			else{
				metaJsonObject = new JSONObject();
			}

			JSONObject subJsonObject = new JSONObject();
			subJsonObject.put("metaDataNoteBookInfo", buildJSONObject());
			// Replaces any subMetaData already present, together with every sub-key it held.
			metaJsonObject.put("subMetaData", subJsonObject);

			dbDataInfo.extMetaData = metaJsonObject.toString();

		} catch (Exception e) {
		}
	}

	/**
	 *
	 * MetaDataCoverInfo
	 * 封面的metadata 信息
	 */
	public static class MetaDataCoverInfo implements Serializable {
		public String resourceId;
		public FileInfo fileInfo;
		public MetaDataCoverInfo(){
			resourceId = "";
			fileInfo = new FileInfo();
		}

		public String buildJSONString(){
			Gson gson = new Gson();
			return gson.toJson(this);
		}

		public JSONObject buildJSONObject() throws JSONException{
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("resourceId", resourceId);
				// If the FileInfo conversion throws, the returned object still holds resourceId.
				jsonObject.put("fileInfo", fileInfo.buildJSONObject());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		public void parseJSONObject( JSONObject dataJSON) throws JSONException {
			try {
				if( dataJSON.has("resourceId") ){
					resourceId = dataJSON.getString("resourceId");
				}

				if( dataJSON.has("fileInfo") ){
					fileInfo.parseJSONObject(dataJSON.getJSONObject("fileInfo"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
