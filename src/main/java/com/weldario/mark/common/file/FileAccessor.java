package com.weldario.mark.common.file;

import java.io.File;

/**
 * One user's folders: userPath is "weldario/<user>", with "note" (the notes' .eml files) and
 * "background" (where older versions kept the home background) in it. The user is whatever key
 * the caller stores by: the userid, or an older version's login name.
 */
public class FileAccessor {
	public String userPath;
	public String categoryNotePath;
	public String indexBackgroundPath;

	private FileAccessor(String user) {
		userPath = GlobalFileAccessor.rootPath() + File.separator + user;
		categoryNotePath = userPath + File.separator + "note";
		indexBackgroundPath = userPath + File.separator + "background";
	}

	public static FileAccessor getInstance(String user) {
		return new FileAccessor(user);
	}
}
