/*
 * Tracks the app's current user and carries out the account operations that affect it. The current
 * user lives in the static userInfo field, which every instance and static method shares. initUser
 * chooses the id from the "userid" preference, or the device id when that is empty, and loads or
 * creates that user's row through NewUserDAO. Most server operations run a NetManager call on
 * AsyncTaskUtils, update the per-user database when it succeeds, and report to an ICallBack on
 * that worker thread. swapUser and swapUserToUserId broadcast through BaseWorker before calling
 * initUser, and swapUserToUserId first copies old login-name storage with doImportUserData.
 */
package com.weldario.mark.model.manager;

import android.text.TextUtils;

import com.weldario.mark.common.entity.SwapUserInfo;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.file.FileInfo;
import com.weldario.mark.common.file.GlobalFileAccessor;
import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.utils.AsyncTaskUtils;
import com.weldario.mark.common.utils.CommLog;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.database.NewUserDAO;
import com.weldario.mark.model.entity.DataTagInfo;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.ProfileInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.SyncInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.worker.BaseWorker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UserManager {
    /**
     * Created once by getInstance; because the constructor calls initUser, the first getInstance
     * call also loads the current user into the static userInfo.
     */
    private static UserManager instance = null;

    /**
     * The current user, shared by every method in the class. initUser replaces it, and it is null
     * when neither a stored id nor a device id is available. Several instance methods read its
     * fields without a null check, so they need a user to be loaded first.
     */
    static com.weldario.mark.model.entity.UserInfo userInfo;

    private UserManager() {
        // The returned value is ignored because initUser also assigns the static field.
        initUser();
    }

    public static UserManager getInstance() {
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops a second thread that passed the outer test from building another
        // instance.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化用户登录信息
     */
    private static UserInfo initUser() {
        // A stored account id takes precedence. The device id is used only when the preference is
        // missing or empty, and isDidUser treats that device-id user as the default, non-account
        // user.
        String userId = CommUtils.getPreference("userid", null);
        if (TextUtils.isEmpty(userId)) {
            userId = CommUtils.getDeviceId();
        }

        // Both sources empty leaves no current user, so callers of getUserInfo and isLogin see
        // null or false.
        if (userId == null || userId.isEmpty()) {
            userInfo = null;
        } else {
            userInfo = initUser(userId);
        }

        return userInfo;
    }



    /**
     * 初始化用户登录信息
     */
    private static UserInfo initUser(String userId) {
        // An empty id stores "" in the "userid" preference, so helpers that read that preference
        // do not keep pointing at the previous user.
        if (userId == null || userId.isEmpty()) {
            CommUtils.savePreference("userid", "");
            userInfo = null;
        } else {
            userInfo = new UserInfo();
            // The preference is written before the DAO is used, so the static gesture and sync
            // helpers, which look the user up by this preference, act on the same user as the
            // static field.
            CommUtils.savePreference("userid", userId);
            CommLog.d("userid "+userId);
            NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userId);
            // A user seen for the first time gets a row containing only the userid. The object is
            // then replaced by the stored row on the next line, so the static field always holds
            // what the database returns and not the freshly built object.
            if (!userDAO.existUser()) {
                userInfo.userid = userId;
                userDAO.addUser(userInfo); //直接把该用户信息存入数据库
            }

            userInfo = userDAO.getUserInfo();
            // Runs every time a user is set, including a swap to the same user.
            NotebookManager.resetErrorCount(userId);
        }
        return userInfo;
    }

    /**
     * 判断用户是否是默认登录用户
     *
     * @param userId 判断用户ID
     * @return 是-true; 否-false;
     */
    public static boolean isDidUser(String userId) {
        // userId must not be null, because equals is called on it. Only an id equal to the device
        // id counts as the default user.
        if (userId.equals(CommUtils.getDeviceId())) {
            //默认登录用户
            return true;
        } else {
            //账号登录
            return false;
        }
    }

    /**
     * 用户是否自动登录用户. <br/>
     * <li>true-自动登录用户;</li>
     * <li>false-非自动登录用户</li>
     *
     * @return boolean
     */
    public boolean isDidUser() {
        // Returns false when no user is loaded, unlike the static overload, which needs a non-null
        // id.
        return (userInfo != null && userInfo.userid.equals(CommUtils.getDeviceId()));
    }

    /**
     * 判断用户是否已登录
     */
    public boolean isLogin() {
        // Logged in means an account user is loaded. The device-id user and the no-user case both
        // return false.
        if (userInfo != null && !isDidUser()) {
            return true;
        }
        return false;
    }

    public boolean isValidVip() {
        boolean vipValid = false;
        // Needs a loaded user. A null or empty expiry means no VIP, and otherwise the parsed time
        // must lie after the current time for the result to be true.
        if (userInfo.vipExpireDate != null && !userInfo.vipExpireDate.equals("")) {
            long expireDate = CommUtils.stringToTime(userInfo.vipExpireDate, "yyyy-MM-dd hh:mm:ss");
            if (System.currentTimeMillis() < expireDate)
                vipValid = true;
        }

        return vipValid;
    }

    /**
     * 注册用户
     */
    public static void registerUser(final UserInfo user, final ICallBack callBack) {
        // Everything below runs on a worker thread, and callBack is invoked there. A rejected
        // registration reports user.errorMsg, and an IOException reports a fixed message.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.register(user)) {
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                        // An existing local row is left as it is. Registration only adds rows and
                        // does not change the current static user.
                        if (!userDAO.existUser()) {
                            userDAO.addUser(user);
                        }
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("注册失败");
                }
            }
        });
    }

    /**
     * 登陆用户.
     */
    public static void login(final UserInfo user, final ICallBack iCallBack) {
        // Not wrapped in AsyncTaskUtils: NetManager.login takes its own callback, and the local
        // database work below runs in whatever thread that callback uses.
        NetManager.login(user, new ICallBack() {
            @Override
            public void onSuccess(Object... objects) {
                NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), user.userid);
                if (!userDAO.existUser()) {
                    userDAO.addUser(user);
                } else {
                    // An existing row is refreshed with loginUpdateUser, while a new user is
                    // inserted whole. Either way the static current user is left unchanged.
                    DBManager.getNewUserDAO(CommUtils.getContext(), user.userid).loginUpdateUser(user);
                }
                iCallBack.onSuccess();
            }

            @Override
            public void onFailed(Object... objects) {
                // Only the first failure argument is passed on, so NetManager must supply at least
                // one.
                iCallBack.onFailed(objects[0]);
            }
        });
    }

    /**
     * OAuth登陆用户.
     *
     */
    public static void loginOAuth(final String oauth, final String channel,
                                  final String openid, final String unionid, final String packageName,
                                  final ICallBack callBack) {
        // A head image is fetched only for a user new to this device. Any failure in that step is
        // ignored so the login still succeeds. An exception from the network call or the database
        // fails the login with a null UserInfo.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfo userInfo = NetManager.loginOauth(oauth, channel, openid, unionid,packageName);
                    // A null result or an empty userid counts as failure, and the possibly null
                    // result object is what onFailed receives.
                    if (userInfo != null && !userInfo.userid.isEmpty()) {
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);

                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                            try {
                                // The image file is named after the md5 of loginname, so the same
                                // login name always writes to the same cache file.
                                String headImgName = CommUtils.md5(userInfo.loginname) + ".jpg";
                                String headImgPath = downloadHeadImg(headImgName,userInfo.headImg);
                                if (headImgPath != null){
                                    ProfileInfo profileInfo = new ProfileInfo();
                                    profileInfo.userid = userInfo.userid;
                                    profileInfo.userName = userInfo.loginname;
                                    profileInfo.nickName = userInfo.nickname;
                                    profileInfo.headImg = headImgPath;
                                    ProfileManager.editProfile(profileInfo);
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            userDAO.loginUpdateUser(userInfo);
                        }
                        // The static current user is not changed here. The new or updated row is
                        // stored under userInfo.userid only.
                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed((Object) null);
                }
            }
        });
    }

    /**
     * OAuth登陆用户.
     */
    public static void loginOAuthInternational(final String oauth, final String channel, final String channelId, final ICallBack callBack) {
        // Follows the same path as loginOAuth, with a different NetManager call that takes no
        // openid, unionid or package name.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final UserInfo userInfo = NetManager.loginOauthInternational(oauth, channel, channelId);
                    if (userInfo != null && !userInfo.userid.isEmpty()) {
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);

                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                            try {
                                String headImgName = CommUtils.md5(userInfo.loginname) + ".jpg";
                                String headImgPath = downloadHeadImg(headImgName,userInfo.headImg);
                                if (headImgPath != null){
                                    ProfileInfo profileInfo = new ProfileInfo();
                                    profileInfo.userid = userInfo.userid;
                                    profileInfo.userName = userInfo.loginname;
                                    profileInfo.nickName = userInfo.nickname;
                                    profileInfo.headImg = headImgPath;
                                    ProfileManager.editProfile(profileInfo);
                                }
                            } catch (Exception ignored) {
                            }
                        } else {
                            userDAO.loginUpdateUser(userInfo);
                        }
                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed((Object) null);
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private static boolean modifyPassword(UserInfo input) {
        // The server must accept the change before the local row is updated. A false result or any
        // exception returns false, so callers cannot tell a rejection from an error.
        try {
            if (NetManager.modifyPassword(input)) {
                NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), input.userid);
                userDAO.updateUser(input);
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void asyncModifyPassword(final UserInfo input, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // After a successful change, swapping to the same userid reloads the static
                // userInfo from the database. The in-memory user then matches the row updateUser
                // just wrote.
                if (UserManager.modifyPassword(input)) {
                    UserManager.getInstance().swapUser(input.userid, false);
                    callBack.onSuccess("ok");
                } else {
                    callBack.onFailed("修改密码失败");
                }
            }
        });
    }

    public void asyncBindPhoneAndModifyPwd(final String phoneNumber, final String verifyCode,
                                           final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty phone number is rejected before any network call.
                    if (phoneNumber.equals("")){
                        callBack.onFailed("手机号不能为空");
                    }
                    else {
                        // The new password has to be set on the current static user before this
                        // call. The phone is bound first, then the password is changed. A password
                        // failure after a successful bind leaves the phone stored locally and
                        // reports errorMsg.
                        if (userInfo.newPassword!=null && !userInfo.newPassword.equals("")){
                            if (NetManager.bindPhoneNumber(userInfo, phoneNumber, verifyCode)) {
                                userInfo.phoneNumber = phoneNumber;
                                NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                                userDAO.updateUser(userInfo);

                                if (UserManager.modifyPassword(userInfo)){
                                    // A swap to the same user reloads the static userInfo so that
                                    // it reflects the updated phone and password.
                                    UserManager.getInstance().swapUser(userInfo.userid, false);
                                    callBack.onSuccess("绑定成功");
                                }
                                else {
                                    callBack.onFailed(userInfo.errorMsg);
                                }

                            } else {
                                callBack.onFailed(userInfo.errorMsg);
                            }
                        }
                        else {
                            callBack.onFailed("密码不能为空");
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });

    }

    /**
     * 以当前用户的数据库保存用户信息
     */
    public static void modifyUserInfo(UserInfo input) {
        // The input is written into the current user's database whatever input.userid holds, and
        // the current user must be loaded.
        UserInfo curUserInfo = getInstance().getUserInfo();
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), curUserInfo.userid);
        userDAO.updateUser(input);
    }

    public static void updateMinVersion(UserInfo loginInfo, long min) {
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), loginInfo.userid);
        userDAO.updateMinVersion(min);
    }

    public static void updateMaxVersion(UserInfo loginInfo, long max) {
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), loginInfo.userid);
        userDAO.updateMaxVersion(max);
    }

    public static void getVersion(UserInfo loginInfo) {
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), loginInfo.userid);
        userDAO.getVersion(loginInfo);
    }

    /**
     * Reads the user from the "userid" preference, not from the static field. A missing preference
     * gives "", while an empty stored value is still passed to the DAO.
     */
    public static String getSyncTime() {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return "";
        }
        return DBManager.getNewUserDAO(CommUtils.getContext(), userid).getSyncTime();
    }

    public static void setSyncTime(UserInfo loginInfo) {
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), loginInfo.userid);
        userDAO.updateUserSyncTime();
    }

    /**
     * The gesture helpers all find the user through the "userid" preference, which initUser keeps
     * in step with the static user. Setters return false and getters return null when the
     * preference is missing.
     */
    public static Boolean setGesture(String gesture) {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return false;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        userDAO.setGesture(gesture);
        return true;
    }

    public static Boolean setGestureType(String gestureType) {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return false;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        userDAO.setGestureType(gestureType);
        return true;
    }

    public static String getGesture() {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return null;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        return userDAO.getGesture();
    }

    public static String getGestureType() {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return null;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        return userDAO.getGestureType();
    }

    public static Boolean setGestureError(int error) {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return false;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        userDAO.setGestureError(error);
        return true;
    }

    public static int getGestureError() {
        String userid = CommUtils.getPreference("userid", null);

        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        return userDAO.getGestureError();
    }

    /**
     * Clears the gesture and its error count together through a single DAO call.
     */
    public static Boolean resetGesture() {
        String userid = CommUtils.getPreference("userid", null);
        if (userid == null) {
            return false;
        }
        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userid);
        userDAO.resetGestureAndError();
        return true;
    }

    /**
     * 发送绑定码
     */
    public static void sendBindPhoneNumber(final UserInfo userInfo, final String phoneNumber, final ICallBack callBack) {
        // The parameter userInfo shadows the static current user, so the code sends for, and reads
        // errorMsg from, the object the caller passes in.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetManager.sendBindPhoneNumber(userInfo, phoneNumber)){
                        callBack.onSuccess("ok");
                    }
                    else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void bindPhoneNumber(final String phoneNumber, final String checkcode, final ICallBack callBack) {
        // Works on the static current user. On success the phone number is set in memory and then
        // written to that user's row.
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (phoneNumber.equals("")){
                        callBack.onFailed("手机号不能为空");
                    }
                    else {
                        if (NetManager.bindPhoneNumber(userInfo, phoneNumber, checkcode)) {
                            userInfo.phoneNumber = phoneNumber;
                            NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                            userDAO.updateUser(userInfo);
                            callBack.onSuccess("ok");
                        } else {
                            callBack.onFailed(userInfo.errorMsg);
                        }
                    }
                }
                catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });

    }

    /**
     * 发送短信密码重置码
     */
    public void sendSetPasswordBySms(final String phoneNum, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Passes the static user, which may be null here. The failure branch reports a
                    // generic message in that case instead of reading errorMsg.
                    if (NetManager.sendSetPasswordByPhoneNumber(userInfo, phoneNum)){
                        callBack.onSuccess("ok");
                    }
                    else {
                        if(userInfo!=null){
                            callBack.onFailed(userInfo.errorMsg);
                        }else{
                            callBack.onFailed("错误,请重试");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }

    /**
     * 通过短信验证码重置密码
     */
    public static void setPasswordBySms(final UserInfo user,
                                        final String mobile,
                                        final String checkcode,
                                        final String pwd1,
                                        final String pwd2,
                                        final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the server is changed, and no local row or current user is touched.
                    if (NetManager.setPasswordByPhoneNumber(user, mobile, checkcode, pwd1, pwd2)){
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(user.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定手机号失败");
                }
            }
        });
    }

    /**
     * 注册时发送短信验证码
     */
    public static void sendRegisterPhoneNumber(final UserInfo userInfo, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only asks the server to send a code. Nothing is stored locally.
                    if (NetManager.sendRegisterPhoneNumber(userInfo)){
                        callBack.onSuccess("ok");
                    }
                    else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("网络不可用!");
                }
            }
        });
    }

    /**
     * 提交短信验证码并注册
     */
    public static void phoneCheckAndRegister(final UserInfo userInfo, final String msgVerifyCode, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Like registerUser, a row is added only when the userid has none, and the
                    // current user is not switched.
                    if (NetManager.phoneCheckAndRegister(userInfo, msgVerifyCode)){
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                        }
                        callBack.onSuccess("ok");
                    }
                    else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("注册失败");
                }
            }
        });
    }

    /**
     * 更新用户信息
     */
    public static void getUserInfo(final UserInfo userInfo, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A static overload, unrelated to the instance getUserInfo(). It refreshes the
                    // passed object from the server and writes it through updateUserInfo.
                    if (NetManager.getUserInfo(userInfo)) {
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        userDAO.updateUserInfo(userInfo);
                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callBack.onFailed("获取信息失败");
                }
            }
        });
    }

    /**
     * 是否需要更新用户信息
     */
    public static boolean isNeedUpdateUserInfo() {
        // True only when a non-empty "username" preference exists and does not equal the device
        // id. expireNeedUpdateUserInfo removes that preference, after which this returns false.
        String userName = CommUtils.getPreference("username", null);
        return userName != null && !userName.equals("") && !isDidUser(userName);
    }

    public static boolean isNeedUpdateUserInfo(final UserInfo user) {
        String srcDataPath="";

        if(FileUtils.isExistExternalStore())
        {
            // The old data folder is "weldario/<loginname>" under external storage when present,
            // else under the app path. The result is true only when that folder and the old user
            // row both exist.
            srcDataPath = FileUtils.getExternalStorePath().concat("/") + "weldario"	+ File.separator + user.loginname;
        }
        else
        {
            srcDataPath = FileUtils.getAppContextPath(CommUtils.getContext()).concat("/") + "weldario" + File.separator + user.loginname;
        }

        File dir = new File(srcDataPath);
        // The DAO comes from getUserDAO, the old store keyed by login name, and not from
        // getNewUserDAO, which is keyed by userid.
        if(dir.exists() && DBManager.getUserDAO(CommUtils.getContext(), user.loginname).existUser())
            return true;
        else
            return false;
    }

    /**
     * 清除需要更新用户信息的标记
     */
    public  void expireNeedUpdateUserInfo() {
        CommUtils.removePreference("username");
    }

    public void bindOAuth(String auth, String channel, String authId, String unionId, String packageName, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Binds a third-party account to the static current user. The user object that
                    // NetManager receives is saved or refreshed locally and then handed to
                    // onSuccess.
                    if (NetManager.bindOauth(userInfo, auth, channel, authId, unionId, packageName)) {

                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                        }
                        else {
                            userDAO.loginUpdateUser(userInfo);
                        }

                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定失败");
                }
            }
        });
    }

    public void bindOAuthInternational(String auth, String channel, String authId, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same flow as bindOAuth, with the international call and an English failure
                    // message.
                    if (NetManager.bindOauthInternational(userInfo, auth, channel, authId)) {

                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                        }
                        else {
                            userDAO.loginUpdateUser(userInfo);
                        }

                        callBack.onSuccess(userInfo);
                    } else {
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("bind failed");
                }
            }
        });
    }


    public void unbindOAuth(final UserInfo oUserInfo, final String channel, final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the local field for the named channel is cleared. Any other channel
                    // string clears nothing locally, although the row is still saved.
                    if (NetManager.unbindUser(oUserInfo, channel)) {
                        if("email".equals(channel)){
                            oUserInfo.useremail = "";
                        }
                        if("qq".equals(channel)){
                            oUserInfo.userqq = "";
                        }
                        if("wx".equals(channel)){
                            oUserInfo.userwx = "";
                        }
                        if("fb".equals(channel)){
                            oUserInfo.userfb = "";
                        }
                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), oUserInfo.userid);
                        if (!userDAO.existUser()) {
                            userDAO.addUser(oUserInfo);
                        }
                        else {
                            userDAO.updateUser(oUserInfo);
                        }

                        callBack.onSuccess("ok");
                    } else {
                        callBack.onFailed(oUserInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callBack.onFailed("绑定失败");
                }
            }
        });
    }

    public void deleteUser(final ICallBack iCallBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the server request is made here. No local row or file is removed, and
                    // the current user is not switched.
                    boolean isSucc = NetManager.deleteUser(userInfo);
                    if (isSucc){
                        iCallBack.onSuccess("ok");
                    }else {
                        iCallBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iCallBack.onFailed("账号已删除");
                }
            }
        });
    }

    /**
     * 用户是否合法
     */
    public UserInfo getUserInfo() {
        // Returns null in two cases. One is an account user whose password is null. The other is
        // the default or missing user while ResourceManager's friend info has a non-empty
        // userName. In every other case the static user is returned, which may itself be null.
        if (userInfo != null
                && userInfo.userid != null
                && !isDidUser(userInfo.userid)) {
            if (userInfo.password == null) {
                return null;
            }
        } else {
            if (ResourceManager.getInstance()._friendInfo.userName != null &&
                    !ResourceManager.getInstance()._friendInfo.userName.isEmpty()) {
                return null;
            }
        }
        return userInfo;
    }

    /**
     * 切换用户
     */
    public void swapUser(String userId, boolean isToUserNewReg) {
        // With no current user, fromUser stays unset and the broadcast uses "" as the current id.
        SwapUserInfo input = new SwapUserInfo();
        String curUserid = "";
        if (userInfo != null) {
            curUserid = userInfo.userid;
            input.fromUser = userInfo.userid;
        }

        input.toUser = userId;
        input.isToUserNewReg = isToUserNewReg;
        // The broadcast goes out before initUser replaces the static user.
        BaseWorker.broadcastSwapUser(curUserid, input);
        getInstance().initUser(userId);
    }

    /**
     * Moves data kept under the old login-name storage into storage keyed by userid, then switches
     * to that userid; a failed import switches no user and returns false. fromUserInfo is filled
     * from the old DAO. Its username drives every read in doImportUserData.
     */
    public boolean swapUserToUserId(UserInfo userInfo){
        UserInfo fromUserInfo = new UserInfo();
        DBManager.getUserDAO(CommUtils.getContext(), userInfo.loginname).initUserInfo(fromUserInfo);
        if (!doImportUserData(fromUserInfo, userInfo)) {
            return false;
        }

        SwapUserInfo input = new SwapUserInfo();
        // For this swap the broadcast names the old username as its source, not a userid.
        String curUserName = userInfo.username;
        input.fromUser = userInfo.username;
        input.toUser = userInfo.userid;
        input.isToUserNewReg = false;
        BaseWorker.broadcastSwapUser(curUserName, input);
        getInstance().initUser(userInfo.userid);
        return true;
    }

    /**
     * 获取未同步笔记总数
     */
    public int getUnSyncCount() {
        // Needs a loaded user. The default device user reports all its notes, and an account user
        // reports the size of its sync queue.
        if (isDidUser(userInfo.userid)) {
            return NoteManager.getNoteTotalNum();
        } else {
            SyncManager manager = new SyncManager(userInfo);
            return manager.getSyncDataCount();
        }
    }

    /**
     * Copies everything stored for fUserInfo (keyed by username) into tUserInfo's storage (keyed
     * by userid). The order runs user row, profile, notes, tags, tag links, notebooks, sync and
     * pull queues, then files. An exception stops the copy at that step, keeps the earlier steps
     * and returns false; the old store stays for the next import.
     */
    public Boolean doImportUserData(UserInfo fUserInfo, UserInfo tUserInfo) {
        //同步时间、版本号等
        try {
            // The version range, sync time and gesture are copied onto the target object, then
            // written with separate DAO calls, because updateUser is followed here by dedicated
            // setters for these fields.
            tUserInfo.maxVersion = fUserInfo.maxVersion;
            tUserInfo.minVersion = fUserInfo.minVersion;
            tUserInfo.syncTime = fUserInfo.syncTime;
            tUserInfo.gesture = fUserInfo.gesture;
            DBManager.getNewUserDAO(CommUtils.getContext(), tUserInfo.userid).updateUser(tUserInfo);
            DBManager.getNewUserDAO(CommUtils.getContext(), tUserInfo.userid).updateMaxVersion(tUserInfo.maxVersion);
            DBManager.getNewUserDAO(CommUtils.getContext(), tUserInfo.userid).updateMinVersion(tUserInfo.minVersion);
            DBManager.getNewUserDAO(CommUtils.getContext(), tUserInfo.userid).setGesture(tUserInfo.gesture);
            //profile
            ProfileInfo profile = DBManager.getUserDAO(CommUtils.getContext(), fUserInfo.username).getProfile();
            // A null profile from the old store throws at this line. The catch then returns false,
            // leaving the user row written above.
            profile.userid = tUserInfo.userid;
            DBManager.getNewUserDAO(CommUtils.getContext(), tUserInfo.userid).addProfile(profile);
            //笔记数据
            ArrayList<DbDataInfo> dataInfos = DBManager.getDataDAO(CommUtils.getContext(), fUserInfo.username).findDataByAll();
            ArrayList<DbDataInfo> newInfos = new ArrayList<>();
            for (DbDataInfo dbDataInfo : dataInfos) {
                // Each note's mailPath is rewritten to the target user's category folder as
                // "<dataId>.eml". For example, a dataId of "a1" becomes categoryNotePath +
                // "/a1.eml", which matches where the file move at the end places it.
                String path = FileAccessor.getInstance(tUserInfo.userid).categoryNotePath;
                path = path + File.separator + dbDataInfo.dataId.concat(".eml");
                dbDataInfo.mailPath = path;
                newInfos.add(dbDataInfo);
            }
            DBManager.getDataDAO(CommUtils.getContext(), tUserInfo.userid).addBatchData(newInfos);
            //标签
            ArrayList<String> tags = DBManager.getTagDAO(CommUtils.getContext(), fUserInfo.username).findDataByAll();
            DBManager.getTagDAO(CommUtils.getContext(), tUserInfo.userid).addBatchData(tags);
            //标签笔记关联
            ArrayList<DataTagInfo> datatags = DBManager.getDataTagDAO(CommUtils.getContext(), fUserInfo.username).findAllDataTag();
            DBManager.getDataTagDAO(CommUtils.getContext(), tUserInfo.userid).addBatchDataTag(datatags);
            //笔记本
            ArrayList<String> cateTypes = new ArrayList<>();
            cateTypes.add("1010");
            ArrayList<DbDataInfo> notebooks = DBManager.getDataDAO(CommUtils.getContext(), fUserInfo.username)
                    .findCategoryDataByTime(true, cateTypes, 0L, 0L, 0,0);
            // Notebooks are written only when the old store returns some. Each old row is
            // converted with NoteBookInfo.init before the batch insert.
            if (notebooks != null && !notebooks.isEmpty()) {
                ArrayList<NoteBookInfo> noteBooks = new ArrayList<NoteBookInfo>();
                for (DbDataInfo info : notebooks) {
                    NoteBookInfo noteBookInfo = new NoteBookInfo();
                    noteBookInfo.init(info);
                    noteBooks.add(noteBookInfo);
                }
                DBManager.getNoteBookDAO(CommUtils.getContext(), tUserInfo.userid).addBatchData(noteBooks);
            }
            //推送、同步
            ArrayList<SyncInfo> syncList = DBManager.getSyncDAO(CommUtils.getContext(), fUserInfo.username).findDataByAll();
            DBManager.getSyncDAO(CommUtils.getContext(), tUserInfo.userid).addBatchData(syncList);
            ArrayList<PullInfo> pullList = DBManager.getPullDAO(CommUtils.getContext(), fUserInfo.username).findDataByAll();
            DBManager.getPullDAO(CommUtils.getContext(), tUserInfo.userid).addBatchData(pullList);

            //移动文件
            FileUtils.moveDirectory(FileAccessor.getInstance(fUserInfo.username).userPath,
                    FileAccessor.getInstance(tUserInfo.userid).userPath);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Boolean setBackground(FileInfo imgFile) {

        // Only the file name is stored, in a preference keyed per user. The file itself is copied
        // into INDEX_BACKGROUND_PATH unless it already sits there, and a failed copy returns
        // false.
        if (imgFile != null && imgFile.isExist()) {
            CommUtils.savePreference("index_background_file" + userInfo.userid, imgFile.filename);
            if (!imgFile.filepath.equals(ResourceManager.INDEX_BACKGROUND_PATH)) {
                FileInfo copyFile = new FileInfo(imgFile);
                copyFile.filepath = ResourceManager.INDEX_BACKGROUND_PATH;
                try {
                    FileUtils.copyFile(imgFile.getFile(), copyFile.getFile());
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    public FileInfo getBackground() {
        // No user, or an empty userid, gives no background.
        if (null == userInfo || "".equals(userInfo.userid)) {
            return null;
        } else {
            // With no stored name, an old background is moved from the per-user folder into
            // INDEX_BACKGROUND_PATH, and its name is stored once the move is done.
            String fn = CommUtils.getPreference("index_background_file" + userInfo.userid);
            if (null == fn || fn.equals("")) {
                //迁移旧路径下的背景图
                try {
                    String oldFileName = "index_background_img.jpg";
                    fn = oldFileName;
                    File oldFile = new File(FileAccessor.getInstance(userInfo.userid).indexBackgroundPath, oldFileName);
                    // When the old file is missing, fn falls back to "background_default.jpg",
                    // which is also looked up in INDEX_BACKGROUND_PATH. When the copy returns
                    // false, fn stays the old name but no preference is saved, so the migration is
                    // tried again on the next call.
                    if (oldFile.exists()) {
                        String newFileName = "index_background_img.jpg";
                        if (FileUtils.fileChannelCopy(oldFile, new File(ResourceManager.INDEX_BACKGROUND_PATH, newFileName))) {
                            FileUtils.deleteFile(oldFile);
                            CommUtils.savePreference("index_background_file" + userInfo.userid, newFileName);
                        }
                    } else
                        fn = "background_default.jpg";
                } catch (Exception ignored) {
                }
            }

            FileInfo bg = new FileInfo();
            bg.setFile(ResourceManager.INDEX_BACKGROUND_PATH + File.separator + fn);
            // Returns null whenever the chosen name does not exist in INDEX_BACKGROUND_PATH,
            // including the default.
            return bg.isExist() ? bg : null;
        }
    }
    
    public static void getIndexNotice(final String packageName, final ICallBack callBack) {
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // onSuccess is called only when a notice with an image is returned and a cached or
                // downloaded file is available. No callback runs in any other case.
                final NoticeInfo noticeInfo = NetManager.getNotice(packageName);
                if (noticeInfo != null && noticeInfo.notice != null){
                    String imgUrl = noticeInfo.notice.img;
                    // The cache name hashes the image URL together with the notice time, so a new
                    // time gives a new file and a new download, while an unchanged notice reuses
                    // the cached file.
                    File file = new File(GlobalFileAccessor.getInstance().cacheDir + File.separator + CommUtils.md5(imgUrl + noticeInfo.notice.time) + "." + FileInfo.getFileType(imgUrl));
                    if (!file.exists()){
                        String filePath = downloadHeadImg(file.getName(), imgUrl);
                        if (!TextUtils.isEmpty(filePath)){
                            noticeInfo.notice.img = file.getAbsolutePath();
                            callBack.onSuccess(noticeInfo);
                        }
                    }
                    else{
                        noticeInfo.notice.img = file.getAbsolutePath();
                        callBack.onSuccess(noticeInfo);
                    }
                }
            }
        });
    }

    /**
     * Downloads url into the shared cache directory under filename and returns the absolute path,
     * or null. A null filename returns null without any request. Success requires the byte count
     * read to reach the announced Content-Length exactly, or the stream's end when no length is
     * announced; a stream that ends before the announced length removes the file and returns null.
     */
    private static String downloadHeadImg(String filename,String url) {
        if (filename!=null){
            File targetFile = new File(GlobalFileAccessor.getInstance().cacheDir.getPath(), filename);
            HttpURLConnection connection = null;
            RandomAccessFile randomAccessFile = null;
            InputStream is = null;
            int fileLength = 0;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Sets a connect timeout of 5000 ms only. No read timeout is set, so a stalled
                // transfer is limited only by the platform defaults.
                connection.setConnectTimeout(5000);
                connection.setRequestMethod("GET");
                // HttpURLConnection returns -1 when the server sends no Content-Length, and the
                // checks below rely on that value.
                fileLength = connection.getContentLength(); // 获取文件大小
                // Any previous file with this name is replaced.
                if (targetFile.exists())
                    targetFile.delete();
                targetFile.createNewFile();
                randomAccessFile = new RandomAccessFile(targetFile, "rwd");
                // With a known length, the file is preallocated to that size and the writes fill
                // it from the start.
                if (fileLength != -1)
                    randomAccessFile.setLength(fileLength);

                int bufferSize = 1024 * 4;
                byte[] buffer = new byte[bufferSize];
                int length = -1;
                // 按照缓冲区的大小，循环读取
                int total = 0;
                is = connection.getInputStream();
                // Reads in 4096-byte chunks. For example, with a Content-Length of 10000, the
                // reads return 4096, 4096 and 1808, and the path is returned once total reaches
                // 10000. If the stream ends at 8192 instead, the file is deleted and null is
                // returned.
                while ((length = is.read(buffer)) != -1) {
                    randomAccessFile.write(buffer, 0, length);
                    total += length;
                    // The test is exact equality, so an announced length of 0 never matches and
                    // ends in deletion and null.
                    if (fileLength == total)
                        return targetFile.getAbsolutePath();
                }
                if (fileLength == -1)
                    return targetFile.getAbsolutePath();
                targetFile.delete();
                return null;
            } catch (Exception ex) {
                targetFile.delete();
                return null;
            } finally {
                // The finally block closes the stream and the file and disconnects, even when the
                // path was returned from inside the loop.
                try {
                    if (is != null)
                        is.close();
                    if (randomAccessFile != null)
                        randomAccessFile.close();
                    if (connection != null)
                        connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void getToken(final ICallBack iCallBack){
        // With no user, an empty id or the default device user, the method fails at once with ""
        // and starts no background work. A null callback is allowed here and below.
        if (null == userInfo || "".equals(userInfo.userid) || isDidUser()) {
            if (iCallBack != null)
                iCallBack.onFailed("");
            return;
        }

        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The token and the time it was saved are kept in preferences keyed by userid. A
                // new token is fetched when none is stored or when more than two whole days have
                // passed. For example, a gap of 3 × 86,400,000 ms gives days = 3, which triggers a
                // refresh.
                String token = CommUtils.getPreference("InviteToken" + userInfo.userid, null);
                String tokenDate = CommUtils.getPreference("InviteTokenDate" + userInfo.userid,"1433217600");
                long savedTime = Long.parseLong(tokenDate);
                // The elapsed time is divided by 86,400,000, the number of milliseconds in a day,
                // and the result is truncated to whole days.
                int days = Integer.parseInt(String.valueOf((System.currentTimeMillis() - savedTime) / (1000 * 60 * 60 * 24)));

                if (null == token || days > 2) {
                    try {
                        token = NetManager.getTokenByUserInfo(userInfo);
                        CommUtils.savePreference("InviteToken" + userInfo.userid, token);
                        CommUtils.savePreference("InviteTokenDate" + userInfo.userid,
                                System.currentTimeMillis() + "");
                    } catch (IOException e) {
                        // On a network error, the previously stored token, which may be null, is
                        // still passed to onSuccess, and the saved time is left unchanged.
                        e.printStackTrace();
                    }
                }
                if (iCallBack != null)
                    iCallBack.onSuccess(token);
            }
        });
    }

    public void getUsedMemory(final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                // A user who is not logged in, meaning the default device user or no user, reports
                // 0 without scanning the directory.
                if (!isLogin()){
                    callBack.onSuccess(0);
                    return;
                }
                String dataCacheDir = GlobalFileAccessor.getInstance().dataCacheDir.getAbsolutePath();
                // getFileSizes is divided by 1048576 (1024 × 1024) on longs, so fractions are
                // dropped before the conversion to float. For example, 3,500,000 bytes gives 3.0.
                final float usedSize = FileUtils.getFileSizes(new File(dataCacheDir)) / 1048576L;
                callBack.onSuccess(usedSize);
            }
        });
    }

    public static void checkLoginPassword(final String countryCode, String phoneNumber, final ICallBack iCallBack){
        NetManager.checkLoginPassword(countryCode, phoneNumber, new ICallBack() {
            @Override
            public void onSuccess(Object... results) {
                // Only the first result is forwarded, in both the success and failure paths.
                iCallBack.onSuccess(results[0]);
            }

            @Override
            public void onFailed(Object... results) {
                iCallBack.onFailed(results[0]);
            }
        });
    }

    public static void saveGooglePayPurchaseData(final UserInfo userInfo,final String order_str,final String signature,final ICallBack callBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // After the server accepts the purchase, the passed user object is inserted or
                    // updated locally and returned through onSuccess. Both a rejection and an
                    // exception report errorMsg.
                    if (NetManager.saveGooglePayPurchaseData(userInfo, order_str, signature)){

                        NewUserDAO userDAO = DBManager.getNewUserDAO(CommUtils.getContext(), userInfo.userid);
                        if (!userDAO.existUser()) {
                            userDAO.addUser(userInfo);
                        }
                        else {
                            userDAO.updateUser(userInfo);
                        }

                        callBack.onSuccess(userInfo);
                    }
                    else{
                        callBack.onFailed(userInfo.errorMsg);
                    }
                } catch (Exception e) {
                    callBack.onFailed(userInfo.errorMsg);
                  e.printStackTrace();
                }
            }
        });
    }

    public static void shareBottle(final UserInfo userInfo,final String eventId,final ICallBack iCallBack){
        AsyncTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Every outcome, including an exception, goes to onSuccess, and only the
                    // message text tells success from failure. onFailed is never called.
                    if (NetManager.shareBottle(userInfo, eventId)){
                        iCallBack.onSuccess("share bottle succ");
                    }
                    else{
                        iCallBack.onSuccess("share bottle failed");
                    }
                } catch (Exception e) {
                    iCallBack.onSuccess("share bottle failed");
                    e.printStackTrace();
                }
            }
        });
    }

}
