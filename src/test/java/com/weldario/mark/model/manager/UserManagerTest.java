/*
 * Robolectric tests of UserManager's per-user state: the device user made on first start, swapping
 * to account users and the broadcast that goes with it, and VIP expiry. They also cover gesture
 * settings, the background image, importing an older store keyed by login name, and the unsynced
 * and used-space counts. The fresh application and cleared singleton from ManagerTestBase mean
 * UserManager.getInstance starts from the device user in each test. Rows are written straight
 * through the DBManager DAOs and files through writeFile, then read back through UserManager.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest extends ManagerTestBase {

    private static Context context() {
        return CommUtils.getContext();
    }

    /**
     * Writes size zero bytes, creating any missing parent folders. The tests tell files apart by
     * their lengths.
     */
    private static File writeFile(String folder, String name, int size) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    @Test
    public void firstStartMakesTheDeviceUserAndItsRow() {
        String deviceId = CommUtils.getDeviceId();
        assertFalse(deviceId.isEmpty());
        // The device id stays the same across calls.
        assertEquals(deviceId, CommUtils.getDeviceId());

        UserManager manager = UserManager.getInstance();
        UserInfo user = manager.getUserInfo();
        assertEquals(deviceId, user.userid);
        assertEquals(deviceId, CommUtils.getPreference("userid"));
        assertTrue(DBManager.getNewUserDAO(context(), deviceId).existUser());
        // With no login, the current user is the device user, so isDidUser is true and isLogin
        // false.
        assertTrue(manager.isDidUser());
        assertTrue(UserManager.isDidUser(deviceId));
        assertFalse(manager.isLogin());
        assertFalse(manager.isValidVip());
    }

    @Test
    public void anAccountUserNeedsAPasswordAndAFutureExpiryForVip() {
        UserManager manager = UserManager.getInstance();
        String deviceId = CommUtils.getDeviceId();
        // true marks a new registration. The swap broadcast carries it as EXTRA_NEW_REG, along
        // with the old and new user ids.
        manager.swapUser("u1", true);

        Intent swap = broadcasts(BaseWorker.ACTION_SWAP_USER).get(0);
        assertEquals(deviceId, swap.getStringExtra(BaseWorker.EXTRA_USERID));
        assertEquals("u1", swap.getStringExtra(BaseWorker.EXTRA_TO_USER));
        assertTrue(swap.getBooleanExtra(BaseWorker.EXTRA_NEW_REG, false));
        assertTrue(manager.isLogin());
        assertFalse(manager.isDidUser());
        // u1 has no stored row yet, so getUserInfo gives null.
        assertNull(manager.getUserInfo());

        NewUserDAO dao = DBManager.getNewUserDAO(context(), "u1");
        UserInfo stored = dao.getUserInfo();
        stored.password = "pw";
        // A far-future expiry makes the VIP valid; the past expiry set below makes it invalid.
        stored.vipExpireDate = "2999-01-01 10:00:00";
        dao.updateUser(stored);
        // swapUser reads the stored row again, so each DAO change shows only after another swap.
        manager.swapUser("u1", false);
        assertEquals("pw", manager.getUserInfo().password);
        assertTrue(manager.isValidVip());
        stored.vipExpireDate = "2001-01-01 10:00:00";
        dao.updateUser(stored);
        manager.swapUser("u1", false);
        assertFalse(manager.isValidVip());

        manager.swapUser(deviceId, false);
        // While ResourceManager holds a friend user name, getUserInfo returns null. The finally
        // block restores the empty name before the device user is read again.
        ResourceManager.getInstance()._friendInfo.userName = "friend";
        try {
            assertNull(manager.getUserInfo());
        } finally {
            ResourceManager.getInstance()._friendInfo.userName = "";
        }
        assertEquals(deviceId, manager.getUserInfo().userid);
    }

    @Test
    public void gestureLockAndErrorCountBelongToTheStoredUser() {
        UserManager.getInstance();
        // The gesture, its type and the error count are kept with the current user's stored row.
        assertTrue(UserManager.setGesture("1478"));
        UserManager.setGestureType("9");
        UserManager.setGestureError(3);
        assertEquals("1478", UserManager.getGesture());
        assertEquals("9", UserManager.getGestureType());
        assertEquals(3, UserManager.getGestureError());

        // resetGesture sets the gesture to empty and the error count to 0.
        UserManager.resetGesture();
        assertEquals("", UserManager.getGesture());
        assertEquals(0, UserManager.getGestureError());

        UserManager.setGesture("2589");
        loginAs("u2");
        // After switching users the gesture reads null, because u2's row was stored without one.
        assertNull(UserManager.getGesture());
    }

    @Test
    public void backgroundIsStoredPerUserWithTheOldFileThenTheDefaultAsFallback() throws Exception {
        UserManager manager = UserManager.getInstance();
        String userid = manager.getUserInfo().userid;
        File defaultFile = new File(ResourceManager.INDEX_BACKGROUND_PATH, "background_default.jpg");
        // With no default file present, getBackground returns null.
        defaultFile.delete();
        assertNull(manager.getBackground());

        writeFile(ResourceManager.INDEX_BACKGROUND_PATH, "background_default.jpg", 10);
        assertEquals(defaultFile.getPath(), manager.getBackground().getPathFilename());

        // An old per-user file of 20 bytes is taken over on the first read. The old file is
        // removed, and both reads return a 20-byte file.
        File oldFile = writeFile(FileAccessor.getInstance(userid).indexBackgroundPath, "index_background_img.jpg", 20);
        assertEquals(20, new File(manager.getBackground().getPathFilename()).length());
        assertFalse(oldFile.exists());
        assertEquals(20, new File(manager.getBackground().getPathFilename()).length());

        FileInfo picked = new FileInfo();
        picked.setFile(writeFile(context().getCacheDir().getPath(), "sea.jpg", 30).getPath());
        // setBackground puts a 30-byte file with the picked file's name into
        // INDEX_BACKGROUND_PATH.
        assertTrue(manager.setBackground(picked));
        FileInfo background = manager.getBackground();
        assertEquals(new File(ResourceManager.INDEX_BACKGROUND_PATH, "sea.jpg").getPath(), background.getPathFilename());
        assertEquals(30, background.getFile().length());

        // A user with no background of its own falls back to the default file.
        manager.swapUser("u3", false);
        assertEquals(defaultFile.getPath(), manager.getBackground().getPathFilename());
    }

    @Test
    public void oldLoginNameStoreIsImportedIntoTheUserid() throws Exception {
        // The store of the old login name gets a user row, a max version, a gesture, a profile,
        // note and notebook rows, a tag, a tag link, a sync row, a pull row and a mail file, so
        // each part can be checked after the import.
        String old = "old@mail.example";
        UserInfo oldUser = new UserInfo();
        oldUser.userid = old;
        oldUser.username = old;
        oldUser.loginname = old;
        NewUserDAO oldDao = DBManager.getUserDAO(context(), old);
        oldDao.addUser(oldUser);
        oldDao.updateMaxVersion(7);
        oldDao.setGesture("159");
        ProfileInfo profile = new ProfileInfo();
        profile.nickName = "Old";
        oldDao.addProfile(profile);
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_5";
        note.dataCategory = "1001";
        NoteBookInfo book = new NoteBookInfo();
        book.dataId = book.bookId = "1010_1";
        book.bookname = "Old book";
        DbDataInfo bookRow = new DbDataInfo();
        // The notebook is stored as a data row filled by initDbDataInfo.
        book.initDbDataInfo(bookRow);
        DBManager.getDataDAO(context(), old).addBatchData(new ArrayList<>(Arrays.asList(note, bookRow)));
        DBManager.getTagDAO(context(), old).addBatchData(new ArrayList<>(Collections.singletonList("trip")));
        DataTagInfo link = new DataTagInfo();
        link.dataId = "1001_5";
        link.tagName = "trip";
        DBManager.getDataTagDAO(context(), old).addBatchDataTag(new ArrayList<>(Collections.singletonList(link)));
        SyncInfo sync = new SyncInfo();
        sync.dataId = "1001_5";
        DBManager.getSyncDAO(context(), old).addBatchData(new ArrayList<>(Collections.singletonList(sync)));
        PullInfo pull = new PullInfo();
        pull.dataId = "1001_9";
        DBManager.getPullDAO(context(), old).addBatchData(new ArrayList<>(Collections.singletonList(pull)));
        File oldMail = writeFile(FileAccessor.getInstance(old).categoryNotePath, "1001_5.eml", 5);

        UserInfo user = new UserInfo();
        user.userid = "u9";
        user.username = old;
        user.loginname = old;
        user.password = "pw";
        // The new user's username and loginname name the old store, and isNeedUpdateUserInfo is
        // true for it.
        DBManager.getNewUserDAO(context(), "u9").addUser(user);
        UserManager manager = UserManager.getInstance();
        assertTrue(UserManager.isNeedUpdateUserInfo(user));
        // swapUserToUserId copies each part into u9's store. The mail path is rewritten to u9's
        // note folder and the file goes with it, so the old file no longer exists.
        manager.swapUserToUserId(user);

        assertEquals("u9", manager.getUserInfo().userid);
        UserInfo imported = DBManager.getNewUserDAO(context(), "u9").getUserInfo();
        assertEquals(7, imported.maxVersion);
        assertEquals("159", imported.gesture);
        ProfileInfo importedProfile = ProfileManager.getProfile("u9");
        assertEquals("Old", importedProfile.nickName);
        String mailPath = FileAccessor.getInstance("u9").categoryNotePath + File.separator + "1001_5.eml";
        assertEquals(mailPath, DBManager.getDataDAO(context(), "u9").findDataById("1001_5").mailPath);
        assertEquals("Old book", DBManager.getNoteBookDAO(context(), "u9").findDataByAll().get(0).bookname);
        assertEquals("trip", DBManager.getTagDAO(context(), "u9").findDataByAll().get(0));
        assertEquals("trip", DBManager.getDataTagDAO(context(), "u9").findAllDataTag().get(0).tagName);
        assertEquals(1, manager.getUnSyncCount());
        assertFalse(DBManager.getPullDAO(context(), "u9").isNoData());
        assertTrue(new File(mailPath).isFile());
        assertFalse(oldMail.exists());
        // Once imported, the same user no longer needs an update.
        assertFalse(UserManager.isNeedUpdateUserInfo(user));
    }

    @Test
    public void unsyncedCountIsEveryNoteForTheDeviceUserAndTheQueueForAnAccount() throws Exception {
        UserManager manager = UserManager.getInstance();
        addNote("one", "", 1000L);
        addNote("two", "", 2000L);
        // For the device user every note counts as unsynced, so two notes give 2.
        assertEquals(2, manager.getUnSyncCount());

        loginAs("u4");
        String id = addNote("three", "", 3000L);
        editNote(id, "three, edited");
        // For an account the count is the sync queue, so adding and then editing one note gives 1.
        assertEquals(1, manager.getUnSyncCount());
    }

    @Test
    public void usedSpaceIsTheDataCacheInMegabytes() throws Exception {
        UserManager manager = UserManager.getInstance();
        Result none = new Result();
        manager.getUsedMemory(none);
        none.await();
        drain();
        // With no data written yet, the reported space is the Integer 0.
        assertEquals(0, none.success[0]);
        loginAs("u5");
        // 104858 is 0.1 × 1048576 rounded up, so a note of that many characters makes the used
        // space read 0.1 MB, within 0.001.
        addNote(new String(new char[104858]).replace('\0', 'x'), "", 1000L);
        Result result = new Result();
        manager.getUsedMemory(result);
        assertEquals(0.1f, (Float) result.await().success[0], 0.001f);
    }
}
