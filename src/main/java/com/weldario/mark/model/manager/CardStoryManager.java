/*
 * Adds, edits, deletes and lists records of category "1009" for the user returned by UserManager.
 * Each write builds a DbDataInfo copy of the DataInfo and updates the data table through
 * DBManager. It keeps one tag row per tag name in the tag table, then broadcasts a build or delete
 * for the data id through BaseWorker. Every method reads the current user on each call, so a user
 * must be set before any of them runs.
 */
package com.weldario.mark.model.manager;

import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.entity.DataInfo;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CardStoryManager {
    public static void addData(DataInfo dataInfo) {

        if (null != dataInfo) {
            //step1:add data to db
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            long currTime = System.currentTimeMillis();
            {
                // The id joins the category with the current millisecond; for example, currTime
                // 123456 gives "1009_123456". The same time also sets editTime and createTime.
                dataInfo.dataId = "1009" + "_" + currTime;
                dataInfo.editTime = currTime;

                dataInfo.dataCategory = "1009";

                // The tag JSON is set here, before the DbDataInfo copy below is made from
                // dataInfo.
                dataInfo.dataTag = dataInfo.buildDataTagsJSONArray().toString();

                dataInfo.createTime = currTime;

                // Without an email, the friend lists and message users are left as they were.
                if (null != userInfo.email) {
                    dataInfo.fromFriendList.add(userInfo.email);
                    dataInfo.toFriendList.add(userInfo.email);
                    dataInfo.metaDataMessageInfo.fromUser = userInfo.email;
                    dataInfo.metaDataMessageInfo.toUser = userInfo.email;
                }
                //data - db data
                DbDataInfo dbDataInfo = new DbDataInfo();
                dbDataInfo.iniFromDataInfo(dataInfo);
                // The mail path is set on the copy only; dataInfo.mailPath is not changed.
                dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);

                //add to db
                DBManager.getDataDAO(CommUtils.getContext(),
                        userInfo.userid).addData(dbDataInfo);

                //tag
                List<String> tagsList = dbDataInfo.getTagList();

                // One DataTagInfo row is added per tag name, linking it to the data id; a null or
                // empty list adds none.
                if (null != tagsList && tagsList.size() != 0) {
                    for (String categoryTagName : tagsList) {
                        DataTagInfo dataTagInfo = new DataTagInfo();
                        dataTagInfo.data_id = dbDataInfo.dataId;
                        dataTagInfo.tag_name = categoryTagName;

                        DBManager.getDataTagDAO(CommUtils.getContext(),
                                userInfo.userid).addDataTag(dataTagInfo);
                    }
                }
                //重建data
                BaseWorker.broadcastBuildData(userInfo.userid, dataInfo.dataId);
            }
        }
    }

    /**
     * Updates an existing record in place. dataId is not reassigned, so the update targets the
     * stored record, while editTime and the tag JSON are refreshed.
     */
    public static void editCard(DataInfo dataInfo) {
        CommLog.d("editCard.......  ");
        if (null == dataInfo) {
            CommLog.e("editCard datainfo is null");
        } else {
            //step1:update data
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            long currTime = System.currentTimeMillis();
            {
                dataInfo.editTime = currTime;
                dataInfo.dataTag = dataInfo.buildDataTagsJSONArray().toString();

                if (null != userInfo.email) {
                    // The recipient list is replaced, not appended to, so afterwards it holds only
                    // the user's email; fromFriendList is left as is.
                    dataInfo.toFriendList = new ArrayList<String>();
                    dataInfo.toFriendList.add(userInfo.email);
                }

                DbDataInfo dbDataInfo = new DbDataInfo();
                dbDataInfo.iniFromDataInfo(dataInfo);
                MailManager.ReNewMailFile(userInfo.userid, dbDataInfo);
                DBManager.getDataDAO(CommUtils.getContext(),
                        userInfo.userid).updateData(dbDataInfo);

                // All tag rows for this id are deleted before the current tags are added again, so
                // tags removed while editing leave no rows behind.
                DBManager.getDataTagDAO(CommUtils.getContext(),
                        userInfo.userid).deleteDataById(dbDataInfo.dataId);

                //tag
                List<String> tagsList = dbDataInfo.getTagList();

                if (null != tagsList && tagsList.size() != 0) {
                    for (String categoryTagName : tagsList) {
                        DataTagInfo dataTagInfo = new DataTagInfo();
                        dataTagInfo.data_id = dbDataInfo.dataId;
                        dataTagInfo.tag_name = categoryTagName;

                        DBManager.getDataTagDAO(CommUtils.getContext(),
                                userInfo.userid).addDataTag(dataTagInfo);
                    }
                }

                //重建data
                BaseWorker.broadcastBuildData(userInfo.userid, dataInfo.dataId);
            }
        }
    }

    /**
     * Removes the mail file, the data row and the tag rows, then broadcasts the deletion; a null
     * dataInfo is logged and ignored.
     */
    public static void deleteCard(DataInfo dataInfo) {
        if (null == dataInfo) {
            CommLog.e("deleteCard datainfo is null");
            return;
        } else {
            //step1:delete data
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            {
                //data - db data
                DbDataInfo dbDataInfo = new DbDataInfo();
                dbDataInfo.iniFromDataInfo(dataInfo);
                //whole path
                dbDataInfo.mailPath = MailManager.getMailPath(userInfo.userid, dbDataInfo);
                //delete mail file
                File mail = new File(dataInfo.mailPath);
                // The delete result is only logged; the database rows are removed whether or not
                // the file was deleted.
                boolean delete = FileUtils.deleteFile(mail);
                CommLog.d("delete mail " + delete + ",path is " + dataInfo.mailPath);
                //delete db
                DBManager.getDataDAO(CommUtils.getContext(),
                        userInfo.userid).deleteData(dbDataInfo.dataId);

                //tag
                List<String> tagsList = dbDataInfo.getTagList();

                // Tag rows are removed one per tag name in the current tag list, each passed as a
                // DataTagInfo carrying the data id and the tag name.
                if (null != tagsList && tagsList.size() != 0) {
                    for (String categoryTagName : tagsList) {
                        DataTagInfo dataTagInfo = new DataTagInfo();
                        dataTagInfo.data_id = dbDataInfo.dataId;
                        dataTagInfo.tag_name = categoryTagName;

                        DBManager.getDataTagDAO(CommUtils.getContext(),
                                userInfo.userid).deleteData(dataTagInfo);
                    }
                }

                //删除data
                BaseWorker.broadcastDeleteData(userInfo.userid, dbDataInfo.dataId);
            }
        }
    }

    /**
     * Returns the current user's category "1009" records for the startTime to endTime range, as
     * selected by findCategoryDataByTime.
     */
    public static ArrayList<DbDataInfo> getCardByTime(long startTime, long endTime) {

        UserInfo userInfo = UserManager.getInstance().getUserInfo();

        ArrayList<String> categoryIdList = new ArrayList<String>();

        categoryIdList.add("1009");
        return DBManager.getDataDAO(CommUtils.getContext(),
                userInfo.userid).findCategoryDataByTime(true, categoryIdList, startTime, endTime,
                0, 0);
    }

}
