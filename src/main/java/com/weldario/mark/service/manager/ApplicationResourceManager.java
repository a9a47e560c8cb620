package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;

/**
 * Resources the app ships in its assets that the pages read from the app's files.
 */
public class ApplicationResourceManager {

	private static final ApplicationResourceManager instance = new ApplicationResourceManager();

	public static ApplicationResourceManager getInstance() {
		return instance;
	}

	/**
	 * Copies the default home background from the assets into the backgrounds folder, where
	 * UserManager.getBackground looks for it; once there, it is left as it is.
	 */
	public void loadDefaultResource() {
		File file = new File(ResourceManager.INDEX_BACKGROUND_PATH, "background_default.jpg");
		if (file.exists()) {
			return;
		}
		FileUtils.copyAsset("background/background_default.jpg", file);
	}
}
