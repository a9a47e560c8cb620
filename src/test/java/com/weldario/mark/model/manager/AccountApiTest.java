/*
 * Robolectric tests for the account flows of UserManager and NetManager, run against the test API
 * server that ApiTestBase starts on a loopback port. call() hands a Result to an asynchronous
 * method and waits for its callback. account() registers a user and makes it the current one, so
 * that instance methods of UserManager act on it. Each test checks the reply on the callback, the
 * failure texts, and what ends up in the per-user DAO, in preferences or in cached files. Several
 * tests finish by pointing NetManager at a dead address to check how callers fail.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * The account flows as the app runs them through UserManager, against the API server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends ApiTestBase {
    /**
     * The server's text for bad credentials, which several flows pass on unchanged.
     */
    private static final String BAD_LOGIN = "wrong username or password";
    /**
     * Package name handed to the sign-in and notice calls.
     */
    private static final String PN = "com.weldario.app.diary";

    private static NewUserDAO dao(UserInfo user) {
        // The local user store is kept per user id.
        return DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
    }

    /** Logs in with name and password; the reply's user on success, its error text on failure. */
    private static Object login(String name, String password) throws InterruptedException {
        // Success returns the same UserInfo, now filled with its userid. Failure returns the
        // errorMsg of the UserInfo given as the first failure argument. The Object return lets
        // callers compare either case.
        UserInfo user = user(name, password);
        Result result = call(cb -> UserManager.login(user, cb));
        return result.success != null ? user : ((UserInfo) result.failed[0]).errorMsg;
    }

    private static String userid(Object login) {
        // If the login failed, the cast throws and the test fails.
        return ((UserInfo) login).userid;
    }

    @Test
    public void aRegisteredUserLogsInAndAWrongPasswordGetsTheServersMessage() throws Exception {
        UserInfo registered = user("ann", "pw1");
        // Registration fills in userid and stores the user locally; a second registration of "ann"
        // fails with "user exists".
        assertEquals("ok", call(cb -> UserManager.registerUser(registered, cb)).success[0]);
        assertFalse(registered.userid.isEmpty());
        assertTrue(dao(registered).existUser());
        assertEquals("user exists", call(cb -> UserManager.registerUser(user("ann", "x"), cb)).failed[0]);

        UserInfo login = (UserInfo) login("ann", "pw1");
        assertEquals(registered.userid, login.userid);
        // The local row keeps the password used at login.
        assertEquals("pw1", dao(login).getUserInfo().password);
        assertEquals(BAD_LOGIN, login("ann", "nope"));
        // An empty login name gets the same bad-login text.
        assertEquals(BAD_LOGIN, login("", "pw1"));
    }

    @Test
    public void phoneRegistrationAndPasswordResetCheckTheSmsCode() throws Exception {
        String mobile = "13800000001";
        UserInfo phone = new UserInfo();
        phone.phoneNumber = mobile;
        phone.password = "pw";
        // server.lastCode(mobile) gives the code last sent to that number; "bad" is rejected
        // before the real code registers the phone.
        assertEquals("ok", call(cb -> UserManager.sendRegisterPhoneNumber(phone, cb)).success[0]);
        assertEquals("wrong code", call(cb -> UserManager.phoneCheckAndRegister(phone, "bad", cb)).failed[0]);
        assertEquals("ok", call(cb -> UserManager.phoneCheckAndRegister(phone, server.lastCode(mobile), cb)).success[0]);
        assertTrue(dao(phone).existUser());
        // The phone number works as a login name.
        assertEquals(phone.userid, userid(login(mobile, "pw")));

        assertEquals("ok", call(cb -> UserManager.getInstance().sendSetPasswordBySms(mobile, cb)).success[0]);
        // A reset with the fresh code succeeds; a later reset with "bad" fails, and the password
        // stays "pw2".
        assertEquals("ok", call(cb -> UserManager.setPasswordBySms(phone, mobile, server.lastCode(mobile), "pw2", "pw2", cb)).success[0]);
        assertEquals("wrong code", call(cb -> UserManager.setPasswordBySms(phone, mobile, "bad", "pw3", "pw3", cb)).failed[0]);
        assertEquals(phone.userid, userid(login(mobile, "pw2")));
    }

    @Test
    public void aBoundPhoneIsKeptAndCanBeBoundWithANewPassword() throws Exception {
        UserInfo user = account("bob");
        assertEquals("ok", call(cb -> UserManager.sendBindPhoneNumber(user, "13800000002", cb)).success[0]);
        // Binding with the code sent to the number stores that number in the local user.
        assertEquals("ok", call(cb -> UserManager.getInstance().bindPhoneNumber("13800000002", server.lastCode("13800000002"), cb)).success[0]);
        assertEquals("13800000002", dao(user).getUserInfo().phoneNumber);
        assertEquals(user.userid, userid(login("13800000002", "pw")));

        // newPassword is set before the second binding, so that binding also changes the password
        // to "pw2".
        user.newPassword = "pw2";
        call(cb -> UserManager.sendBindPhoneNumber(user, "13800000003", cb));
        // The text compared here is the caller's success reply for binding with a new password.
        assertEquals("绑定成功", call(cb -> UserManager.getInstance().asyncBindPhoneAndModifyPwd("13800000003", server.lastCode("13800000003"), cb)).success[0]);
        assertEquals("13800000003", UserManager.getInstance().getUserInfo().phoneNumber);
        assertEquals(user.userid, userid(login("13800000003", "pw2")));
    }

    @Test
    public void aChangedPasswordIsStoredAndTheOldOneFails() throws Exception {
        // Starts from the stored copy of the current user, which holds the password "pw".
        UserInfo input = dao(account("cid")).getUserInfo();
        input.newPassword = "pw2";
        assertEquals("ok", call(cb -> UserManager.asyncModifyPassword(input, cb)).success[0]);
        assertEquals("pw2", UserManager.getInstance().getUserInfo().password);
        assertEquals(input.userid, userid(login("cid", "pw2")));
        assertEquals(BAD_LOGIN, login("cid", "pw"));
        // The password held as current goes back to "pw", which the server no longer accepts, so
        // the change fails with the caller's failure text.
        input.password = "pw";
        assertEquals("修改密码失败", call(cb -> UserManager.asyncModifyPassword(input, cb)).failed[0]);
    }

    @Test
    public void userInfoRefreshStoresTheServersProfileAndVipState() throws Exception {
        UserInfo user = account("dan");
        user.nickname = "Dan";
        // The nickname is first pushed to the server with NetManager.
        assertTrue(NetManager.updateUserInfo(user));
        assertTrue(NetManager.checkUserInfo(user));
        UserInfo stale = dao(user).getUserInfo();
        // The local copy is made stale; the refresh must replace both the nickname and the VIP
        // flag with the server's values.
        stale.nickname = "";
        stale.isVip = 1;
        assertEquals("ok", call(cb -> UserManager.getUserInfo(stale, cb)).success[0]);
        assertEquals("Dan", dao(user).getUserInfo().nickname);
        assertEquals(0, dao(user).getUserInfo().isVip);
    }

    @Test
    public void theTokenIsKeptForTwoWholeDays() throws Exception {
        UserInfo user = account("eve");
        UserManager manager = UserManager.getInstance();
        // getToken stores the token under "InviteToken" plus the userid, and stores its date under
        // "InviteTokenDate" plus the userid.
        String token = (String) call(manager::getToken).success[0];
        assertEquals(token, CommUtils.getPreference("InviteToken" + user.userid));
        // day is 86,400,000 ms. A date 2.5 days old still returns the same token; one 3 days old
        // gets a new token.
        long day = 24 * 3600 * 1000L;
        CommUtils.savePreference("InviteTokenDate" + user.userid, String.valueOf(System.currentTimeMillis() - 2 * day - day / 2));
        assertEquals(token, call(manager::getToken).success[0]);
        CommUtils.savePreference("InviteTokenDate" + user.userid, String.valueOf(System.currentTimeMillis() - 3 * day));
        assertNotEquals(token, call(manager::getToken).success[0]);
    }

    @Test
    public void thirdPartySignInAndBindingFindTheSameAccount() throws Exception {
        // The first sign-in through a channel creates an account and downloads its head image to a
        // non-empty file.
        UserInfo qq = (UserInfo) call(cb -> UserManager.loginOAuth("qq-token", "qq", "open-1", null, PN, cb)).success[0];
        assertTrue(new File(ProfileManager.getProfile(qq.userid).headImg).length() > 0);
        // Signing in again with the same channel and open id returns the same account.
        assertEquals(qq.userid, ((UserInfo) call(cb -> UserManager.loginOAuth("qq-token", "qq", "open-1", null, PN, cb)).success[0]).userid);
        UserInfo fb = (UserInfo) call(cb -> UserManager.loginOAuthInternational("fb-token", "fb", "fb-1", cb)).success[0];
        assertNotEquals(qq.userid, fb.userid);
        // An empty token is rejected with this error text, carried in the failed UserInfo.
        assertEquals("channel and token needed", ((UserInfo) call(cb -> UserManager.loginOAuth("", "qq", "open-3", null, PN, cb)).failed[0]).errorMsg);

        UserInfo user = account("fay");
        UserManager manager = UserManager.getInstance();
        // Binding returns the user with the channel's token stored in userwx or userfb, and the
        // local row keeps it.
        assertEquals("wx-token", ((UserInfo) call(cb -> manager.bindOAuth("wx-token", "wx", "open-2", "union-2", PN, cb)).success[0]).userwx);
        assertEquals("fb-2", ((UserInfo) call(cb -> manager.bindOAuthInternational("fb-2", "fb", "fb-2", cb)).success[0]).userfb);
        assertEquals("fb-2", dao(user).getUserInfo().userfb);
        // Signing in through the channel just bound returns fay's account.
        assertEquals(user.userid, ((UserInfo) call(cb -> UserManager.loginOAuth("wx-token", "wx", "open-2", "union-2", PN, cb)).success[0]).userid);
        // The open id signed in with at the start already belongs to another account, so binding
        // it fails.
        assertEquals("bound to another user", call(cb -> manager.bindOAuth("qq-token", "qq", "open-1", null, PN, cb)).failed[0]);

        // With no server answering, both sign-ins fail with a null first failure argument.
        NetManager.init(downUrl());
        assertNull(call(cb -> UserManager.loginOAuth("qq-token", "qq", "open-1", null, PN, cb)).failed[0]);
        assertNull(call(cb -> UserManager.loginOAuthInternational("fb-token", "fb", "fb-1", cb)).failed[0]);
    }

    @Test
    public void unbindClearsTheBindingAndDeleteEndsTheAccount() throws Exception {
        UserInfo user = account("gus");
        // The binding is made directly through NetManager before it is undone through UserManager.
        assertTrue(NetManager.bindOauth(user, "wx-token", "wx", null, null, null));
        UserManager manager = UserManager.getInstance();
        assertEquals("ok", call(cb -> manager.unbindOAuth(user, "wx", cb)).success[0]);
        // Unbinding sets the local userwx to an empty string; a second unbind fails with "not
        // bound".
        assertEquals("", dao(user).getUserInfo().userwx);
        assertEquals("not bound", call(cb -> manager.unbindOAuth(user, "wx", cb)).failed[0]);

        assertEquals("ok", call(manager::deleteUser).success[0]);
        // After deletion the old credentials get the bad-login text.
        assertEquals(BAD_LOGIN, login("gus", "pw"));
    }

    @Test
    public void aPurchaseIsAnsweredUnpaid() throws Exception {
        UserInfo user = account("hal");
        // The server does not verify this purchase, so the user stays without a valid VIP.
        assertEquals("purchase not verified", call(cb -> UserManager.saveGooglePayPurchaseData(user, "{\"orderId\":\"1\"}", "sig", cb)).failed[0]);
        assertFalse(UserManager.getInstance().isValidVip());
    }

    @Test
    public void anUploadedNoteCanBeSharedAsABottle() throws Exception {
        UserInfo user = account("ida");
        // A change record for note 1001_1 is uploaded first. Sharing that note succeeds, while
        // note 1001_2 gets "share bottle failed", and that text also arrives on the success
        // callback.
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"1001_1\",\"o\":\"add\"}"));
        assertEquals("share bottle succ", call(cb -> UserManager.shareBottle(user, "1001_1", cb)).success[0]);
        assertEquals("share bottle failed", call(cb -> UserManager.shareBottle(user, "1001_2", cb)).success[0]);
    }

    @Test
    public void theNoticeImageIsDownloadedThenTakenFromTheCache() throws Exception {
        // The first call downloads the notice image into a non-empty .png file; the second returns
        // the same path, taken from the cache.
        NoticeInfo notice = (NoticeInfo) call(cb -> UserManager.getIndexNotice(PN, cb)).success[0];
        File img = new File(notice.notice.img);
        assertTrue(img.getName().endsWith(".png") && img.length() > 0);
        assertEquals(img.getPath(), ((NoticeInfo) call(cb -> UserManager.getIndexNotice(PN, cb)).success[0]).notice.img);

        // A server whose image stream ends before its announced length leaves no cached image.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A second server on a free loopback port. Its /index.php answers with a notice whose
        // image is /cut.png on the same server with time "1".
        String base = "http://127.0.0.1:" + cut.getAddress().getPort();
        byte[] reply = ("{\"status\":\"success\",\"data\":{\"notice\":{\"img\":\"" + base + "/cut.png\",\"time\":\"1\"}}}").getBytes();
        cut.createContext("/index.php", ex -> { ex.sendResponseHeaders(200, reply.length); ex.getResponseBody().write(reply); ex.close(); });
        // The image reply announces 100 bytes but sends only 10.
        cut.createContext("/cut.png", ex -> { ex.sendResponseHeaders(200, 100); ex.getResponseBody().write(new byte[10]); ex.close(); });
        cut.start();
        NetManager.init(base + "/index.php");
        // The Result is not awaited; drain() waits for the background download to end before the
        // server stops.
        UserManager.getIndexNotice(PN, new Result());
        drain();
        cut.stop(0);
        // The cache file name is the md5 of the image URL followed by the notice time "1", plus
        // ".png"; no such file may remain.
        assertFalse(new File(GlobalFileAccessor.getInstance().cacheDir, CommUtils.md5(base + "/cut.png1") + ".png").exists());
    }

    @Test
    public void aReplyWithoutDataCarriesTheServersError() throws Exception {
        UserInfo user = account("jan");
        // A wrong stored password makes every call here come back without data.
        user.password = "stale";
        assertEquals(BAD_LOGIN, call(cb -> UserManager.getUserInfo(user, cb)).failed[0]);
        // checkoutNewData returns an empty result and leaves the server's message in
        // user.errorMsg.
        assertTrue(NetManager.checkoutNewData(user, 0).isEmpty());
        assertEquals(BAD_LOGIN, user.errorMsg);
        try {
            // checkoutOldData throws an IOException carrying the same message instead.
            NetManager.checkoutOldData(user, 0);
            fail();
        } catch (IOException e) {
            assertEquals(BAD_LOGIN, e.getMessage());
        }
    }

    @Test
    public void withTheServerDownTheCallersReportTheirFailureText() throws Exception {
        UserInfo user = account("kim");
        // downUrl() points NetManager at a loopback port with no server, so each caller reports
        // its own failure text; getTemplate's text is empty.
        NetManager.init(downUrl());
        assertEquals("注册失败", call(cb -> UserManager.registerUser(user("lee", "pw"), cb)).failed[0]);
        assertEquals("网络不可用!", call(cb -> UserManager.sendBindPhoneNumber(user, "13800000004", cb)).failed[0]);
        assertEquals("绑定手机号失败", call(cb -> UserManager.getInstance().bindPhoneNumber("13800000004", "1", cb)).failed[0]);
        assertEquals("获取信息失败", call(cb -> UserManager.getUserInfo(user, cb)).failed[0]);
        assertEquals("", call(cb -> NetManager.getTemplate(user, cb)).failed[0]);
    }
}
