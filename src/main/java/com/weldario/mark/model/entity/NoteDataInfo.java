/*
 * Holds a note's attachments, reminder, template, font, type, location and raw meta text, and
 * converts them to and from an org.json object. buildJSONObject writes the optional keys only when
 * they have content. parseJSONObject reads whichever keys are present into the existing instance.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.location.LocationInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteDataInfo extends BaseDataInfo {

	/**
	 * filelist
	 */
	public ArrayList<FileInfo> filelist;
	public RemindInfo remindInfo;
	public String templateName;
	public String fontName;
	public String ntype;
	public String notebookId;
	public LocationInfo locationInfo;
	public String metaInfo;

	public NoteDataInfo() {
		remindInfo = new RemindInfo();
		templateName = "";
		fontName = "";
		ntype = "";
		notebookId = "";
		metaInfo = "";
		filelist = new ArrayList<FileInfo>();
		locationInfo = new LocationInfo();
	}

	public JSONObject buildJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		JSONArray jarray = new JSONArray();
		// Files are written in list order, and the fileList key is left out when the list is
		// empty.
		for (FileInfo finfo : filelist) {
			jarray.put(finfo.buildJSONObject());
		}
		if (jarray.length() > 0) {
			jsonObject.put("fileList", jarray);
		}

		if (!templateName.isEmpty()) {
			jsonObject.put("templateName", templateName);
		}

		if (!fontName.equals("")) {
			jsonObject.put("fontName", fontName);
		}

		// A remindTime of 0 counts as no reminder, so the key is left out.
		if (remindInfo.remindTime != 0) {
			jsonObject.put("remindInfo", remindInfo.buildJSONObject());
		}
		
		jsonObject.put("ntype", ntype);
		jsonObject.put("locationInfo", locationInfo.buildJSONObject());

		// metaInfo is reparsed into an object. When it is empty or invalid the value is null, and
		// org.json's put then leaves the key out.
		jsonObject.put("metaInfo", buildNoteDataMetaInfo());

		return jsonObject;
	}
	
	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		try {
			// Parsed files are appended to filelist, so parsing twice into the same instance
			// repeats them.
			if (dataJSON.has("fileList")) {
				JSONArray jarray = dataJSON.getJSONArray("fileList");
				for (int i = 0; i < jarray.length(); ++i) {
					JSONObject jsonObject = jarray.getJSONObject(i);
					FileInfo finfo = new FileInfo();
					finfo.parseJSONObject(jsonObject);
					filelist.add(finfo);
				}
			}
			if (dataJSON.has("templateName")) {
				templateName = dataJSON.getString("templateName");
			}

			if (dataJSON.has("fontName")) {
				fontName = dataJSON.getString("fontName");
			}

			if (dataJSON.has("remindInfo")) {
				// An empty-string remindInfo value is skipped; any other value that is not an
				// object makes getJSONObject throw.
				if (!dataJSON.get("remindInfo").toString().equals(""))
					remindInfo.parseJSONObject(dataJSON
							.getJSONObject("remindInfo"));
			}

			if (dataJSON.has("locationInfo")) {
				locationInfo.parseJSONObject(dataJSON
						.getJSONObject("locationInfo"));
			}
			
			if (dataJSON.has("ntype")) {
				ntype = dataJSON.getString("ntype");
			}

			if (dataJSON.has("metaInfo")) {
				metaInfo = dataJSON.getString("metaInfo");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when metaInfo is empty or is not valid JSON, printing the error in the second
	 * case.
	 */
	protected JSONObject buildNoteDataMetaInfo() {
		try {
			if (!metaInfo.equals("")) {
				return new JSONObject(metaInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
