/*
 * Wraps most requests to the app's backend as static calls covering accounts, phone binding,
 * templates, sync records, reminders, sharing and purchases. Most methods fill a string map of
 * form fields, sign it with NetworkUtils.generateSignatureNew, and post it through the OkHttpUtils
 * singleton to the base address. Blocking methods use _postAsString and return a flag, object or
 * list, often copying the server's msg into user.errorMsg; callback methods use post and report
 * through ICallBack. Replies are read with org.json, and success means either a data key or a
 * status of success, depending on the method. The only shared state is the static base address,
 * which init may set and which falls back to a fixed default; four private readers copy reply
 * fields into a UserInfo.
 */
package com.weldario.mark.model.manager;

import android.text.TextUtils;

import com.weldario.mark.common.net.ICallBack;
import com.weldario.mark.common.net.IOkHttpCallback;
import com.weldario.mark.common.net.OkHttpUtils;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.FavoriteTemplateInfo;
import com.weldario.mark.model.entity.NoticeInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.common.entity.TemplateInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so no instance is ever needed and the base address is the one piece
 * of state every request shares.
 */
public class NetManager {
    /**
     * Base address for all signed requests except the log upload, which has its own fixed
     * endpoint; it stays null until init runs and is read only through getApi_base_url.
     */
    private static String api_base_url;

    /**
     * Null or empty input is accepted here; getApi_base_url then substitutes the fixed default on
     * the next request.
     */
    public static void init(String url) {
        api_base_url = url;
    }

    /**
     * Writes the default back into the field, so the check only matters until a non-empty value is
     * stored; init can still replace the value at any later time.
     */
    private static String getApi_base_url() {
        if (api_base_url == null || api_base_url.equals("")) {
            api_base_url = "https://api.notes.example/index.php";
        }
        return api_base_url;
    }

    /**
     * Asynchronous login. A null user returns with no callback at all. When the reply has a data
     * key, readLoginJsonObj copies its fields into this same user and onSuccess receives that
     * user; otherwise errorMsg gets the server's msg or a fixed parse-error text and onFailed
     * receives the user. user.loginname must be non-null because it is trimmed.
     */
    public static void login(final UserInfo user, final ICallBack iCallBack) {
        if (user == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.loginname.trim());
        params.put("password", user.password);
        // The act and method pair selects the login action; checkLoginPassword sends the same pair
        // with an untouched name and password.
        params.put("act", "all");
        params.put("method", "login");

        // Signing runs only once every request field is in the map, the same order each signed
        // request in this class follows.
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.has("data")) {
                        // On Android, getString on a nested object returns its JSON text, so data
                        // is re-parsed into a JSONObject; a data value that is not an object
                        // throws into the catch below.
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        // The user is changed in place, and the boolean this reader returns is not
                        // checked, so onSuccess still follows when reading stopped partway at a
                        // JSON error.
                        readLoginJsonObj(user, dataObj);
                        iCallBack.onSuccess(user);
                    } else {
                        // getString throws when msg is missing too, which lands in the catch and
                        // replaces the message with the fixed parse-error text.
                        user.errorMsg = json.getString("msg");
                        iCallBack.onFailed(user);
                    }
                } catch (JSONException e) {
                    user.errorMsg = "数据解析错误";
                    iCallBack.onFailed(user);
                }
            }
        });
    }

    /**
     * Blocking third-party login. Returns null when str or strChannel is null; otherwise it always
     * returns a new UserInfo, filled from data on success, holding the server msg or a parse-error
     * text on failure, or left blank with no errorMsg when _postAsString returns null. Network
     * failures surface as IOException.
     */
    public static UserInfo loginOauth(String str, String strChannel, String openid, String unionid, String pn) throws IOException {
        UserInfo user = new UserInfo();
        // Only str and strChannel gate the request; openid, unionid and pn go into the map
        // unchecked, null included.
        if (str != null && strChannel != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "login_third");
            params.put("str", str);
            params.put("channel", strChannel);
            params.put("openid", openid);
            params.put("pn", pn);
            params.put("unionid", unionid);
            NetworkUtils.generateSignatureNew(params);
            // _postAsString hands back the reply body directly, so this call waits for the server
            // before parsing.
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        readLoginJsonObj(user, dataObj);
                    } else {
                        user.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    user.errorMsg = "数据解析错误";
                }
            }
            return user;
        } else {
            return null;
        }
    }

    /**
     * Same flow as loginOauth, but the account is named by a single userid instead of openid,
     * unionid and pn, and the parse-error text is in English.
     */
    public static UserInfo loginOauthInternational(String str, String strChannel, String userid) throws IOException {
        UserInfo user = new UserInfo();
        if (str != null && strChannel != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("method", "login_third");
            params.put("str", str);
            params.put("channel", strChannel);
            params.put("userid", userid);
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        readLoginJsonObj(user, dataObj);
                    } else {
                        user.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    user.errorMsg = "parse data error";
                }
            }
            return user;
        } else {
            return null;
        }
    }

    /**
     * Checks stored credentials together with the secKey taken from usersign at login. True only
     * when data is present; readCheckUserInfoJsonObj then refreshes the user, leaving userid and
     * the VIP fields as they were. user.username must be non-null because it is trimmed, and
     * unlike most calls it is sent without ChangeUsername.
     */
    public static boolean checkUserInfo(UserInfo user) throws IOException {
        if (user == null) {
            return false;
        }
        boolean isLoginSuccess = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.username.trim());
        params.put("password", user.password);
        params.put("secKey", user.secKey);
        params.put("method", "checkuserinfo");

        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readCheckUserInfoJsonObj(user, dataObj);
                    isLoginSuccess = true;
                } else {
                    user.errorMsg = json.getString("msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isLoginSuccess;
    }

    /**
     * Registers with the trimmed login name, password and device id. True only when data is
     * present, after readRegisterJsonObj copies the new account's fields into user; a reply
     * without data stores msg, and a JSON error returns false with errorMsg unchanged.
     */
    public static boolean register(UserInfo user) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.loginname.trim());
        params.put("password", user.password);
        // deviceid is sent only by the two registration requests in this class, this one and
        // phoneCheckAndRegister.
        params.put("deviceid", CommUtils.getDeviceId());
        params.put("method", "register");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readRegisterJsonObj(user, dataObj);
                    return true;
                } else {
                    user.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends user.password as password_old and user.newPassword as password_new. On success the
     * reply goes through readCheckUserInfoJsonObj, so a password field in the reply replaces
     * user.password; without one, the caller keeps the old value there.
     */
    public static boolean modifyPassword(UserInfo user) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        // The name goes through ChangeUsername, whereas login, register and getTokenByUserInfo
        // send the trimmed loginname.
        params.put("username", ChangeUsername(user.username));
        params.put("password_old", user.password);
        params.put("password_new", user.newPassword);
        params.put("method", "modifypwd");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readCheckUserInfoJsonObj(user, dataObj);
                    return true;
                } else {
                    user.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns null when the local version text is empty, else a VersionInfo that always carries
     * the local version. url and info come from data when the server has content to offer; data
     * equal to null yields the up-to-date text, and a missing data key or bad JSON yields the
     * update-failed text.
     */
    public static VersionInfo checkVersion() throws IOException {
        String version = CommUtils.getVersion();
        if (version.equals("")) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", version);

        params.put("method", "checkversion");
        // Set before the request so the caller still sees the local version when _postAsString
        // returns null and nothing else is filled.
        info.version = version;
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String dataStr = json.getString("data");
                    // On Android a JSON null read through getString comes back as the text null,
                    // which is why the literal comparison sits next to the Java null check.
                    if (dataStr != null && !dataStr.equals("null")) {
                        JSONObject dataObj = new JSONObject(dataStr);
                        if (dataObj.has("url")) {
                            info.url = dataObj.getString("url");
                        }
                        if (dataObj.has("content")) {
                            info.info = dataObj.getString("content");
                        }
                    } else {
                        info.info = "现在是最新版本";
                    }
                } else {
                    info.info = "更新失败";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                info.info = "更新失败";
            }
        }
        return info;
    }

    /**
     * Identical to checkVersion except for the method value checkupdate, so both parse the reply
     * the same way and share the same fixed texts.
     */
    public static VersionInfo checkUpdate() throws IOException {
        String version = CommUtils.getVersion();
        if (version.equals("")) {
            return null;
        }
        VersionInfo info = new VersionInfo();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", version);

        params.put("method", "checkupdate");
        info.version = version;
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String dataStr = json.getString("data");
                    if (dataStr != null && !dataStr.equals("null")) {
                        JSONObject dataObj = new JSONObject(dataStr);
                        if (dataObj.has("url")) {
                            info.url = dataObj.getString("url");
                        }
                        if (dataObj.has("content")) {
                            info.info = dataObj.getString("content");
                        }
                    } else {
                        info.info = "现在是最新版本";
                    }
                } else {
                    info.info = "更新失败";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                info.info = "更新失败";
            }
        }
        return info;
    }

    /**
     * Sends the bindphonenum request with checknum left empty; bindPhoneNumber sends the same
     * method with a code filled in. True only for status success; a non-success status copies msg
     * when present, and a reply without status returns false with errorMsg unchanged.
     */
    public static boolean sendBindPhoneNumber(UserInfo user, String mobile) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("mobile", mobile);
        // An empty checknum is the only thing that separates this request from the one
        // bindPhoneNumber sends.
        params.put("checknum", "");
        params.put("method", "bindphonenum");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        user.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same request and reply handling as sendBindPhoneNumber, except checkNum is passed through as
     * given.
     */
    public static boolean bindPhoneNumber(UserInfo user, String mobile, String checkNum) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("mobile", mobile);
        params.put("checknum", checkNum);
        params.put("method", "bindphonenum");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        user.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends phonefindpwd with only the mobile filled and the code and both new-password fields
     * empty; setPasswordByPhoneNumber sends the same method with all four filled. The user serves
     * only to receive errorMsg, yet a null user still returns false before any request.
     */
    public static boolean sendSetPasswordByPhoneNumber(UserInfo user, String mobile) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("checknum", "");
        params.put("password_new1", "");
        params.put("password_new2", "");
        params.put("method", "phonefindpwd");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        user.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Both new-password values are sent exactly as given; nothing here compares them, so any match
     * check rests with the server's reply.
     */
    public static boolean setPasswordByPhoneNumber(UserInfo user, String mobile, String checknum, String password_new1, String password_new2) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", mobile);
        params.put("checknum", checknum);
        params.put("password_new1", password_new1);
        params.put("password_new2", password_new2);
        params.put("method", "phonefindpwd");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        user.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns a Boolean that is never null. A null reply sets a fixed no-response text and any
     * parse problem sets a fixed data-error text, including a missing status key, because
     * getString throws and the catch takes every Exception.
     */
    public static Boolean createCountersign(UserInfo user, String countersign) throws IOException {

        Boolean result = false;
        if (user == null) {
            return result;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("countersign", countersign);
        params.put("method", "userinvitation");
        NetworkUtils.generateSignatureNew(params);
        String strResult = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (strResult != null) {
            try {
                JSONObject json = new JSONObject(strResult);
                String status = json.getString("status");
                if ("success".equals(status)) {
                    result = true;
                } else if (json.has("msg")) {
                    user.errorMsg = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                user.errorMsg = "服务器数据异常";
            }
        } else {
            user.errorMsg = "服务器无响应";
        }
        return result;
    }

    /**
     * Returns data.token as text, or null when user is null, the reply is empty, data or token is
     * absent, or the JSON is bad; errorMsg is never set here.
     */
    public static String getTokenByUserInfo(UserInfo user) throws IOException {
        if (user == null) {
            return null;
        }
        String token = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.loginname.trim());
        params.put("password", user.password);
        params.put("method", "makeusertoken");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("token")) {
                        token = dataObj.getString("token");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return token;
    }

    /**
     * Variant without credentials that sends only the current time in milliseconds. Each item must
     * carry all six keys read below; getString throws on the first missing one, and since items
     * are added as they are read, the list keeps only earlier items. Example: if the third item
     * lacks size, the returned list holds two entries.
     */
    public static ArrayList<TemplateInfo> getTemplate() throws IOException {

        ArrayList<TemplateInfo> array = new ArrayList<TemplateInfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", "" + System.currentTimeMillis());
        params.put("method", "template_lock");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                // Items are read only when status is success; any other reply returns the empty
                // list.
                if (json.has("status") && json.getString("status").equals("success")) {
                    String dataStr = json.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    // items is read as text and re-parsed, which accepts either a real JSON array
                    // or a string holding array text.
                    JSONArray ary = new JSONArray(dataObj.getString("items"));
                    for (int i = 0; i < ary.length(); i++) {
                        TemplateInfo info = new TemplateInfo();
                        JSONObject aryObj = ary.getJSONObject(i);
                        info.templateName = aryObj.getString("template_name");
                        info.template_id = aryObj.getString("template_id");
                        info.thumbnail_url = aryObj.getString("thumbnail_url");
                        info.protocol_name = aryObj.getString("protocol_name");
                        info.templateUrl = aryObj.getString("down_url");
                        info.templateSize = aryObj.getString("size");
                        array.add(info);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Callback form for a signed-in user; a null user returns with no callback. onSuccess gets a
     * new JSONObject holding only the configuer and items arrays that were present. onFailed gets
     * that object with msg when the server gave one, an empty or partly filled object on other
     * non-success or parse-error replies, and an empty string when onFailure reports a transport
     * error.
     */
    public static void getTemplate(final UserInfo user, final ICallBack iCallBack) {
        if (user == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("method", "template_lock");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                // Created before parsing so the failure path can still hand over whatever was
                // copied, such as configuer when a later items parse throws.
                JSONObject finalJson = new JSONObject();
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            String dataStr = json.getString("data");
                            JSONObject dataObj = new JSONObject(dataStr);
                            if (dataObj.has("configuer")) {
                                // The key is copied under the server's own spelling, so callers
                                // must read configuer exactly as written.
                                finalJson.put("configuer", new JSONArray(dataObj.getString("configuer")));
                            }
                            if (dataObj.has("items")) {
                                finalJson.put("items", new JSONArray(dataObj.getString("items")));
                            }
                            iCallBack.onSuccess(finalJson);
                            return;
                        } else if (json.has("msg")) {
                            finalJson.put("msg", json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iCallBack.onFailed(finalJson);
            }

            @Override
            public void onFailure(Request request, Exception e) {
                iCallBack.onFailed("");
            }
        });
    }

    /**
     * Looks up one template by protocol_name. Returns null for a null or empty name, a non-success
     * status, a null reply or bad JSON; otherwise TemplateInfo.parseJSONObject fills the result
     * from the whole data object.
     */
    public static TemplateInfo getTemplateByName(String protocol_name) throws IOException {
        if (protocol_name == null || protocol_name.equals("")) {
            return null;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "template_lock");
        params.put("protocol_name", protocol_name);
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    String dataStr = json.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    TemplateInfo info = new TemplateInfo();
                    info.parseJSONObject(dataObj);
                    return info;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Never throws: the catch takes every Exception, including the IOException from _postAsString,
     * so a network failure and bad JSON both end in the list as parsed so far, possibly empty.
     */
    public static ArrayList<TemplateInfo> getTemplateListByThemeId(String theme_id) {
        ArrayList<TemplateInfo> array = new ArrayList<TemplateInfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", "" + System.currentTimeMillis());
        params.put("theme_id", theme_id);
        params.put("method", "theme_template_lock");
        NetworkUtils.generateSignatureNew(params);
        try {
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    String dataStr = json.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    if (dataObj.has("items")) {
                        JSONArray ary = new JSONArray(dataObj.getString("items"));
                        for (int i = 0; i < ary.length(); i++) {

                            JSONObject aryObj = ary.getJSONObject(i);

                            TemplateInfo info = new TemplateInfo();
                            info.parseJSONObject(aryObj);

                            array.add(info);

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Callback form with the same finalJson contract as the user form of getTemplate, except that
     * a parse error is not logged and no onFailure override is given here, so transport failures
     * follow IOkHttpCallback's own handling.
     */
    public static void getTemplateListByThemeId(final UserInfo user, String theme_id, final ICallBack iCallBack) {
        if (user == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("theme_id", theme_id);
        params.put("method", "theme_template_lock");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                JSONObject finalJson = new JSONObject();
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.has("status")) {
                        if (json.getString("status").equals("success")) {
                            String dataStr = json.getString("data");
                            JSONObject dataObj = new JSONObject(dataStr);
                            if (dataObj.has("configuer")) {
                                finalJson.put("configuer", new JSONArray(dataObj.getString("configuer")));
                            }
                            if (dataObj.has("items")) {
                                finalJson.put("items", new JSONArray(dataObj.getString("items")));
                            }
                            iCallBack.onSuccess(finalJson);
                            return;
                        } else if (json.has("msg")) {
                            finalJson.put("msg", json.getString("msg"));
                        }
                    }
                } catch (Exception e) {
                }
                iCallBack.onFailed(finalJson);
            }
        });
    }

    /**
     * Unlike the template lists, items is read with getJSONArray, so it must be a real JSON array;
     * a string holding array text throws and the list comes back empty.
     */
    public static ArrayList<ThemeInfo> getThemeList() throws IOException {
        ArrayList<ThemeInfo> array = new ArrayList<ThemeInfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "theme");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("items")) {
                        JSONArray ary = dataObj.getJSONArray("items");
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject aryObj = ary.getJSONObject(i);
                            ThemeInfo info = new ThemeInfo();
                            info.parseJSONObject(aryObj);
                            array.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Sends the mobile_reg request with only user.phoneNumber. user must be non-null, since its
     * fields are read with no null check; true only for status success.
     */
    public static boolean sendRegisterPhoneNumber(UserInfo user) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", user.phoneNumber);
        params.put("method", "mobile_reg");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        return true;
                    } else if (json.has("msg")) {
                        user.errorMsg = json.getString("msg");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same mobile_reg method as sendRegisterPhoneNumber, now with password, device id and the
     * received checknum. Success is judged by a data key rather than by status, and
     * readRegisterJsonObj then copies the account fields into user.
     */
    public static boolean phoneCheckAndRegister(UserInfo user, String checknum) throws IOException {
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", user.phoneNumber);
        params.put("password", user.password);
        params.put("deviceid", CommUtils.getDeviceId());
        params.put("checknum", checknum);
        params.put("method", "mobile_reg");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readRegisterJsonObj(user, dataObj);
                    return true;
                } else {
                    user.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Returns a PullInfo that is never null: untouched for a null user, a null reply, a reply
     * without data.items, or bad JSON. items must be an object with s, o and v, while folder is
     * optional; fields set before a parse error stay set, so dataId may be filled while version is
     * not.
     */
    public static PullInfo getMailFolder(UserInfo user, String dataId) throws IOException {
        PullInfo pullInfo = new PullInfo();
        if (user == null) {
            return pullInfo;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("dataid", dataId);
        params.put("method", "versionfolder");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("items")) {
                        JSONObject itemObj = new JSONObject(dataObj.getString("items"));
                        pullInfo.dataId = itemObj.getString("s");
                        pullInfo.operate = itemObj.getString("o");
                        // getLong accepts a JSON number or numeric text, so a v of 42 or "42" both
                        // give 42.
                        pullInfo.version = itemObj.getLong("v");
                        if (itemObj.has("folder")) {
                            pullInfo.folder = itemObj.getString("folder");
                        }
                        return pullInfo;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pullInfo;
    }

    /**
     * Sends only the nickname; an empty nickname returns false before any request, and user with
     * its nickname must be non-null. errorMsg is never set, so callers learn only pass or fail.
     */
    public static Boolean updateUserInfo(UserInfo user) throws IOException {
        if (user.nickname.equals("")) {
            return false;
        }
        Boolean result = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("nickname", user.nickname);

        params.put("method", "userinfo");
        NetworkUtils.generateSignatureNew(params);
        String strResult = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (strResult != null) {
            try {
                JSONObject json = new JSONObject(strResult);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns a raw list of string maps, one per entry of data, each holding whichever of key,
     * name and icon that entry had. data is read with getJSONArray, so it must be a real array; on
     * any parse error the list keeps the entries read before it.
     */
    public static ArrayList getCollectionConfig(String strChannel) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channel", strChannel);
        params.put("method", "collect_config");
        NetworkUtils.generateSignatureNew(params);
        String strResult = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        ArrayList array = new ArrayList();
        if (strResult != null) {
            try {
                JSONObject json = new JSONObject(strResult);
                if (json.has("data")) {
                    JSONArray dataAry = json.getJSONArray("data");
                    for (int i = 0; i < dataAry.length(); i++) {
                        JSONObject itemObj = (JSONObject) dataAry.get(i);

                        HashMap<String, String> map = new HashMap<String, String>();
                        if (itemObj.has("key")) {
                            map.put("key", itemObj.getString("key"));

                        }
                        if (itemObj.has("name")) {
                            map.put("name", itemObj.getString("name"));
                        }
                        if (itemObj.has("icon")) {
                            map.put("icon", itemObj.getString("icon"));
                        }

                        array.add(map);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * A null content returns false, while a null channel falls back to a fixed default before
     * sending. user must be non-null. The content travels under the url key, and success is a
     * plain status check that never sets errorMsg.
     */
    public static Boolean postCollection(UserInfo user, String strContent, String strChannel) throws IOException {
        if (strContent == null) {
            return false;
        }
        if (strChannel == null) {
            strChannel = "weixin";
        }
        Boolean result = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("channel", strChannel);
        params.put("url", strContent);
        params.put("method", "collect_url");
        NetworkUtils.generateSignatureNew(params);
        String strResult = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (strResult != null) {
            try {
                JSONObject json = new JSONObject(strResult);
                if (json.has("status")) {
                    if (json.getString("status").equals("success")) {
                        result = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Success needs two levels: status success and a data object whose asyn value is success.
     * Every exception, network ones included, is caught and yields false, so this method never
     * throws even though it performs a request.
     */
    public static Boolean updateJsonFile(UserInfo user, String str) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("str", str);
        params.put("method", "asyn_mail");


        try {
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("asyn") && dataObj.getString("asyn").equals("success")) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads profile and VIP fields into user via readUserInfoJsonObj and returns true only when
     * data is present. Like checkUserInfo, it trims username instead of passing it through
     * ChangeUsername.
     */
    public static boolean getUserInfo(UserInfo user) throws IOException {
        if (user == null) {
            return false;
        }
        boolean isReadSuccess = false;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", user.username.trim());
        params.put("password", user.password);
        params.put("method", "getuserinfo");
        // type is fixed to vip for every call; getuserinfo is never sent without it.
        params.put("type", "vip");

        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readUserInfoJsonObj(user, dataObj);
                    isReadSuccess = true;
                } else {
                    user.errorMsg = json.getString("msg");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isReadSuccess;
    }

    /**
     * Copies each key present in the login reply into user and leaves absent keys' fields
     * unchanged, so a sparse reply keeps earlier values. Returns false on a JSON error, with
     * fields read before the error already written.
     */
    private static boolean readLoginJsonObj(UserInfo user, JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            if (object.has("uid")) {
                user.userid = object.getString("uid");
            }
            if (object.has("username")) {
                user.username = object.getString("username");
            }
            if (object.has("password")) {
                user.password = object.getString("password");
            }
            if (object.has("loginname")) {
                user.loginname = object.getString("loginname");
            }
            if (object.has("email")) {
                user.email = object.getString("email");
            }
            if (object.has("nickname")) {
                user.nickname = object.getString("nickname");
            }

            if (object.has("mobile")) {
                user.phoneNumber = object.getString("mobile");
            }
            if (object.has("useremail")) {
                user.useremail = object.getString("useremail");
            }
            if (object.has("userwx")) {
                user.userwx = object.getString("userwx");
            }
            if (object.has("userqq")) {
                user.userqq = object.getString("userqq");
            }
            if (object.has("userfb")) {
                user.userfb = object.getString("userfb");
            }
            if (object.has("usersign")) {
                user.secKey = object.getString("usersign");
            }
            // registerType is read as text and converted with Integer.valueOf, so a JSON value of
            // 2 or "2" both yield 2.
            if (object.has("registerType")) {
                user.registerType = Integer.valueOf(object.getString("registerType"));
            }
            if (object.has("headImg")) {
                user.headImg = object.getString("headImg");
            }
            // The reply's expiredate key lands in vipExpireDate, while expireVip further down
            // keeps its own name.
            if (object.has("expiredate")) {
                user.vipExpireDate = object.getString("expiredate");
            }
            if (object.has("isVip")) {
                // 0：非会员 1：是会员
                user.isVip = object.getBoolean("isVip") ? 1 : 0;
            }
            if (object.has("expireVip")) {
                user.expireVip = object.getString("expireVip");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Register reader: the same keys as readLoginJsonObj except userfb, headImg, expiredate, isVip
     * and expireVip, which it never touches.
     */
    private static boolean readRegisterJsonObj(UserInfo user, JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            if (object.has("uid")) {
                user.userid = object.getString("uid");
            }
            if (object.has("username")) {
                user.username = object.getString("username");
            }
            if (object.has("password")) {
                user.password = object.getString("password");
            }
            if (object.has("loginname")) {
                user.loginname = object.getString("loginname");
            }
            if (object.has("email")) {
                user.email = object.getString("email");
            }
            if (object.has("nickname")) {
                user.nickname = object.getString("nickname");
            }

            if (object.has("mobile")) {
                user.phoneNumber = object.getString("mobile");
            }
            if (object.has("useremail")) {
                user.useremail = object.getString("useremail");
            }
            if (object.has("userwx")) {
                user.userwx = object.getString("userwx");
            }
            if (object.has("userqq")) {
                user.userqq = object.getString("userqq");
            }
            if (object.has("usersign")) {
                user.secKey = object.getString("usersign");
            }
            if (object.has("registerType")) {
                user.registerType = Integer.valueOf(object.getString("registerType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Same keys as readRegisterJsonObj minus uid, so a credential check or password change never
     * alters user.userid.
     */
    private static boolean readCheckUserInfoJsonObj(UserInfo user, JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            if (object.has("username")) {
                user.username = object.getString("username");
            }
            if (object.has("password")) {
                user.password = object.getString("password");
            }
            if (object.has("loginname")) {
                user.loginname = object.getString("loginname");
            }
            if (object.has("email")) {
                user.email = object.getString("email");
            }
            if (object.has("nickname")) {
                user.nickname = object.getString("nickname");
            }

            if (object.has("mobile")) {
                user.phoneNumber = object.getString("mobile");
            }
            if (object.has("useremail")) {
                user.useremail = object.getString("useremail");
            }
            if (object.has("userwx")) {
                user.userwx = object.getString("userwx");
            }
            if (object.has("userqq")) {
                user.userqq = object.getString("userqq");
            }
            if (object.has("usersign")) {
                user.secKey = object.getString("usersign");
            }
            if (object.has("registerType")) {
                user.registerType = Integer.valueOf(object.getString("registerType"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Profile reader for getUserInfo: it leaves uid, username, password, loginname and email alone
     * and adds the VIP flag and expireVip; isVip becomes 1 for true and 0 for false, and
     * getBoolean accepts a JSON boolean or the text true or false.
     */
    private static boolean readUserInfoJsonObj(UserInfo user, JSONObject object) {
        if (object == null) {
            return false;
        }
        try {
            if (object.has("nickname")) {
                user.nickname = object.getString("nickname");
            }

            if (object.has("mobile")) {
                user.phoneNumber = object.getString("mobile");
            }
            if (object.has("useremail")) {
                user.useremail = object.getString("useremail");
            }
            if (object.has("userwx")) {
                user.userwx = object.getString("userwx");
            }
            if (object.has("userqq")) {
                user.userqq = object.getString("userqq");
            }
            if (object.has("usersign")) {
                user.secKey = object.getString("usersign");
            }
            if (object.has("registerType")) {
                user.registerType = Integer.valueOf(object.getString("registerType"));
            }
            if (object.has("isVip")) {
                user.isVip = object.getBoolean("isVip") ? 1 : 0;
            }
            if (object.has("expireVip")) {
                user.expireVip = object.getString("expireVip");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    // Appends the service mail domain when the user name has none
    private static String ChangeUsername(String username) {
        // The suffix counts as present wherever it appears in the name, and a null username
        // throws. Example: a bare name gets the suffix appended, while a name already holding it
        // comes back as is, so applying this twice changes nothing.
        if (username.indexOf("@notes.example") < 0) {
            username = username + "@notes.example";
        }
        return username;
    }

    /**
     * Links a third-party account to the signed-in user. Returns false with no request when str or
     * strChannel is null; otherwise user must be non-null. On a data reply only username,
     * loginname and the three social-id fields are copied back, and true is returned even if none
     * were present.
     */
    public static boolean bindOauth(UserInfo user, String str, String strChannel, String openid, String unionid, String pn) throws IOException {
        if (str != null && strChannel != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", ChangeUsername(user.username));
            params.put("password", user.password);
            params.put("str", str);
            params.put("channel", strChannel);
            params.put("method", "bindthird");
            params.put("openid", openid);
            params.put("pn", pn);
            params.put("unionid", unionid);
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        if (dataObj.has("username")) {
                            user.username = dataObj.getString("username");
                        }
                        if (dataObj.has("loginname")) {
                            user.loginname = dataObj.getString("loginname");
                        }
                        if (dataObj.has("userwx")) {
                            user.userwx = dataObj.getString("userwx");
                        }
                        if (dataObj.has("userqq")) {
                            user.userqq = dataObj.getString("userqq");
                        }
                        if (dataObj.has("userfb")) {
                            user.userfb = dataObj.getString("userfb");
                        }
                        return true;
                    } else {
                        user.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Same as bindOauth, with a single userid in place of openid, unionid and pn.
     */
    public static boolean bindOauthInternational(UserInfo user, String str, String strChannel, String userid) throws IOException {
        if (str != null && strChannel != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("username", ChangeUsername(user.username));
            params.put("password", user.password);
            params.put("str", str);
            params.put("channel", strChannel);
            params.put("method", "bindthird");
            params.put("userid", userid);
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("data")) {
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        if (dataObj.has("username")) {
                            user.username = dataObj.getString("username");
                        }
                        if (dataObj.has("loginname")) {
                            user.loginname = dataObj.getString("loginname");
                        }
                        if (dataObj.has("userwx")) {
                            user.userwx = dataObj.getString("userwx");
                        }
                        if (dataObj.has("userqq")) {
                            user.userqq = dataObj.getString("userqq");
                        }
                        if (dataObj.has("userfb")) {
                            user.userfb = dataObj.getString("userfb");
                        }
                        return true;
                    } else {
                        user.errorMsg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Returns data deserialized by Gson into a NoticeInfo, or null for a non-success status, a
     * null reply or any exception, network errors included, since the catch takes every Exception.
     * The anonymous TypeToken subclass captures NoticeInfo as the target type.
     */
    public static NoticeInfo getNotice(String pn) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "sdk_notice");
        params.put("pn", pn);
        try {
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    String dataStr = json.getString("data");
                    return new Gson().fromJson(dataStr, new TypeToken<NoticeInfo>() {
                    }.getType());
                }
            }
        } catch (Exception e1) {

        }
        return null;
    }

    /**
     * user must be non-null. True only for status success; otherwise msg is copied when present.
     * Exceptions, network ones included, return false and leave errorMsg unchanged.
     */
    public static Boolean deleteUser(UserInfo user) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "deleteuser");
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        try {
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    return true;
                }
                // Reached only for a non-success status, so msg is read from failed replies alone.
                if (json.has("msg")) {
                    user.errorMsg = json.getString("msg");
                }
            }
        } catch (Exception e1) {

        }
        return false;
    }

    /**
     * Same request shape and reply handling as deleteUser, with channel added to the fields.
     */
    public static Boolean unbindUser(UserInfo user, String channel) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "unbinduser");
        params.put("channel", channel);
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        try {
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    return true;
                }
                if (json.has("msg")) {
                    user.errorMsg = json.getString("msg");
                }
            }
        } catch (Exception e1) {

        }
        return false;
    }

    /**
     * True only when status is success and data.bind equals yes. A success reply whose bind is
     * anything else falls through to the msg check, so errorMsg may be set even though status was
     * success.
     */
    public static Boolean checkTemplateBindStatus(UserInfo user) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "checktemplatebind");
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        try {
            NetworkUtils.generateSignatureNew(params);
            String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
            if (result != null) {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    String dataStr = json.getString("data");
                    JSONObject dataObj = new JSONObject(dataStr);
                    if (dataObj.has("bind") && dataObj.getString("bind").equals("yes")) {
                        return true;
                    }
                }
                if (json.has("msg")) {
                    user.errorMsg = json.getString("msg");
                }
            }
        } catch (Exception e1) {

        }
        return false;
    }

    /**
     * Fetches the union id for an access token from an external OAuth endpoint; this request is
     * neither signed nor sent to the base address. onSuccess gets the union id text, and onFailed
     * with no argument covers transport errors, HTTP errors, bad JSON and a reply without unionid.
     */
    public static void getTencentUnionID(String accessToken, final ICallBack iCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", accessToken);
        params.put("unionid", "1");
        OkHttpUtils.getInstance().post("https://graph.qq.com/oauth2.0/me", params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                String strResult = (String) result;
                if (strResult != null) {
                    // Null replies, and replies that do not start with callback, reach neither
                    // callback. Example: callback( {"openid":"a","unionid":"b"} ); is cut to the
                    // text between the first ( and the last ), which parses to an object whose
                    // unionid is b.
                    if (strResult.startsWith("callback")) {
                        // The response is JSONP: strip the "callback( ... )" wrapper
                        String jsonStr = strResult.substring(strResult.indexOf("(") + 1, strResult.lastIndexOf(")"));
                        try {
                            JSONObject json = new JSONObject(jsonStr);
                            if (json.has("unionid")) {
                                String unionID = json.getString("unionid");
                                iCallback.onSuccess(unionID);
                                return;
                            }
                        } catch (Exception e1) {
                        }
                        iCallback.onFailed();
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                iCallback.onFailed();
            }

            @Override
            public void onError(Response response, int code, Exception e) {
                iCallback.onFailed();
            }
        });
    }

    /**
     * Uploads a local log file's text to a separate log endpoint. The Boolean has three states:
     * null when the app version is unknown, false when the file is missing or the upload is not
     * acknowledged, true when the reply's data is JSON null.
     */
    public static Boolean syncLocalLog(String strFullPath) throws IOException {
        String version = CommUtils.getVersion();
        if (TextUtils.isEmpty(version)) {
            return null;
        }
        File file = new File(strFullPath);
        if (!file.exists()) {
            return false;
        }
        // The whole file is read into one string and sent as the data field, so a large log
        // travels in a single request.
        String strData = FileUtils.getFileContent(strFullPath);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", version);
        params.put("method", "locallog");
        params.put("data", strData);
        NetworkUtils.generateSignatureNew(params);
        // Uses its own fixed endpoint rather than the base address, so init has no effect on where
        // logs go.
        String result = OkHttpUtils.getInstance()._postAsString("https://api.notes.example/log.php", params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String dataStr = json.getString("data");
                    // An acknowledged upload is one whose data is JSON null, which getString
                    // returns as the text null; real data, or no data key, counts as failure.
                    if (dataStr == null || dataStr.equals("null")) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Fetches change records from versionall newer than the given version, each stamped with
     * user.email. Returns an empty list for a null user, null data, or missing or empty items. A
     * reply without data throws IOException carrying errorcode, so callers see it like a network
     * failure; if errorcode is missing, the JSONException is caught and the empty list returned.
     */
    public static ArrayList<PullInfo> checkoutOldData(UserInfo user, long version) throws IOException {
        ArrayList<PullInfo> array = new ArrayList<PullInfo>();
        if (user == null) {
            return array;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        // The version is sent as decimal text, so 42 goes out as "42".
        params.put("version", "" + version);
        params.put("method", "versionall");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String dataStr = json.getString("data");
                    if (dataStr == null || dataStr.equals("null")) {
                        return array;
                    }
                    JSONObject dataObj = new JSONObject(dataStr);
                    if (!dataObj.has("items")) {
                        return array;
                    }
                    JSONArray dataAry = new JSONArray(dataObj.getString("items"));
                    if (dataAry.length() == 0) {
                        return array;
                    }
                    // Each item needs s, o and v; a missing one throws into the catch and the list
                    // keeps the records read before it.
                    for (int i = 0; i < dataAry.length(); i++) {
                        JSONObject itemObj = (JSONObject) dataAry.get(i);
                        PullInfo info = new PullInfo();
                        info.dataId = itemObj.getString("s");
                        info.operate = itemObj.getString("o");
                        info.version = itemObj.getLong("v");
                        if (itemObj.has("folder")) {
                            info.folder = itemObj.getString("folder");
                        }
                        // Stamped with user.email as it stands at call time; a later change to the
                        // user does not reach these records.
                        info.email = user.email;
                        array.add(info);
                    }
                } else {
                    throw new IOException(json.getString("errorcode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Same record parsing as checkoutOldData but for userversion, and a reply without data stores
     * msg in errorMsg instead of throwing.
     */
    public static ArrayList<PullInfo> checkoutNewData(UserInfo user, long version) throws IOException {
        ArrayList<PullInfo> array = new ArrayList<PullInfo>();
        if (user == null) {
            return array;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("version", "" + version);
        params.put("method", "userversion");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    String dataStr = json.getString("data");
                    if (dataStr == null || dataStr.equals("null")) {
                        return array;
                    }
                    JSONObject dataObj = new JSONObject(dataStr);
                    if (!dataObj.has("items")) {
                        return array;
                    }
                    JSONArray dataAry = new JSONArray(dataObj.getString("items"));
                    if (dataAry.length() == 0) {
                        return array;
                    }
                    for (int i = 0; i < dataAry.length(); i++) {
                        JSONObject itemObj = (JSONObject) dataAry.get(i);
                        PullInfo info = new PullInfo();
                        info.dataId = itemObj.getString("s");
                        info.operate = itemObj.getString("o");
                        info.version = itemObj.getLong("v");
                        if (itemObj.has("folder")) {
                            info.folder = itemObj.getString("folder");
                        }
                        info.email = user.email;
                        array.add(info);
                    }
                } else {
                    user.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * List without credentials, sent with only the current time. items must be a real JSON array
     * read with getJSONArray, each entry parsed by FavoriteTemplateInfo.parseJSONObject; a parse
     * failure returns the entries read so far, while network errors still throw.
     */
    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() throws IOException {
        ArrayList<FavoriteTemplateInfo> array = new ArrayList<FavoriteTemplateInfo>();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("time", "" + System.currentTimeMillis());
        params.put("method", "favtemplate");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("items")) {
                        JSONArray ary = dataObj.getJSONArray("items");
                        for (int i = 0; i < ary.length(); i++) {
                            JSONObject aryObj = ary.getJSONObject(i);
                            FavoriteTemplateInfo info = new FavoriteTemplateInfo();
                            info.parseJSONObject(aryObj);
                            array.add(info);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * Callback form: onSuccess gets a SpaceInfo with sum and one item per entry, and any
     * non-success status or exception sends onFailed with an empty string. user must be non-null.
     */
    public static void getWeixinSpace(UserInfo user, final ICallBack iCallBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("method", "weixin_space");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    SpaceInfo info = new SpaceInfo();
                    JSONObject json = new JSONObject((String) result);
                    if (json.has("status") && json.getString("status").equals("success")) {
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        if (dataObj.has("sum")) {
                            // sum and num are read as integers and stored as text, so a sum of 12
                            // becomes "12"; a value that cannot be read as a number throws and
                            // ends in onFailed.
                            info.sum = dataObj.getInt("sum") + "";
                        }
                        if (dataObj.has("items")) {
                            JSONArray ary = dataObj.getJSONArray("items");
                            for (int i = 0; i < ary.length(); i++) {
                                JSONObject aryObj = ary.getJSONObject(i);
                                SpaceInfo.spaceItem item = new SpaceInfo.spaceItem();
                                if (aryObj.has("createdate")) {
                                    item.createdate = aryObj.getString("createdate");
                                }
                                if (aryObj.has("num")) {
                                    item.num = aryObj.getInt("num") + "";
                                }
                                info.items.add(item);
                            }
                        }
                        // Fires even when sum and items are both absent, giving a SpaceInfo that
                        // holds only its defaults.
                        iCallBack.onSuccess(info);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iCallBack.onFailed("");
            }
        });
    }

    /**
     * user must be non-null. onSuccess is called only for status "success". A reply with any other
     * status, or a JSON error, reaches onFailed; a null response ends with no callback at all.
     */
    public static void getWxRemindStatus(UserInfo user, final ICallBack iCallBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("method", "wxremind");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                if (response != null) {
                    RemindWXInfo info = new RemindWXInfo();
                    try {
                        JSONObject json = new JSONObject((String) result);
                        if (json.has("status") && json.getString("status").equals("success")) {
                            JSONObject dataObj = new JSONObject(json.getString("data"));
                            // bind becomes true only for the exact text yes and false for any
                            // other value; a missing key leaves RemindWXInfo's default.
                            if (dataObj.has("bind")) {
                                if (dataObj.getString("bind").equals("yes")) {
                                    info.bind = true;
                                } else {
                                    info.bind = false;
                                }
                            }
                            if (dataObj.has("bindinfo")) {
                                // bindinfo is read as text and re-parsed, so it may be a nested
                                // object or a string holding object text.
                                JSONObject infoObj = new JSONObject(dataObj.getString("bindinfo"));
                                if (infoObj.has("remindstatus")) {
                                    info.remindstatus = infoObj.getString("remindstatus");
                                }
                                if (infoObj.has("remindtime")) {
                                    info.remindtime = infoObj.getString("remindtime");
                                }
                            }
                            iCallBack.onSuccess(info);
                            return;
                        }
                        iCallBack.onFailed("获取状态失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iCallBack.onFailed("获取状态失败");
                    }
                }
            }
        });
    }

    /**
     * Success needs status "success"; data.open tells whether the saved reminder is on, and a save
     * that turns it off succeeds too. A non-success reply passes the server's "msg" to onFailed. If
     * "msg" is missing, getString throws into the catch, which sends the fixed failure text, so
     * onFailed is still called only once.
     */
    public static void updateWxRemindStatus(UserInfo user, RemindWXInfo info, final ICallBack iCallBack) {
        // info must be non-null as well as user; remindstatus and remindtime are sent exactly as
        // stored in info.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("opt", "savestatus");
        params.put("remindstatus", info.remindstatus);
        params.put("remindtime", info.remindtime);
        params.put("method", "wxremind");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                if (response != null) {
                    try {
                        JSONObject json = new JSONObject((String) result);
                        if (json.has("status") && json.getString("status").equals("success")) {
                            JSONObject dataObj = new JSONObject(json.getString("data"));
                            if (dataObj.has("open") && dataObj.getString("open").equals("yes")) {
                                iCallBack.onSuccess();
                                return;
                            }
                            // A save that turns the reminder off answers another "open".
                            iCallBack.onSuccess();
                        } else {
                            iCallBack.onFailed(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iCallBack.onFailed("操作失败");
                    }
                }
            }
        });
    }

    /**
     * Verifies a name and password with the same login request as login, without touching any
     * UserInfo: both values are sent as given, with no trim or ChangeUsername. onSuccess or
     * onFailed receives a fixed text, so callers learn only pass or fail.
     */
    public static void checkLoginPassword(String username, String password, final ICallBack iCallBack) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        params.put("act", "all");
        params.put("method", "login");
        NetworkUtils.generateSignatureNew(params);
        OkHttpUtils.getInstance().post(getApi_base_url(), params, new IOkHttpCallback() {
            @Override
            public void onSuccess(Response response, Object result) {
                try {
                    JSONObject json = new JSONObject((String) result);
                    if (json.has("data")) {
                        // Parsing validates that "data" holds a JSON object
                        JSONObject dataObj = new JSONObject(json.getString("data"));
                        iCallBack.onSuccess("校验成功");
                        return;
                    } else {
                        iCallBack.onFailed("校验失败");
                        return;
                    }
                } catch (JSONException e) {
                    iCallBack.onFailed("校验失败");
                    return;
                }
            }
        });
    }


    /**
     * Returns data.Credentials as text, or null on a non-success status or any parse failure; user
     * must be non-null. On Android getString renders a nested object as its JSON text, so the
     * caller receives the credentials serialized and parses them itself.
     */
    public static String getSTSToken(UserInfo user) throws IOException {
        String token = null;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("method", "ststoken");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("Credentials")) {
                        token = dataObj.getString("Credentials");
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return token;
    }

    /**
     * A null dataid returns false before any request; user must be non-null. Success needs status
     * success and a data.username equal to user.username as stored, not the ChangeUsername form
     * that was sent.
     */
    public static Boolean shareBottle(UserInfo user, String dataid) throws IOException {
        Boolean result = false;
        if (dataid == null) {
            return result;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("dataid", dataid);
        params.put("method", "share_bottle");
        NetworkUtils.generateSignatureNew(params);
        String strResult = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (strResult != null) {
            try {
                JSONObject json = new JSONObject(strResult);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("username") && dataObj.getString("username").equals(user.username)) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * On a data reply, copies email into user and share_url into data.shareUrl, then returns true
     * even if neither key was present. Failure texts are the server msg, a fixed sharing-error
     * text on bad JSON, and a fixed no-response text when the reply is null.
     */
    public static boolean shareUrl(UserInfo user, BaseDataInfo data) throws IOException {
        if (user == null) {
            return false;
        } else if (data == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("dataid", data.dataId);
        params.put("method", "sharecontent");
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("data")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    if (dataObj.has("email")) {
                        user.email = dataObj.getString("email");
                    }
                    if (dataObj.has("share_url")) {
                        data.shareUrl = dataObj.getString("share_url");
                    }
                    return true;
                } else {
                    user.errorMsg = json.getString("msg");
                }
            } catch (JSONException e) {
                user.errorMsg = "分享异常";
                e.printStackTrace();
            }
        } else {
            user.errorMsg = "服务器无响应";
        }
        return false;
    }

    /**
     * 保存google pay 数据
     */
    public static boolean saveGooglePayPurchaseData(UserInfo user, String signature_data, String signature) throws IOException {
        // Sends the purchase payload and its signature with the account credentials. On status
        // success the data object refreshes user through readLoginJsonObj, which includes the VIP
        // fields; a non-success reply uses optString so a missing msg falls back to a default
        // text, and any exception sets a fixed text instead.
        if (user == null) {
            return false;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("method", "google_pay");
        params.put("username", ChangeUsername(user.username));
        params.put("password", user.password);
        params.put("signature", signature);
        params.put("signature_data", signature_data);
        NetworkUtils.generateSignatureNew(params);
        String result = OkHttpUtils.getInstance()._postAsString(getApi_base_url(), params);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.has("status") && json.getString("status").equals("success")) {
                    JSONObject dataObj = new JSONObject(json.getString("data"));
                    readLoginJsonObj(user, dataObj);
                    return true;
                } else {
                    user.errorMsg = json.optString("msg", "save error");
                }
            } catch (Exception e) {
                user.errorMsg = "save purchase data error";
                e.printStackTrace();
            }
        }
        return false;
    }
}
