package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;

import java.util.ArrayList;

/**
 * A user's upload queue (the sync table): entries changed here and not yet sent to the server.
 */
public class SyncManager {
	private final UserInfo userInfo;

	public SyncManager(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * A manager holds nothing but its user, so each call gives a new one.
	 */
	public static SyncManager getInstance(UserInfo userInfo) {
		return new SyncManager(userInfo);
	}

	private SyncDAO syncDAO() {
		return DBManager.getSyncDAO(CommUtils.getContext(), userInfo.userid);
	}

	/**
	 * Queues the entry; an entry already waiting stays queued once.
	 */
	public void syncRecordNew(DbDataInfo dbData) {
		SyncInfo info = new SyncInfo();
		info.dataId = dbData.dataId;
		ArrayList<SyncInfo> list = new ArrayList<>();
		list.add(info);
		syncDAO().addBatchData(list);
	}

	public int getSyncDataCount() {
		return syncDAO().getCount();
	}
}
