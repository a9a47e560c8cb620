package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.DataTagDAO;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteDataInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user's tags. An entry's tags are the "tags" array of its metaInfo, as in
 * {"tags":["travel","family"]}.
 */
public class TagManager {

	/**
	 * Links the entry to its tags, replacing its earlier links, and adds new names to the tag
	 * list.
	 */
	public static void addDataTag(DbDataInfo dbData) {
		NoteDataInfo note = new NoteDataInfo();
		note.init(dbData);
		ArrayList<String> tags = new ArrayList<>();
		ArrayList<DataTagInfo> links = new ArrayList<>();
		try {
			JSONArray array = new JSONObject(note.metaInfo).optJSONArray("tags");
			for (int i = 0; array != null && i < array.length(); i++) {
				DataTagInfo link = new DataTagInfo();
				link.dataId = dbData.dataId;
				link.tagName = array.getString(i);
				tags.add(link.tagName);
				links.add(link);
			}
		} catch (JSONException e) {
			// no metaInfo, so no tags
		}
		String user = DataManager.currentUserId();
		DBManager.getTagDAO(CommUtils.getContext(), user).addBatchData(tags);
		DataTagDAO dataTagDAO = DBManager.getDataTagDAO(CommUtils.getContext(), user);
		dataTagDAO.deleteDataTag(dbData.dataId);
		dataTagDAO.addBatchDataTag(links);
	}
}
