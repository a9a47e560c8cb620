package com.weldario.mark.common.file;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;

import java.io.File;

/**
 * Folders shared by all users, under the app's "weldario" folder: "cache" for downloaded images
 * and "datacache" for the cached note bodies (CacheManager).
 */
public class GlobalFileAccessor {
	public File cacheDir;
	public File dataCacheDir;

	private GlobalFileAccessor() {
		cacheDir = new File(rootPath(), "cache");
		dataCacheDir = new File(rootPath(), "datacache");
		cacheDir.mkdirs();
		dataCacheDir.mkdirs();
	}

	public static GlobalFileAccessor getInstance() {
		return new GlobalFileAccessor();
	}

	/**
	 * The "weldario" folder on external storage when it is mounted, else in the app's files; the
	 * same place UserManager looks for an older version's per-user folders.
	 */
	static String rootPath() {
		String base = FileUtils.isExistExternalStore() ? FileUtils.getExternalStorePath()
				: FileUtils.getAppContextPath(CommUtils.getContext());
		return base + File.separator + "weldario";
	}
}
