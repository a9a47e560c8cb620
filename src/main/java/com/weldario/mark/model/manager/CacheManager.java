package com.weldario.mark.model.manager;

import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DbDataInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A copy of each entry's body in the data cache folder ("<userid>/<dataId>" in it), from which a
 * row read without its body gets it back.
 */
public class CacheManager {

	/**
	 * Fills an empty body from the cached copy, when there is one.
	 */
	public static void recoveryDataInfo(DbDataInfo dbData) {
		File file = cacheFile(dbData);
		if ((dbData.dataContent == null || dbData.dataContent.isEmpty()) && file.isFile()) {
			dbData.dataContent = FileUtils.getFileContent(file.getPath());
		}
	}

	/**
	 * Writes the entry's body to its cache file; an empty body writes nothing.
	 */
	public static void extractDbDataInfoToCache(DbDataInfo dbData) {
		if (dbData.dataContent == null || dbData.dataContent.isEmpty()) {
			return;
		}
		File file = cacheFile(dbData);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(dbData.dataContent.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static File cacheFile(DbDataInfo dbData) {
		return new File(GlobalFileAccessor.getInstance().dataCacheDir,
				DataManager.currentUserId() + File.separator + dbData.dataId);
	}
}
