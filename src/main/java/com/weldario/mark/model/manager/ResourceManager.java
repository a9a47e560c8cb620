package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;

import java.io.File;

/**
 * App resources: the folder of home page backgrounds and the friend being viewed.
 */
public class ResourceManager {
	/** The folder of home page backgrounds, shared by all users ("background" in the app files). */
	public static final String INDEX_BACKGROUND_PATH = new File(CommUtils.getContext().getFilesDir(), "background").getPath();

	private static final ResourceManager instance = new ResourceManager();

	/** The friend whose entries are shown instead of the user's; userName is empty when none. */
	public ProfileInfo _friendInfo = new ProfileInfo();

	public static ResourceManager getInstance() {
		return instance;
	}
}
