/*
 * Holds a user's profile text fields and three ordered string lists, and moves them between
 * org.json objects, Gson strings and a DbDataInfo row. init(DbDataInfo) reads the object stored at
 * subMetaData.metaDataProfileInfo in the row's extMetaData. initDbDataInfo writes that same path
 * back under category "1000". The lists are created in init(), which the constructor calls, and
 * parseJSONObject appends to them rather than replacing them.
 */
package com.weldario.mark.model.entity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInfo extends BaseDataInfo {

	private static final long serialVersionUID = 3967821348208440244L;
	public String userid = "";
	public String userName = "";
	public String nickName = "";
	public String intro = "";
	public String email = "";
	public String phoneNumber = "";
	public String gender = "";
	public String star = "";
	public String profession = "";
	public String templateId = "";
	public String headImg = "";
	public String extData = "";

	public ArrayList<String> notebookOrder;
	public ArrayList<String> favoritebookOrder;
	public ArrayList<String> noteShortcut;

	/**
	 * Filled only by parseJSONArrayToNoteBooks; no JSON or Gson method here writes it out in a way
	 * another method reads back.
	 */
	private ArrayList<NoteBookInfo> extNoteBookInfos;

	public ProfileInfo(){
		init();
	}
	
	@Override
	public void init(){
		super.init();
		notebookOrder = new ArrayList<String>();
		favoritebookOrder = new ArrayList<String>();
		noteShortcut = new ArrayList<String>();
		extNoteBookInfos = new ArrayList<NoteBookInfo>();
	}

	@Override
	public void init(DbDataInfo dbDataInfo) {
		super.init(dbDataInfo);
		if( dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.equals("") ){
			// check metaData
			try{
				JSONObject metaDataJSON = dbDataInfo.parseExtMetaData();
				// parseExtMetaData may return null, so the check prevents a NullPointerException
				// when reading subMetaData.
				if(null != metaDataJSON && metaDataJSON.has("subMetaData")){
					JSONObject subMetaDataJSON = metaDataJSON.getJSONObject("subMetaData");
					if(subMetaDataJSON.has("metaDataProfileInfo")){
						parseJSONObject( subMetaDataJSON.getJSONObject("metaDataProfileInfo") );
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void initDbDataInfo(DbDataInfo dbDataInfo){
		super.initDbDataInfo(dbDataInfo);
		// profile info category
		dbDataInfo.dataCategory = "1000";

		try {
			JSONObject metaJsonObject = null;
			// A null or empty extMetaData starts a fresh object. Invalid JSON throws, and the
			// empty catch then leaves extMetaData unchanged.
			if( dbDataInfo.extMetaData != null && !dbDataInfo.extMetaData.isEmpty() ){
				metaJsonObject = new JSONObject(dbDataInfo.extMetaData);
			}
			else{
				metaJsonObject = new JSONObject();
			}

			JSONObject subJsonObject = new JSONObject();
			subJsonObject.put("metaDataProfileInfo", buildJSONObject());
			// Overwrites any existing subMetaData object as a whole.
			metaJsonObject.put("subMetaData", subJsonObject);

			dbDataInfo.extMetaData = metaJsonObject.toString();

		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other methods here, this one lets a JSONException escape. Each list is written
	 * only when it is non-empty, so an empty list produces no key, and extData is never written.
	 */
	public JSONObject buildJSONObject() throws JSONException{
		JSONObject jsonObject = new JSONObject();
        jsonObject.put("userid", userid);
		jsonObject.put("userName", userName);
		jsonObject.put("nickName", nickName);
		jsonObject.put("intro",intro );
		jsonObject.put("email",email );
		jsonObject.put("phoneNumber",phoneNumber );
		jsonObject.put("gender",gender );
		jsonObject.put("star",star );
		jsonObject.put("profession",profession );
		jsonObject.put("templateId",templateId );
		jsonObject.put("headImg", headImg);
        if ( !notebookOrder.isEmpty() ) {
            JSONArray jsonArray = new JSONArray();
            for ( String str : notebookOrder){
                jsonArray.put(str);
            }
            jsonObject.put("notebookOrder",jsonArray );
        }
        if ( !favoritebookOrder.isEmpty() ) {
            JSONArray jsonArray = new JSONArray();
            for ( String str : favoritebookOrder){
                jsonArray.put(str);
            }
            jsonObject.put("favoritebookOrder",jsonArray );
        }
        if ( !noteShortcut.isEmpty() ) {
            JSONArray jsonArray = new JSONArray();
            for ( String str : noteShortcut){
                jsonArray.put(str);
            }
            jsonObject.put("noteShortcut",jsonArray );
        }
        return jsonObject;
	}

	/**
	 * A key missing from dataJSON leaves its field unchanged. A malformed value stops parsing at
	 * that key, and the error is printed, not rethrown.
	 */
	public void parseJSONObject( JSONObject dataJSON) throws JSONException {
		try {
			if( dataJSON.has("userid") ){
                userid = dataJSON.getString("userid");
            }
			if( dataJSON.has("userName") ){
				userName = dataJSON.getString("userName");
			}
			if( dataJSON.has("nickName") ){
				nickName = dataJSON.getString("nickName");
			}

			if( dataJSON.has("intro") ){
				intro = dataJSON.getString("intro");
			}
			if( dataJSON.has("email") ){
				email = dataJSON.getString("email");
			}
			if( dataJSON.has("phoneNumber") ){
				phoneNumber = dataJSON.getString("phoneNumber");
			}
			if( dataJSON.has("gender") ){
				gender = dataJSON.getString("gender");
			}
			if( dataJSON.has("star") ){
				star = dataJSON.getString("star");
			}
			if( dataJSON.has("profession") ){
				profession = dataJSON.getString("profession");
			}
			if( dataJSON.has("headImg") ){
				headImg = dataJSON.getString("headImg");
			}
			if( dataJSON.has("templateId") ){
				templateId = dataJSON.getString("templateId");
			}

            if( dataJSON.has("notebookOrder") ){
                // The value is read as text and reparsed as a JSON array. Its entries are
                // appended, so parsing twice into the same instance repeats them.
                String noteOrder = dataJSON.getString("notebookOrder");
                JSONArray jsonArray = new JSONArray(noteOrder);
                for ( int i = 0;i < jsonArray.length();i++ ){
                    notebookOrder.add(jsonArray.getString(i));
                }
            }

            if( dataJSON.has("favoritebookOrder") ){
                String favOrder = dataJSON.getString("favoritebookOrder");
                JSONArray jsonArray = new JSONArray(favOrder);
                for ( int i = 0;i < jsonArray.length();i++ ){
                    favoritebookOrder.add(jsonArray.getString(i));
                }
            }

            if( dataJSON.has("noteShortcut") ){
                String shortcut = dataJSON.getString("noteShortcut");
                JSONArray jsonArray = new JSONArray(shortcut);
                for ( int i = 0;i < jsonArray.length();i++ ){
                    noteShortcut.add(jsonArray.getString(i));
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String buildJSONString(){
		Gson gson = new Gson();
		return gson.toJson(this);
	}

	/**
	 * Returns null when the string is not valid JSON for this class.
	 */
	public static ProfileInfo getInstanceFromJsonString(String jsonString){
		Gson gson = new Gson();
		ProfileInfo profileInfo = null;
		try{
			profileInfo = gson.fromJson(jsonString, ProfileInfo.class);
		}catch(JsonSyntaxException ex){
		}
		return profileInfo;
	}

	private void parseJSONArrayToNoteBooks(JSONArray jsonArray) throws JSONException {
		NoteBookInfo noteBookInfo = new NoteBookInfo();

		for( int i = 0 ; i < jsonArray.length() ; i++ ){
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			noteBookInfo.parseJSONObject(jsonObject);
			extNoteBookInfos.add(noteBookInfo);
		}
	}

}
