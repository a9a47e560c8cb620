package com.weldario.mark.model.worker;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.utils.CommUtils;

/**
 * Tells the app's background workers what to do, by broadcasts within the app. Each carries the
 * user's id as EXTRA_USERID; the data ones the entry's id as EXTRA_DATAID.
 */
public class BaseWorker {
	/** Upload this entry now. */
	public static final String ACTION_MANUAL_SYNC_DATA = "com.weldario.mark.action.MANUAL_SYNC_DATA";
	/** Build this entry's mail file now. */
	public static final String ACTION_BUILD_DATA = "com.weldario.mark.action.BUILD_DATA";
	/** Build this entry's mail file later. */
	public static final String ACTION_DELAY_BUILD_DATA = "com.weldario.mark.action.DELAY_BUILD_DATA";
	/** The current user changes from EXTRA_USERID to EXTRA_TO_USER. */
	public static final String ACTION_SWAP_USER = "com.weldario.mark.action.SWAP_USER";

	public static final String EXTRA_USERID = "userid";
	public static final String EXTRA_DATAID = "dataId";
	public static final String EXTRA_TO_USER = "toUser";
	public static final String EXTRA_NEW_REG = "isToUserNewReg";

	public static void broadcastManualSyncData(String userid, String dataId) {
		send(intent(ACTION_MANUAL_SYNC_DATA, userid).putExtra(EXTRA_DATAID, dataId));
	}

	public static void broadcastBuildData(String userid, String dataId) {
		send(intent(ACTION_BUILD_DATA, userid).putExtra(EXTRA_DATAID, dataId));
	}

	public static void broadcastDelayBuildData(String userid, String dataId) {
		send(intent(ACTION_DELAY_BUILD_DATA, userid).putExtra(EXTRA_DATAID, dataId));
	}

	public static void broadcastSwapUser(String fromId, SwapUserInfo swap) {
		send(intent(ACTION_SWAP_USER, fromId).putExtra(EXTRA_TO_USER, swap.toUser)
				.putExtra(EXTRA_NEW_REG, swap.isToUserNewReg));
	}

	private static Intent intent(String action, String userid) {
		return new Intent(action).putExtra(EXTRA_USERID, userid);
	}

	private static void send(Intent intent) {
		Context context = CommUtils.getContext();
		context.sendBroadcast(intent.setPackage(context.getPackageName()));
	}
}
