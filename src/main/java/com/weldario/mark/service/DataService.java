package com.weldario.mark.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.weldario.mark.model.manager.DBManager;

/**
 * The data service the home page binds: it pulls the user's changes from the API server and
 * syncs the local ones to it. It tells how a pull goes by the broadcast ACTION_PULL_DATA and how
 * a sync went by ACTION_SYNC_DATA, each with EXTRA_STATE; DoPullDataReceiver and
 * DoSyncDataReceiver pass them on to the home page.
 */
public class DataService extends Service {
    public static final String ACTION_PULL_DATA = "com.weldario.mark.action.PULL_DATA";
    public static final String ACTION_SYNC_DATA = "com.weldario.mark.action.SYNC_DATA";
    public static final String EXTRA_STATE = "state";
    /** Pull states: started, changes applied (lists may reload), done, failed. */
    public static final String PULL_START = "start";
    public static final String PULL_NOTIFY = "notify";
    public static final String PULL_FINISHED = "finished";
    public static final String PULL_FAILED = "failed";
    /** Sync states. */
    public static final String SYNC_OK = "ok";
    public static final String SYNC_FAILED = "failed";

    private final DataBinder binder = new DataBinder();
    private String userid;
    private String password;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class DataBinder extends Binder {

        /**
         * Remembers the user the service works for.
         */
        public void userLogin(String userid, String password) {
            DataService.this.userid = userid;
            DataService.this.password = password;
        }

        /**
         * The number of changes waiting in the user's pull queue.
         */
        public int checkPullDataNum(String userid) {
            return DBManager.getPullDAO(DataService.this, userid).findDataByAll().size();
        }

        // Pull and sync with the API server (NetManager) are not written yet.
        public void doAutoPullAndSyncData(String userid) {
        }

        public void doPullAndSyncData(String userid) {
        }

        /**
         * The service starts no location updates, so there is nothing to stop.
         */
        public void stopLocation() {
        }
    }
}
