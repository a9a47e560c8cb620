package com.weldario.mark.common.file;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file attached to a record: the folder it is in and its name.
 */
public class FileInfo implements Serializable {

	public String filename = "";
	public String filepath = "";

	public FileInfo() {
	}

	public FileInfo(FileInfo fileInfo) {
		filename = fileInfo.filename;
		filepath = fileInfo.filepath;
	}

	public JSONObject buildJSONObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("filename", filename);
		jsonObject.put("filepath", filepath);
		return jsonObject;
	}

	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		if (dataJSON.has("filename")) {
			filename = dataJSON.getString("filename");
		}
		if (dataJSON.has("filepath")) {
			filepath = dataJSON.getString("filepath");
		}
	}

	public File getFile() {
		return new File(filepath, filename);
	}

	/**
	 * The extension after the last dot, without it: "a.jpg" gives "jpg", a name without a dot "".
	 */
	public static String getFileType(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public String getPathFilename() {
		return getFile().getPath();
	}

	public boolean isExist() {
		return getFile().isFile();
	}

	/**
	 * Splits a full path into filepath and filename.
	 */
	public void setFile(String path) {
		File file = new File(path);
		filename = file.getName();
		filepath = file.getParent() == null ? "" : file.getParent();
	}
}
