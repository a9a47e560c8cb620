package com.weldario.mark.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.PullDAO;
import com.weldario.mark.model.database.SyncDAO;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.DataManager;
import com.weldario.mark.model.manager.MailManager;
import com.weldario.mark.model.manager.NetManager;
import com.weldario.mark.model.manager.TagManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.model.worker.BaseWorker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;

/**
 * The data service the home page binds: it pulls the user's changes from the API server and
 * syncs the local ones to it. It tells how a pull goes by the broadcast ACTION_PULL_DATA and how
 * a sync went by ACTION_SYNC_DATA, each with EXTRA_STATE; DoPullDataReceiver and
 * DoSyncDataReceiver pass them on to the home page.
 * A change is sent and pulled as a record {"s":dataId,"o":operate}, operate OPERATE_EDIT or
 * OPERATE_DELETE; an edit's entry itself travels as its mail (MailManager) through the user's
 * mailbox, sent before the record and fetched from the record's folder. Pulls run one after
 * another on the pull worker and syncs on the sync worker, so an entry saved during a pull
 * (BaseWorker's manual sync) is uploaded at once; like AsyncTaskUtils' thread, the workers last as
 * long as the process. Only an account user with a network pulls and
 * syncs.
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
    /** Operations of a record: the entry was saved (added or changed), or it was removed. */
    public static final String OPERATE_EDIT = "edit";
    public static final String OPERATE_DELETE = "delete";

    private static final ExecutorService pullWorker = Executors.newSingleThreadExecutor();
    private static final ExecutorService syncWorker = Executors.newSingleThreadExecutor();
    private final DataBinder binder = new DataBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BroadcastReceiver manualSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            syncWorker.execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo user = account(intent.getStringExtra(BaseWorker.EXTRA_USERID));
                    if (user != null) {
                        sync(user, intent.getStringExtra(BaseWorker.EXTRA_DATAID));
                    }
                }
            });
        }
    };

    /** BUILD_DATA and DELAY_BUILD_DATA: builds the entry's mail file on the sync worker. */
    private final BroadcastReceiver buildReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            syncWorker.execute(new Runnable() {
                @Override
                public void run() {
                    MailManager.buildMail(intent.getStringExtra(BaseWorker.EXTRA_USERID), intent.getStringExtra(BaseWorker.EXTRA_DATAID));
                }
            });
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(manualSyncReceiver, new IntentFilter(BaseWorker.ACTION_MANUAL_SYNC_DATA));
        IntentFilter build = new IntentFilter(BaseWorker.ACTION_BUILD_DATA);
        build.addAction(BaseWorker.ACTION_DELAY_BUILD_DATA);
        registerReceiver(buildReceiver, build);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(manualSyncReceiver);
        unregisterReceiver(buildReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The stored account user, null for the device user or offline.
     */
    private UserInfo account(String userid) {
        if (userid == null || UserManager.isDidUser(userid) || !CommUtils.hasInternet()) {
            return null;
        }
        return DBManager.getNewUserDAO(this, userid).getUserInfo();
    }

    /**
     * Keeps the server's changes after the user's max version in the pull queue; their number.
     */
    private int fetch(UserInfo user) throws IOException {
        ArrayList<PullInfo> changes = NetManager.checkoutNewData(user, user.maxVersion);
        DBManager.getPullDAO(this, user.userid).addBatchData(changes);
        return changes.size();
    }

    /**
     * Applies the queued changes (a delete removes the local entry, an edit stores the entry its
     * mail brings; one whose mail is not there yet stays queued), each leaving the queue unless a
     * newer change of its entry was queued meanwhile, and stores the new max version.
     * The mail server failing ends the pull as failed, leaving the rest queued. false when it
     * failed.
     */
    private boolean pull(UserInfo user, boolean fetch) {
        send(ACTION_PULL_DATA, PULL_START);
        try {
            if (fetch) {
                fetch(user);
            }
        } catch (IOException e) {
            send(ACTION_PULL_DATA, PULL_FAILED);
            return false;
        }
        PullDAO pullDAO = DBManager.getPullDAO(this, user.userid);
        long max = user.maxVersion;
        boolean applied = false;
        boolean failed = false;
        for (PullInfo info : pullDAO.findDataByAll()) {
            max = Math.max(max, info.version);
            if (OPERATE_DELETE.equals(info.operate)) {
                DBManager.getDataDAO(this, user.userid).deleteData(info.dataId);
                pullDAO.deleteData(info.dataId, info.version);
                applied = true;
            } else if (OPERATE_EDIT.equals(info.operate)) {
                try {
                    if (store(user, info)) {
                        pullDAO.deleteData(info.dataId, info.version);
                        applied = true;
                    }
                } catch (IOException | MessagingException e) {
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
        }
        DBManager.getNewUserDAO(this, user.userid).updateMaxVersion(max);
        if (applied) {
            send(ACTION_PULL_DATA, PULL_NOTIFY);
        }
        send(ACTION_PULL_DATA, failed ? PULL_FAILED : PULL_FINISHED);
        return !failed;
    }

    /**
     * Fetches an edit's entry from its folder (from the record, else asked of the server) and
     * stores it as the app stores an entry: the data row unless the local one is newer, its tags,
     * and a notebook also in the notebook table. false when its mail is not there yet.
     */
    private boolean store(UserInfo user, PullInfo info) throws IOException, MessagingException {
        String folder = info.folder != null ? info.folder : NetManager.getMailFolder(user, info.dataId).folder;
        DbDataInfo row = folder == null ? null : MailManager.fetchMail(user, folder, info.dataId);
        if (row == null) {
            return false;
        }
        DbDataInfo local = DBManager.getDataDAO(this, user.userid).findDataById(row.dataId);
        if (local == null || local.editTime <= row.editTime) {
            DBManager.getDataDAO(this, user.userid).replaceData(row);
            TagManager.addDataTag(row);
            if ("1010".equals(row.dataCategory)) {
                NoteBookInfo book = new NoteBookInfo();
                book.init(row);
                ArrayList<NoteBookInfo> books = new ArrayList<>();
                books.add(book);
                DBManager.getNoteBookDAO(this, user.userid).addBatchData(books);
            }
        }
        return true;
    }

    /**
     * Uploads the queued entries (only dataId's when it is not null), taking each off the queue
     * once the server has it; an edit's mail goes to the mailbox first.
     */
    private void sync(UserInfo user, String dataId) {
        SyncDAO syncDAO = DBManager.getSyncDAO(this, user.userid);
        boolean ok = true;
        for (SyncInfo info : syncDAO.findDataByAll()) {
            if (dataId != null && !dataId.equals(info.dataId)) {
                continue;
            }
            DbDataInfo data = DataManager.findRecord(user.userid, info.dataId);
            String operate = data == null || data.isDeleted == 1 ? OPERATE_DELETE : OPERATE_EDIT;
            if (OPERATE_EDIT.equals(operate) && !MailManager.sendMail(user, data)) {
                ok = false;
                continue;
            }
            try {
                String record = new JSONObject().put("s", info.dataId).put("o", operate).toString();
                if (NetManager.updateJsonFile(user, record)) {
                    syncDAO.deleteData(info.dataId);
                    continue;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ok = false;
        }
        send(ACTION_SYNC_DATA, ok ? SYNC_OK : SYNC_FAILED);
    }

    /**
     * Pulls on the pull worker, then, unless the pull failed, syncs on the sync worker. The pull
     * starts after what the main thread has queued so far: a page posts the registration of its
     * receivers there before it asks for the pull, and so hears all of it.
     */
    private void pullAndSync(final String userid, final boolean fetch) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pullWorker.execute(new Runnable() {
                    @Override
                    public void run() {
                        final UserInfo user = account(userid);
                        if (user == null || !pull(user, fetch)) {
                            return;
                        }
                        syncWorker.execute(new Runnable() {
                            @Override
                            public void run() {
                                sync(user, null);
                            }
                        });
                    }
                });
            }
        });
    }

    private void send(String action, String state) {
        sendBroadcast(new Intent(action).putExtra(EXTRA_STATE, state).setPackage(getPackageName()));
    }

    public class DataBinder extends Binder {

        /**
         * Nothing to keep: every call names its user, whose stored account (password included) the
         * service loads then.
         */
        public void userLogin(String userid, String password) {
        }

        /**
         * Asks the server for the user's changes after its max version and keeps them in the pull
         * queue; their number (0 for the device user or offline). Runs on the calling thread.
         */
        public int checkPullDataNum(String userid) throws IOException {
            UserInfo user = account(userid);
            return user == null ? 0 : fetch(user);
        }

        /**
         * Applies the changes checkPullDataNum queued, then syncs unless that failed.
         */
        public void doAutoPullAndSyncData(String userid) {
            pullAndSync(userid, false);
        }

        /**
         * Asks the server for changes and applies them, then syncs unless that failed.
         */
        public void doPullAndSyncData(String userid) {
            pullAndSync(userid, true);
        }

        /**
         * The service starts no location updates, so there is nothing to stop.
         */
        public void stopLocation() {
        }
    }
}
