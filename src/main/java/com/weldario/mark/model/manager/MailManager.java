package com.weldario.mark.model.manager;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.model.entity.DbDataInfo;

import java.io.File;

/**
 * Where entries are kept as mail files.
 */
public class MailManager {

	/**
	 * "<dataId>.eml" in the user's note folder.
	 */
	public static String getMailPath(String userid, DbDataInfo dbData) {
		return FileAccessor.getInstance(userid).categoryNotePath + File.separator + dbData.dataId + ".eml";
	}
}
