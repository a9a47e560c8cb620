/*
 * Holds one template's descriptive strings and converts them to and from a JSONObject.
 * buildJSONObject and parseJSONObject use the same thirteen keys, so parsing a built object
 * restores those fields. Several keys differ from the field names: template_name holds
 * templateName, down_url holds templateUrl and size holds templateSize. buildJSONString wraps
 * buildJSONObject to give the text form.
 */
package com.weldario.mark.common.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String fields default to empty strings, so a field that was never set or parsed is written as an
 * empty value rather than left out.
 */
public class TemplateInfo implements Serializable {
    public int id = 0;
    public String theme_id = "";
    public String template_id = "";
    public String templateName = "";
    public String templateUrl = "";
    public String templateSize = "";
    public String thumbnail_url = "";
    public String protocol_name = "";
    public String down_js = "";
    public String size = "";
    public String update = "";
    public String order = "";
    public String font = "";
    public String lock = "";
    public String type = "";
    public String type_name = "";

    /**
     * Writes each mapped field under its key. A JSONException from any put is printed, and the
     * object filled so far is still returned, so no exception leaves this body.
     */
    public JSONObject buildJSONObject() throws JSONException {
        JSONObject templateObj = new JSONObject();

        try {
            templateObj.put("theme_id", theme_id);
            templateObj.put("template_id",
                    template_id);
            templateObj.put(
                    "template_name", templateName);
            templateObj.put("down_url", templateUrl);
            templateObj.put("size", templateSize);
            templateObj.put("thumbnail_url",
                    thumbnail_url);
            templateObj.put("protocol_name",
                    protocol_name);
            templateObj.put("lock", lock);
            templateObj.put("type", type);
            templateObj.put("down_js", down_js);
            templateObj.put("order", order);
            templateObj.put("font", font);
            templateObj.put("update", update);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return templateObj;
    }

    /**
     * Copies only the keys present in dataJSON, and an absent key leaves its field at its current
     * value; for example, parsing {"lock":"1"} changes lock and nothing else. If a getString call
     * throws, the exception is printed and the keys after it are not read.
     */
    public void parseJSONObject(JSONObject dataJSON) throws JSONException {

        try {
            if (dataJSON.has("theme_id")) {
                theme_id = dataJSON.getString("theme_id");
            }
            if (dataJSON.has("template_id")) {
                template_id = dataJSON.getString("template_id");
            }
            if (dataJSON.has("template_name")) {
                templateName = dataJSON.getString("template_name");
            }
            if (dataJSON.has("down_url")) {
                templateUrl = dataJSON.getString("down_url");
            }
            if (dataJSON.has("size")) {
                templateSize = dataJSON.getString("size");
            }
            if (dataJSON.has("thumbnail_url")) {
                thumbnail_url = dataJSON.getString("thumbnail_url");
            }
            if (dataJSON.has("protocol_name")) {
                protocol_name = dataJSON.getString("protocol_name");
            }
            if (dataJSON.has("lock")) {
                lock = dataJSON.getString("lock");
            }
            if (dataJSON.has("type")) {
                type = dataJSON.getString("type");
            }
            if (dataJSON.has("down_js")) {
                down_js = dataJSON.getString("down_js");
            }
            if (dataJSON.has("order")) {
                order = dataJSON.getString("order");
            }
            if (dataJSON.has("font")) {
                font = dataJSON.getString("font");
            }
            if (dataJSON.has("update")) {
                update = dataJSON.getString("update");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the compact text of buildJSONObject, or an empty string if a JSONException reaches
     * here.
     */
    public String buildJSONString() {
        String jsonString = "";
        try {
            JSONObject jsonObject = buildJSONObject();
            jsonString = jsonObject.toString();
        } catch (JSONException e) {

        }

        return jsonString;
    }
}
