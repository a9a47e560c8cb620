package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.ProfileInfo;

/**
 * Users' profiles, each in its user's database.
 */
public class ProfileManager {

	/**
	 * The stored profile, or an empty one, with userid set.
	 */
	public static ProfileInfo getProfile(String userid) {
		ProfileInfo profile = DBManager.getNewUserDAO(CommUtils.getContext(), userid).getProfile();
		profile.userid = userid;
		return profile;
	}

	/**
	 * Stores the profile in the database of its userid.
	 */
	public static void editProfile(ProfileInfo profile) {
		DBManager.getNewUserDAO(CommUtils.getContext(), profile.userid).addProfile(profile);
	}
}
