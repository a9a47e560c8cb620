package com.weldario.mark.service.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.manager.ResourceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
		file.getParentFile().mkdirs();
		try (InputStream in = CommUtils.getContext().getAssets().open("background/background_default.jpg");
			 OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		}
	}
}
