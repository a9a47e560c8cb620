/*
 * Describes a downloadable theme, filled either from an org.json object with matching snake_case
 * keys or from a TemplateInfo, and written back out with Gson. Every field starts as an empty
 * string or zero, so any key missing from the input leaves that default in place.
 */
package com.weldario.mark.model.entity;

import com.weldario.mark.common.entity.TemplateInfo;
import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The theme info.<br>
 *
 */

public class ThemeInfo implements Serializable {

	private static final long serialVersionUID = 1744122222556446538L;

	/**
	 * 主题id
	 */
	public String theme_id;
	/**
	 * 主题名称
	 */
	public String theme_name;
	/**
	 * 主题描述
	 */
	public String theme_desc;
	/**
	 * 信纸协议名称
	 */
	public String letter_paper;
	/**
	 * 动态脚本
	 */
	public String down_js;
	/**
	 * 皮肤下载url地址
	 */
	public String down_url;
	/**
	 * 皮肤缩略图下载url
	 */
	public String thumbnail_url;

	/**
	 * 主题包大小
	 */
	public String size;

	/**
	 * 主题打包时间
	 */
	public String update;

	/**
	 * 顺序
	 */
	public int order;

	public ThemeInfo() {
		theme_id = "";
		theme_name = "";
		theme_desc = "";
		letter_paper = "";
		down_js = "";
		down_url = "";
		thumbnail_url = "";
		size = "";
		update = "";
		order = 0;
	}

	/**
	 * A wrong-typed value stops parsing at that key and the error is printed. Fields read before
	 * it keep their new values.
	 */
	public void parseJSONObject(JSONObject dataJSON) throws JSONException {
		try {
			if (dataJSON.has("theme_id")) {
				theme_id = dataJSON.getString("theme_id");
			}
			if (dataJSON.has("theme_name")) {
				theme_name = dataJSON.getString("theme_name");
			}
			if (dataJSON.has("theme_desc")) {
				theme_desc = dataJSON.getString("theme_desc");
			}
			if (dataJSON.has("letter_paper")) {
				letter_paper = dataJSON.getString("letter_paper");
			}
			if (dataJSON.has("down_js")) {
				down_js = dataJSON.getString("down_js");
			}
			if (dataJSON.has("down_url")) {
				down_url = dataJSON.getString("down_url");
			}
			if (dataJSON.has("thumbnail_url")) {
				thumbnail_url = dataJSON.getString("thumbnail_url");
			}
			if (dataJSON.has("size")) {
				size = dataJSON.getString("size");
			}

			if (dataJSON.has("update")) {
				update = dataJSON.getString("update");
			}
			if (dataJSON.has("order")) {
				// order is read as an int, unlike the other fields, which are strings.
				order = dataJSON.getInt("order");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String buildJSONString() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	/**
	 * Copies only five fields, with protocol_name going to letter_paper and templateUrl going to
	 * down_url. The name, description, size, update and order fields keep their current values.
	 */
	public void initFromTemplateInfo(TemplateInfo templateInfo){
		theme_id =  templateInfo.theme_id;
		letter_paper = templateInfo.protocol_name;
		down_url = templateInfo.templateUrl;
		down_js = templateInfo.down_js;
		thumbnail_url = templateInfo.thumbnail_url;
	}
}
