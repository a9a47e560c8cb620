/*
 * Reads, saves and lists note records for the current user, converting between NoteDataInfo
 * objects and the DbDataInfo rows stored through DBManager and DataManager. The query methods run
 * on AsyncTaskUtils and turn each row into a NoteDataInfo, or into a JsonDataInfo when its ntype
 * is set and is not "note", then pass the list to a callback. The save methods stamp times, fill
 * in an id of the form "1001_" plus createTime when needed, and copy the note into a fresh
 * DbDataInfo. They store it, refresh its tags, delete the draft with the same id, and then signal
 * sync or build work through BaseWorker. autoSaveNote writes only to the draft table, so a later
 * save of the same id removes that draft. Shortcut ids are kept as a JSON array in a per-user
 * preference whose key is "noteShortcut_" plus the user id.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.ICallBackManager;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.JsonDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoteDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Holds only static methods and keeps no state of its own.
 */
public class NoteManager {

    /**
     * Loads one page of a notebook's records on a background task and always calls
     * backManager.onSuccess, with an empty list when nothing matches. orderby "edittime" sorts by
     * newest edit and "title" sorts by title ascending. Any other value sorts by newest creation.
     */
    public static void asyncGetDataByNoteBook(final ICallBackManager backManager, final String notebookid, final int offset, final int count, final String orderby) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                UserInfo info = UserManager.getInstance().getUserInfo();
                ArrayList dataInfoList = new ArrayList<>();
                String order;
                // orderby must not be null, because a switch on a null String throws
                // NullPointerException inside the task and onSuccess is then never called.
                switch (orderby) {
                    case "edittime":
                        order = "edit_time desc";
                        break;
                    case "title":
                        order = "data_title asc";
                        break;
                    default:
                        order = "create_time desc";
                }
                // Paging is passed as one "offset,count" string, so offset 20 and count 10 give
                // "20,10". Unlike the calendar and tag queries, rows here do not go through
                // CacheManager.recoveryDataInfo first.
                ArrayList<DbDataInfo> dataInfos = DBManager.getDataDAO(CommUtils.getContext(), info.userid).findDataByNotebookId(notebookid, order, offset + "," + count);
                if(dataInfos != null && !dataInfos.isEmpty()) {
                    for(DbDataInfo dbData : dataInfos) {
                        NoteDataInfo noteData = new NoteDataInfo();
                        noteData.init(dbData);
                        // An ntype that is null, empty or "note" keeps the row as a NoteDataInfo,
                        // and any other ntype builds a JsonDataInfo from the same row. In both
                        // branches dataContent is emptied, so callers get items without body text.
                        if(noteData.ntype != null && !noteData.ntype.equals("") && !noteData.ntype.equals("note")) {   //非note类型转换
                            JsonDataInfo transData = new JsonDataInfo();
                            transData.init(dbData);
                            transData.dataContent = "";
                            dataInfoList.add(transData);
                        } else {
                            noteData.dataContent = "";
                            dataInfoList.add(noteData);
                        }
                    }
                }
                backManager.onSuccess(dataInfoList);
            }
        });
    }

    /**
     * Returns records in categories 1001, 1003, 1002 and 1009 within startTime to endTime, paged
     * by offset and count. withSecret is passed through to DataManager unchanged. Items keep their
     * dataContent, unlike the notebook query.
     */
    public static void asyncGetDataByCalendar(final Boolean withSecret, final int offset, final int count, final long startTime, final long endTime, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList dataInfoList = new ArrayList<>();
                ArrayList<String> cates = new ArrayList<>();
                cates.add("1001");
                cates.add("1003");
                cates.add("1002");
                cates.add("1009");
                ArrayList<DbDataInfo> dataInfos = DataManager.getDbDataByLimit(withSecret,cates,startTime,endTime,offset, count);
                if (dataInfos != null && !dataInfos.isEmpty()) {
                    for (DbDataInfo dbData : dataInfos) {
                        // recoveryDataInfo runs on the row before init, so both NoteDataInfo and
                        // JsonDataInfo are built from the recovered fields.
                        CacheManager.recoveryDataInfo(dbData);
                        NoteDataInfo noteData = new NoteDataInfo();
                        noteData.init(dbData);
                        if (noteData.ntype != null && !noteData.ntype.equals("") && !noteData.ntype.equals("note")) {   //非note类型转换
                            JsonDataInfo transData = new JsonDataInfo();
                            transData.init(dbData);
                            dataInfoList.add(transData);
                        } else {
                            dataInfoList.add(noteData);
                        }
                    }
                }
                backManager.onSuccess(dataInfoList);
            }
        });
    }

    /**
     * Same conversion as the calendar query, but limited to category 1001 and filtered by tag name
     * with offset and limit paging.
     */
    public static void asyncGetDataByTag(final Boolean withSecret, final String tagname,final int offset,final int limit, final ICallBack backManager) {
        AsyncTaskUtils.execute(new Runnable() {

            @Override
            public void run() {
                ArrayList dataInfoList = new ArrayList<>();
                ArrayList<String> cates = new ArrayList<>();
                cates.add("1001");
                ArrayList<DbDataInfo> dataInfos = DataManager.getDbDataByTag(withSecret,cates,tagname, offset, limit);
                if (dataInfos != null && !dataInfos.isEmpty()) {
                    for (DbDataInfo dbData : dataInfos) {
                        CacheManager.recoveryDataInfo(dbData);
                        NoteDataInfo noteData = new NoteDataInfo();
                        noteData.init(dbData);
                        if(noteData.ntype != null && !noteData.ntype.equals("") && !noteData.ntype.equals("note")) {   //非note类型转换
                            JsonDataInfo transData = new JsonDataInfo();
                            transData.init(dbData);
                            dataInfoList.add(transData);
                        }else {
                            dataInfoList.add(noteData);
                        }
                    }
                }
                backManager.onSuccess(dataInfoList);
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and returns null when no row exists for the id.
     * The ntype rule matches the list queries, but content is not cleared here.
     */
    public static NoteDataInfo getNoteDataInfoById(String dataId) {
        DbDataInfo dbData = DataManager.getDbDataInfoById(dataId);
        if(dbData == null) {
            return null;
        }
        CacheManager.recoveryDataInfo(dbData);
        NoteDataInfo noteData = new NoteDataInfo();
        noteData.init(dbData);
        if(noteData.ntype == null || noteData.ntype.isEmpty() || noteData.ntype.equals("note")) {
            return noteData;
        }
        JsonDataInfo transData = new JsonDataInfo();
        transData.init(dbData);
        return transData;
    }

    /**
     * 获取笔记总数量
     *
     * @return 笔记总数量
     */
    public static int getNoteTotalNum() {
        // The count stays 0 when the user has no userid. Otherwise it covers the same four
        // categories as the calendar query.
        UserInfo user = UserManager.getInstance().getUserInfo();
        int count = 0;
        if(user.userid != null) {
            ArrayList<String> cates = new ArrayList<>();
            cates.add("1001");
            cates.add("1002");
            cates.add("1003");
            cates.add("1009");
            count = DataManager.getDataCountByCategory(cates);
        }
        return count;
    }

    /**
     * 新增笔记(异步)
     */
    public static void asyncAddNoteData(final NoteDataInfo noteDataInfo, final ICallBack iCallBack) {
        // The whole save runs on a background task, and iCallBack gets either onFailed("") for a
        // null note or onSuccess with the stored id.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if(noteDataInfo == null) {
                    CommLog.e("addNote datainfo is null");
                    iCallBack.onFailed("");
                    return;
                }
                UserInfo user = UserManager.getInstance().getUserInfo();
                long currentTime = System.currentTimeMillis();
                // A caller-supplied createTime is kept, and only 0 is replaced by the current
                // time. editTime is always set to now.
                noteDataInfo.createTime = noteDataInfo.createTime != 0 ? noteDataInfo.createTime : currentTime;
                noteDataInfo.editTime = currentTime;
                noteDataInfo.dataCategory = "1001";
                // An existing dataId is kept, and a missing one is derived from createTime, for
                // example createTime 12345 gives "1001_12345".
                if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
                    noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
                }
                // The user's email goes into both friend lists only when it is non-null and
                // non-empty.
                if(user.email != null && !user.email.equals("")) {
                    noteDataInfo.fromFriendList.add(user.email);
                    noteDataInfo.toFriendList.add(user.email);
                }
                // initDbDataInfo must fill the row before getMailPath, which receives the user id
                // and that row. The cache extraction also happens before the row is written with
                // addData.
                DbDataInfo dbData = new DbDataInfo();
                noteDataInfo.initDbDataInfo(dbData);
                dbData.mailPath = MailManager.getMailPath(user.userid, dbData);
                CacheManager.extractDbDataInfoToCache(dbData);
                DBManager.getDataDAO(CommUtils.getContext(), user.userid).addData(dbData);
                TagManager.addDataTag(dbData);
                // The draft saved under the same id by autoSaveNote is removed once the real
                // record is stored.
                DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(dbData.dataId);
                //同步推送新增数据到服务器
                SyncManager.getInstance(user).syncRecordNew(dbData);
                // After the sync push, a manual-sync broadcast is sent for this user and id, and
                // only then is the caller told of success.
                BaseWorker.broadcastManualSyncData(user.userid, dbData.dataId);
                iCallBack.onSuccess(dbData.dataId);
            }
        });
    }

    /**
     * 编辑笔记(异步)
     */
    public static void asyncEditNoteData(final NoteDataInfo noteDataInfo, final ICallBack iCallBack) {
        // Saves over any existing row with replaceData. A note without a dataId is treated as new
        // and gets the same id, category and createTime handling as the add path.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                if(noteDataInfo == null) {
                    CommLog.e("editNote datainfo is null");
                    iCallBack.onFailed("");
                    return;
                }
                UserInfo user = UserManager.getInstance().getUserInfo();
                long currentTime = System.currentTimeMillis();
                noteDataInfo.editTime = currentTime;
                if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
                    noteDataInfo.createTime = noteDataInfo.createTime != 0 ? noteDataInfo.createTime : currentTime;
                    noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
                    noteDataInfo.dataCategory = "1001";
                    // Here the email is only null-checked, so an empty email is still added to
                    // both lists, unlike the add path.
                    if(user.email != null) {
                        noteDataInfo.fromFriendList.add(user.email);
                        noteDataInfo.toFriendList.add(user.email);
                    }
                } else {
                    // For an existing note, a non-null email is placed in a new toFriendList only
                    // when the list is empty. fromFriendList and dataCategory are left as they
                    // are.
                    if(noteDataInfo.toFriendList.isEmpty() && user.email != null) {
                        noteDataInfo.toFriendList = new ArrayList<>();
                        noteDataInfo.toFriendList.add(user.email);
                    }
                }
                DbDataInfo dbData = new DbDataInfo();
                noteDataInfo.initDbDataInfo(dbData);
                dbData.mailPath = MailManager.getMailPath(user.userid, dbData);
                CacheManager.extractDbDataInfoToCache(dbData);
                DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbData);
                TagManager.addDataTag(dbData);
                DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(dbData.dataId);
                //同步推送数据到服务器
                SyncManager.getInstance(user).syncRecordNew(dbData);
                BaseWorker.broadcastManualSyncData(user.userid, dbData.dataId);
                iCallBack.onSuccess(dbData.dataId);
            }
        });
    }

    /**
     * 新增笔记
     */
    public static String addNoteData(NoteDataInfo noteDataInfo) {
        // This is the synchronous add, and it returns "" for a null note. Unlike asyncAddNoteData,
        // it always overwrites dataId from createTime, even when one is already set.
        if(noteDataInfo == null) {
            CommLog.e("addNote datainfo is null");
            return "";
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        long currentTime = System.currentTimeMillis();
        noteDataInfo.createTime = noteDataInfo.createTime != 0 ? noteDataInfo.createTime : currentTime;
        noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
        noteDataInfo.editTime = currentTime;
        noteDataInfo.dataCategory = "1001";
        if(user.email != null && !user.email.equals("")) {
            noteDataInfo.fromFriendList.add(user.email);
            noteDataInfo.toFriendList.add(user.email);
        }
        DbDataInfo dbData = new DbDataInfo();
        noteDataInfo.initDbDataInfo(dbData);
        dbData.mailPath = MailManager.getMailPath(user.userid, dbData);
        CacheManager.extractDbDataInfoToCache(dbData);
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).addData(dbData);
        TagManager.addDataTag(dbData);
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(dbData.dataId);
        // No sync push is made here, and a build broadcast is sent instead of a manual-sync one.
        BaseWorker.broadcastBuildData(user.userid, dbData.dataId);
        return dbData.dataId;
    }

    /**
     * 编辑笔记(延时构造)
     */
    public static String editNoteDataDelay(NoteDataInfo noteDataInfo) {
        // This is the synchronous counterpart of asyncEditNoteData, with the same id and
        // friend-list rules and replaceData storage. It skips
        // CacheManager.extractDbDataInfoToCache and the sync push, and broadcasts a delayed build
        // instead.
        if(noteDataInfo == null) {
            CommLog.e("editNote datainfo is null");
            return "";
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        long currentTime = System.currentTimeMillis();
        noteDataInfo.editTime = currentTime;
        if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
            noteDataInfo.createTime = noteDataInfo.createTime != 0 ? noteDataInfo.createTime : currentTime;
            noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
            noteDataInfo.dataCategory = "1001";
            if(user.email != null) {
                noteDataInfo.fromFriendList.add(user.email);
                noteDataInfo.toFriendList.add(user.email);
            }
        } else {
            if(noteDataInfo.toFriendList.isEmpty() && user.email != null) {
                noteDataInfo.toFriendList = new ArrayList<>();
                noteDataInfo.toFriendList.add(user.email);
            }
        }
        DbDataInfo dbData = new DbDataInfo();
        noteDataInfo.initDbDataInfo(dbData);
        dbData.mailPath = MailManager.getMailPath(user.userid, dbData);
        DBManager.getDataDAO(CommUtils.getContext(), user.userid).replaceData(dbData);
        TagManager.addDataTag(dbData);
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).deleteData(dbData.dataId);
        //延时构造数据
        BaseWorker.broadcastDelayBuildData(user.userid, dbData.dataId);
        return dbData.dataId;
    }

    /**
     * 暂存笔记内容
     */
    public static void autoSaveNote(NoteDataInfo noteDataInfo) {
        // Writes the note only to the draft table with replaceData, so repeated calls for one id
        // overwrite a single draft. editTime and the friend lists are left untouched.
        if(noteDataInfo == null) {
            CommLog.e("editTempNote datainfo is null");
            return;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        // A new note gets its id here, so the later real save with the same note reuses that id
        // and clears this draft.
        if (noteDataInfo.dataId == null || noteDataInfo.dataId.isEmpty()) {
            long currentTime = System.currentTimeMillis();
            noteDataInfo.createTime = noteDataInfo.createTime != 0 ? noteDataInfo.createTime : currentTime;
            noteDataInfo.dataId = "1001_" + noteDataInfo.createTime;
            noteDataInfo.dataCategory = "1001";
        }
        DbDataInfo dbData = new DbDataInfo();
        noteDataInfo.initDbDataInfo(dbData);
        dbData.mailPath = MailManager.getMailPath(user.userid, dbData);
        DBManager.getDraftDataDao(CommUtils.getContext(), user.userid).replaceData(dbData);
    }

    /**
     * 异步更新noteDataInfo的metainfo
     */
    public static void asyncUpdateNote(final NoteDataInfo dataInfo) {
        // Only the copied metadata is passed to DataManager.updateMetaInfo, on a background task,
        // with no tag, draft or sync step.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                DbDataInfo dbData = new DbDataInfo();
                dataInfo.initDbDataInfo(dbData);
                DataManager.updateMetaInfo(dbData);
            }
        });
    }

    /**
     * Moves records that have no notebook into the main notebook. Without a logged-in user id it
     * returns before starting any task.
     */
    public static void archiveNote() {
        final UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null || user.userid == null) {
            return;
        }
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> allCate = new ArrayList<>();
                allCate.add("1001");
                allCate.add("1002");
                allCate.add("1003");
                allCate.add("1009");
                // Collects ids in all four note categories whose notebook field is empty.
                ArrayList<String> allIds = DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIdWithEmptyNotebook(allCate);
                // Only when the pull table reports no data are ids whose notebook does not exist
                // added as well.
                if (DBManager.getPullDAO(CommUtils.getContext(), user.userid).isNoData()) {
                    ArrayList<String> outIds = DBManager.getDataDAO(CommUtils.getContext(), user.userid).findDataIdWithNotExistNotebook(allCate, "");
                    if (outIds != null && !outIds.isEmpty()) {
                        allIds.addAll(outIds);
                    }
                }
                if (allIds == null || allIds.isEmpty()) {
                    return;
                }
                //本地数据归档至主笔记本
                ArrayList<String> noteIds = new ArrayList<>();
                // The ids are copied into a separate list before being handed to
                // moveDataToNotebook.
                for (String id : allIds) {
                    noteIds.add(id);
                }
                NoteBookInfo mainNoteBook = NotebookManager.getMainNoteBook();
                // Without a main notebook, nothing is moved.
                if (mainNoteBook == null) {
                    return;
                }
                DBManager.getDataDAO(CommUtils.getContext(), user.userid).moveDataToNotebook(noteIds, mainNoteBook.bookId);
            }
        });
    }

    /**
     * Merges the stored shortcut ids after the given ones, working in place on the caller's list,
     * and then saves the result. For example, stored ["a","b"] and input ["c","a"] give
     * ["c","a","b"].
     */
    public static void addToShortcutBatch(ArrayList<String> dataIds) {
        if(dataIds == null || dataIds.isEmpty()) {
            return;
        }
        UserInfo user = UserManager.getInstance().getUserInfo();
        String shortcuts = CommUtils.getPreference("noteShortcut_" + user.userid);
        // If the stored value is missing or is not a JSON array, the exception is swallowed. The
        // input list alone is then saved, replacing the stored shortcuts.
        try {
            JSONArray jsonArray = new JSONArray(shortcuts);
            for(int i=0; i<jsonArray.length(); i++) {
                String item = jsonArray.getString(i);
                if(!dataIds.contains(item)) {
                    dataIds.add(item);
                }
            }
        } catch (Exception e) {

        }
        NoteManager.updateShortcut(dataIds);
    }

    /**
     * Overwrites the preference with exactly these ids in their given order. A null list leaves it
     * untouched, and an empty list stores "[]".
     */
    public static void updateShortcut(ArrayList<String> dataIds) {
        if(dataIds == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for(String item : dataIds) {
            jsonArray.put(item);
        }
        String value = jsonArray.toString();
        UserInfo user = UserManager.getInstance().getUserInfo();
        CommUtils.savePreference("noteShortcut_" + user.userid, value);
    }

    /**
     * Resolves each stored id with getNoteDataInfoById and returns the results in stored order.
     * With no user or user id, an empty list is returned.
     */
    public static ArrayList<NoteDataInfo> getShortcutList() {
        ArrayList<NoteDataInfo> shortcutDatas = new ArrayList<>();
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null || user.userid == null) {
            return shortcutDatas;
        }
        String shortcuts = CommUtils.getPreference("noteShortcut_" + user.userid);
        try {
            JSONArray jsonArray = new JSONArray(shortcuts);
            for (int i = 0; i < jsonArray.length(); i++) {
                NoteDataInfo noteData = NoteManager.getNoteDataInfoById(jsonArray.getString(i));
                // Missing records, records with isDeleted equal to 1, and items equal to one
                // already added are all dropped.
                if(noteData != null && noteData.isDeleted != 1 && !shortcutDatas.contains(noteData)) {
                    shortcutDatas.add(noteData);
                }
            }
        } catch (Exception e) {
        }
        return shortcutDatas;
    }
}
