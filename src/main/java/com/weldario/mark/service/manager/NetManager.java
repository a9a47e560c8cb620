/*
 * Wraps each call to the notes service as a static method that builds a parameter map, has
 * NetworkUtils.generateSignature turn it into the posted pair list, posts it with MHttpRequest,
 * and maps the JSON reply onto entity objects. Account calls send the username (forced to the
 * service domain by ChangeUsername) and the password, while template and theme calls send only a
 * method name and a timestamp or key. Replies are read two ways: sync, friend and account calls
 * treat a top-level "data" key as success, and template, theme and upload calls require "status"
 * to equal "success". Most methods report failure through an empty or partly filled result, or an
 * errorMsg field, rather than by throwing. The class holds no state of its own, so calls need no
 * order between them.
 */
package com.weldario.mark.service.manager;

import com.weldario.mark.common.entity.TemplateInfo;
import com.weldario.mark.common.net.MHttpRequest;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.common.utils.NetworkUtils;
import com.weldario.mark.service.common.ServiceContextUtils;
import com.weldario.mark.service.entity.FavoriteTemplateInfo;
import com.weldario.mark.service.entity.FriendGroupInfo;
import com.weldario.mark.service.entity.FriendInfo;
import com.weldario.mark.service.entity.PublishInfo;
import com.weldario.mark.service.entity.PullInfo;
import com.weldario.mark.service.entity.ThemeInfo;
import com.weldario.mark.service.entity.UserInfo;
import com.weldario.mark.service.entity.VersionInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装网络操作
 * */
public class NetManager {

    /**
     * Returns null without contacting the server when the app version is empty. Otherwise it
     * always returns a VersionInfo carrying the current version, with url and info filled from the
     * reply. If no reply string comes back, info stays unset.
     */
    public static VersionInfo checkUpdate() throws IOException{
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        String version = ServiceContextUtils.getVersion();
        HashMap<String, String> params = null;
        VersionInfo versionInfo = null;

        // This is the only path that returns null. Every later path returns the object built on
        // the next line.
        if(version.equals(""))return versionInfo;
        versionInfo = new VersionInfo();
        params = new HashMap<String,String>();
        params.put("version", version);
        params.put("method", "checkupdate");

        // The local version is recorded before the request, so a caller can read it even when the
        // server gives no usable answer.
        versionInfo.version = version;

        // postparams is empty until generateSignature is handed the map, and that list is what
        // gets posted. The same build-then-post step recurs in every method below.
        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    // org.json returns a JSON null as the text "null" from getString, so both null
                    // and "null" mean the server has no newer build. Either way info becomes the
                    // "already latest version" message.
                    if(data != null && !data.equals("null")){
                        JSONObject jobData = new JSONObject(data);
                        // Each field is copied only if present, so a reply with content but no url
                        // leaves url unset.
                        if(jobData.has("url"))versionInfo.url = jobData.getString("url");
                        if(jobData.has("content"))versionInfo.info = jobData.getString("content");
                    }else {
                        versionInfo.info = "现在是最新版本";
                    }
                }else {
                    // A reply without a "data" key is reported as "update failed" rather than
                    // thrown.
                    versionInfo.info = "更新失败";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                versionInfo.info = "更新失败";
            }
        }

        return versionInfo;
    }

    /**
     * Pulls the full list of change records for the account starting from the given version, using
     * method "versionall". Each item maps s, o and v to dataId, operate and version, plus an
     * optional folder. Records are stamped with the user's email and kept in server order. A null
     * user gives an empty list with no request sent.
     */
    public static ArrayList<PullInfo> checkoutOldData(UserInfo userInfo,long version) throws IOException {
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();
        if(userInfo == null)return datalist;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("deviceid", ServiceContextUtils.getDeviceId());
        // The long version is sent as decimal text, so for example 42 becomes "42".
        params.put("version",version + "");
        params.put("method", "versionall");

        NetworkUtils.generateSignature(params, postparams);
        // The post sits outside the try, so any IOException it raises reaches the caller instead
        // of being swallowed.
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    if(data != null && !data.equals("null")){
                        JSONObject jobData = new JSONObject(data);
                        if(jobData.has("items")){
                            JSONArray array = new JSONArray(jobData.getString("items"));
                            // An empty items array returns the same empty list that falling
                            // through would return.
                            if(array.length() == 0)return datalist;
                            for(int index = 0; index < array.length(); index ++){
                                // getString and getLong throw for a missing s, o or v key. The
                                // catch below then returns the records parsed before the bad item,
                                // not an empty list.
                                JSONObject json = (JSONObject)array.get(index);
                                PullInfo pullInfo = new PullInfo();
                                pullInfo.dataId = json.getString("s");
                                pullInfo.operate = json.getString("o");
                                pullInfo.version = json.getLong("v");
                                if(json.has("folder"))pullInfo.folder = json.getString("folder");
                                pullInfo.email = userInfo.email;
                                datalist.add(pullInfo);
                            }
                        }
                     }
                }else {
                    // Unlike the other sync variants, a reply without "data" is raised as an
                    // IOException carrying the server errorcode. It is not a JSONException, so it
                    // escapes the catch. If errorcode itself is missing, the JSONException from
                    // getString is caught instead and the empty list is returned.
                    throw new IOException(jbo.getString("errorcode"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return datalist;
    }

    /**
     * Same "versionall" pull as the UserInfo variant, but it uses the PublishInfo credentials and
     * email. A reply without "data" is recorded in publishInfo.errorMsg instead of being thrown.
     */
    public static ArrayList<PullInfo> checkoutOldData(PublishInfo publishInfo,long version) throws IOException {
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();
        if(publishInfo == null)return datalist;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(publishInfo.username));
        params.put("password", publishInfo.password);
        params.put("deviceid", ServiceContextUtils.getDeviceId());
        params.put("version",version + "");
        params.put("method", "versionall");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    if(data != null && !data.equals("null")){
                        JSONObject jobData = new JSONObject(data);
                        if(jobData.has("items")){
                            JSONArray array = new JSONArray(jobData.getString("items"));
                            if(array.length() == 0)return datalist;
                            for(int index = 0; index < array.length(); index ++){
                                JSONObject json = (JSONObject)array.get(index);
                                PullInfo pullInfo = new PullInfo();
                                pullInfo.dataId = json.getString("s");
                                pullInfo.operate = json.getString("o");
                                pullInfo.version = json.getLong("v");
                                if(json.has("folder"))pullInfo.folder = json.getString("folder");
                                pullInfo.email = publishInfo.email;
                                datalist.add(pullInfo);
                            }
                        }
                    }
                }else {
                    // If the reply also lacks "msg", getString throws, and the catch below only
                    // logs, so errorMsg stays as it was.
                    publishInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return datalist;
    }

    /**
     * Pulls change records for the account with method "userversion", parsing items exactly like
     * the "versionall" pull. Failures do not throw: a server "msg" or a generic "server data
     * error" text is written to userInfo.errorMsg. A caller should therefore check errorMsg as
     * well as the list size.
     */
    public static ArrayList<PullInfo> checkoutNewData(UserInfo userInfo,long userVersion) throws IOException {
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();
        if(userInfo == null)return datalist;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("deviceid", ServiceContextUtils.getDeviceId());
        params.put("version",userVersion + "");
        params.put("method", "userversion");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    if(data != null && !data.equals("null")){
                        JSONObject jobData = new JSONObject(data);
                        if(jobData.has("items")){
                            JSONArray array = new JSONArray(jobData.getString("items"));
                            if(array.length() == 0)return datalist;
                            for(int index = 0; index < array.length(); index ++){
                                JSONObject json = (JSONObject)array.get(index);
                                PullInfo pullInfo = new PullInfo();
                                pullInfo.dataId = json.getString("s");
                                pullInfo.operate = json.getString("o");
                                pullInfo.version = json.getLong("v");
                                if(json.has("folder"))pullInfo.folder = json.getString("folder");
                                pullInfo.email = userInfo.email;
                                datalist.add(pullInfo);
                            }
                        }
                    }
                }else {
                    // errorMsg is only ever written here and in the catch below, never cleared, so
                    // a value left from an earlier call survives a successful one.
                    userInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Set on any parse failure, including a bad item partway through the array. In
                // that case the returned list holds the items parsed before it.
                userInfo.errorMsg = "服务器数据异常";
            }
        }

        return datalist;
    }

    /**
     * PublishInfo twin of the "userversion" pull. It posts the publish account's username and
     * password and reports problems through publishInfo.errorMsg.
     */
    public static ArrayList<PullInfo> checkoutNewData(PublishInfo publishInfo,long userVersion) throws IOException {
        ArrayList<PullInfo> datalist = new ArrayList<PullInfo>();
        if(publishInfo == null)return datalist;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(publishInfo.username));
        params.put("password", publishInfo.password);
        params.put("deviceid", ServiceContextUtils.getDeviceId());
        params.put("version",userVersion + "");
        params.put("method", "userversion");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    if(data != null && !data.equals("null")){
                        JSONObject jobData = new JSONObject(data);
                        if(jobData.has("items")){
                            JSONArray array = new JSONArray(jobData.getString("items"));
                            if(array.length() == 0)return datalist;
                            for(int index = 0; index < array.length(); index ++){
                                JSONObject json = (JSONObject)array.get(index);
                                PullInfo pullInfo = new PullInfo();
                                pullInfo.dataId = json.getString("s");
                                pullInfo.operate = json.getString("o");
                                pullInfo.version = json.getLong("v");
                                if(json.has("folder"))pullInfo.folder = json.getString("folder");
                                pullInfo.email = publishInfo.email;
                                datalist.add(pullInfo);
                            }
                        }
                    }
                }else {
                    publishInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                publishInfo.errorMsg = "服务器数据异常";
            }
        }

        return datalist;
    }

    /**
     * Always returns a FriendInfo, never null. Its fields are filled from the "friendinfo" reply,
     * and errorMsg is set for a missing reply, a reply without data, or a parse failure.
     */
    public static FriendInfo getFriendInfo(UserInfo userInfo, String friendEmail) throws IOException {
        FriendInfo friendInfo = new FriendInfo();
        if(friendEmail != null)friendInfo.userName = friendEmail.split("@")[0];
        // On this early return the object carries only the name derived from friendEmail, if any.
        if(userInfo == null || friendEmail == null || friendEmail.isEmpty())return friendInfo;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("friend", friendEmail);
        // The current time in milliseconds is added to the signed parameters, so no two requests
        // carry identical parameters.
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "friendinfo");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    if(jbo.has("data")){
                        JSONObject jobData = new JSONObject(jbo.getString("data"));
                        if(jobData.has("friend")){
                            // When the server names the friend, its address replaces both the
                            // fallback name from friendEmail and the email.
                            friendInfo.userName = CommUtils.getUsernameFromEmail(jobData.getString("friend"));
                            friendInfo.email = jobData.getString("friend");
                        }
                        // Each profile field is copied only when its key is present. Absent keys
                        // keep the value the new FriendInfo was created with.
                        if(jobData.has("nickName")) friendInfo.nickName = jobData.getString("nickName");
                        if(jobData.has("intro")) friendInfo.intro = jobData.getString("intro");
                        if(jobData.has("phoneNumber")) friendInfo.phoneNumber = jobData.getString("phoneNumber");
                        if(jobData.has("gender")) friendInfo.gender = jobData.getString("gender");
                        if(jobData.has("star")) friendInfo.star = jobData.getString("star");
                        if(jobData.has("profession")) friendInfo.profession = jobData.getString("profession");
                        if(jobData.has("tags")) friendInfo.tags = jobData.getString("tags");
                        if(jobData.has("remarkname")) friendInfo.remarkname = jobData.getString("remarkname");
                        if(jobData.has("countersign")) friendInfo.countersign = jobData.getString("countersign");
                        if(jobData.has("headImg")) friendInfo.headImg = jobData.getString("headImg");
                    }
                }else {
                    if(jbo.has("msg"))friendInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                friendInfo.errorMsg = "服务器数据异常";
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                friendInfo.errorMsg = "服务器数据异常";
            }
        }else {
            // A null reply is the only case marked as "server did not respond", as distinct from a
            // reply that could not be parsed.
            friendInfo.errorMsg = "服务器无响应";
        }
        return friendInfo;
    }

    /**
     * Refreshes an existing FriendInfo in place, keyed by its email. It returns false only when
     * the guard stops it before sending. Once the request is sent it returns true whatever the
     * outcome, so callers must check friendInfo.errorMsg to tell success from failure.
     */
    public static Boolean getFriendInfo(UserInfo userInfo, FriendInfo friendInfo) throws IOException {
        if(userInfo == null || friendInfo == null || friendInfo.email.isEmpty())return false;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("friend", friendInfo.email);
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "friendinfo");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    if(jbo.has("data")){
                        JSONObject jobData = new JSONObject(jbo.getString("data"));
                        if(jobData.has("friend")){
                            friendInfo.userName = CommUtils.getUsernameFromEmail(jobData.getString("friend"));
                            // The email is overwritten with the server's value, so a later call
                            // uses whatever address the server returned.
                            friendInfo.email = jobData.getString("friend");
                        }
                        if(jobData.has("nickName")) friendInfo.nickName = jobData.getString("nickName");
                        if(jobData.has("intro")) friendInfo.intro = jobData.getString("intro");
                        if(jobData.has("phoneNumber")) friendInfo.phoneNumber = jobData.getString("phoneNumber");
                        if(jobData.has("gender")) friendInfo.gender = jobData.getString("gender");
                        if(jobData.has("star")) friendInfo.star = jobData.getString("star");
                        if(jobData.has("profession")) friendInfo.profession = jobData.getString("profession");
                        if(jobData.has("tags")) friendInfo.tags = jobData.getString("tags");
                        if(jobData.has("remarkname")) friendInfo.remarkname = jobData.getString("remarkname");
                        if(jobData.has("countersign")) friendInfo.countersign = jobData.getString("countersign");
                        if(jobData.has("headImg")) friendInfo.headImg = jobData.getString("headImg");
                    }
                }else {
                    if(jbo.has("msg"))friendInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                friendInfo.errorMsg = "服务器数据异常";
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                friendInfo.errorMsg = "服务器数据异常";
            }
        }else {
            friendInfo.errorMsg = "服务器无响应";
        }
        return true;
    }

    /**
     * Fetches the whole friend list with begintime "0", so nothing is filtered by time. It fills
     * the count fields from total, effective and over, and adds one FriendInfo per item in server
     * order. Errors are reported in the returned object's errorMsg.
     */
    public static FriendGroupInfo getAllFriendList(UserInfo userInfo) throws IOException {
        FriendGroupInfo friendGroupInfo = new FriendGroupInfo();
        if(userInfo == null)return friendGroupInfo;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("begintime", "0"); //拉取时间
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "friendlist");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    if(jbo.has("data")){
                        JSONObject jobData = new JSONObject(jbo.getString("data"));
                        if(jobData.has("total"))friendGroupInfo.count = jobData.getInt("total");
                        if(jobData.has("effective"))friendGroupInfo.effective = jobData.getInt("effective");
                        if(jobData.has("over"))friendGroupInfo.over = jobData.getInt("over");
                        if(jobData.has("items")){
                            // getJSONArray expects items to be a real array here, unlike the sync
                            // pulls, which reparse items from its string form.
                            JSONArray array = jobData.getJSONArray("items");
                            for(int index = 0; index < array.length(); index ++){
                                FriendInfo friendInfo = new FriendInfo();
                                JSONObject jo = (JSONObject) array.get(index);
                                if(jo.has("friend")){
                                    friendInfo.userName = CommUtils.getUsernameFromEmail(jo.getString("friend"));
                                    friendInfo.email = jo.getString("friend");
                                }
                                // The server's groupname is stored in the tags field for list
                                // entries, whereas the single-friend lookup fills tags from
                                // "tags".
                                if(jo.has("groupname"))friendInfo.tags = jo.getString("groupname");
                                if(jo.has("remarkname"))friendInfo.remarkname = jo.getString("remarkname");
                                if(jo.has("countersign"))friendInfo.countersign = jo.getString("countersign");
                                if(jo.has("createtime"))friendInfo.createtime = jo.getLong("createtime");
                                if(jo.has("status"))friendInfo.status = jo.getString("status");
                                if(jo.has("countersignfrom"))friendInfo.countersignfrom = jo.getString("countersignfrom");
                                if(jo.has("addstatus"))friendInfo.addstatus = jo.getString("addstatus");

                                // A parse failure on a later item leaves the earlier friends in
                                // the list, and errorMsg is set as well.
                                friendGroupInfo.friendInfoList.add(friendInfo);

                            }
                        }
                    }
                }else {
                    if(jbo.has("msg"))friendGroupInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                friendGroupInfo.errorMsg = "服务器数据异常";
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                friendGroupInfo.errorMsg = "服务器数据异常";
            }
        }else {
            friendGroupInfo.errorMsg = "服务器无响应";
        }
        return friendGroupInfo;
    }

    /**
     * Looks up public accounts for a batch of names. It returns only entries whose name appears as
     * a key in the reply's data object, in the order of userNames. Names the server omits are
     * skipped silently, and duplicate names yield duplicate entries. Errors are written to the
     * caller's userInfo.errorMsg.
     */
    public static ArrayList<PublishInfo> getPublicUserInfo(UserInfo userInfo,ArrayList<String> userNames) throws IOException {
        ArrayList<PublishInfo> publishInfoList = new ArrayList<PublishInfo>();
        if(userInfo == null || userNames == null || userNames.size() == 0)return publishInfoList;
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        // The names are sent as one JSON array string, so ["a","b"] is posted as the text
        // ["a","b"].
        params.put("account", new Gson().toJson(userNames));
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "publicaccount");

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    JSONObject jobData = jbo.getJSONObject("data");
                    for(String user : userNames){
                        if(jobData.has(user)){
                            PublishInfo publishInfo = new PublishInfo();
                            JSONObject jo = jobData.getJSONObject(user);
                            // The requested name is used, not the reply's username value, and only
                            // when that key exists. Otherwise username stays unset.
                            if(jo.has("username")) publishInfo.username = user;
                            if(jo.has("password")) publishInfo.password = jo.getString("password");
                            if(jo.has("email")) publishInfo.email = jo.getString("email");
                            publishInfoList.add(publishInfo);
                        }
                    }
                }else {
                    if(jbo.has("msg"))userInfo.errorMsg = jbo.getString("msg");
                }
            } catch (JSONException e) {
                userInfo.errorMsg = "服务器数据异常";
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
                userInfo.errorMsg = "服务器数据异常";
            }
        }else {
            userInfo.errorMsg = "服务器无响应";
        }
        return publishInfoList;
    }

    /**
     * Uploads a local log file's content to the log endpoint. It returns null when the app version
     * is empty, false when the file is absent or the reply is missing or unexpected, and true only
     * when data is null or "null".
     */
    public static Boolean syncLocalLog(String fileName) throws IOException {
        List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        String version = ServiceContextUtils.getVersion();
        HashMap<String, String> params = null;

        // This check runs before the file check, so an empty version gives null even for a missing
        // file.
        if(version.equals(""))return null;
        File logfile = new File(fileName);
        if(!logfile.exists()){
            return false;
        }
        // The whole file is read into memory and sent as the single "data" parameter.
        String logData = FileUtils.getFileContent(fileName);

        params = new HashMap<String,String>();
        params.put("version", version);
        params.put("deviceid", ServiceContextUtils.getDeviceId());
        params.put("method", "locallog");
        params.put("data",logData);

        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/log.php", postparams);
        if(jsonStr != null){
            JSONObject jbo = null;
            try {
                jbo = new JSONObject(jsonStr);
                if(jbo.has("data")){
                    String data = jbo.getString("data");
                    // A null payload means success here, the reverse of the sync pulls, where a
                    // null payload means nothing to apply.
                    if(data == null || data.equals("null"))return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Asks the server which folder one record is in, using method "versionfolder". It returns a
     * PullInfo that stays empty for a null user, no reply, no data, or a parse error. Here items
     * is one object, not an array.
     */
    public static PullInfo getMailFolder(UserInfo userInfo,String dataId) throws IOException{
        PullInfo pullInfo = new PullInfo();
        if(userInfo != null){
            List<NameValuePair> postparams = new ArrayList<NameValuePair>();
            HashMap<String, String> params = new HashMap<String,String>();
            params.put("username", ChangeUsername(userInfo.uName));
            params.put("password", userInfo.uPassWord);
            params.put("dataid", dataId);
            params.put("method", "versionfolder");

            NetworkUtils.generateSignature(params, postparams);
            String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
            if(jsonStr != null){
                JSONObject jbo = null;
                try {
                    jbo = new JSONObject(jsonStr);
                    if(jbo.has("data")){
                        JSONObject jobData = new JSONObject(jbo.getString("data"));
                        if(jobData.has("items")) {
                            JSONObject json = new JSONObject(jobData.getString("items"));

                            // s, o and v are required, so a reply missing any of them throws. The
                            // folder field is optional and set only when present.
                            pullInfo.dataId = json.getString("s");
                            pullInfo.operate = json.getString("o");
                            pullInfo.version = json.getLong("v");
                            if(json.has("folder"))pullInfo.folder = json.getString("folder");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return pullInfo;
    }
    
    /**
     * Lists all templates when the reply has status "success". Every item must carry all six keys
     * read below. The first item missing one raises a JSONException, which stops the loop and
     * returns only the templates parsed before it.
     */
    public static ArrayList<TemplateInfo> getTemplate() throws IOException {
    	ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
    	List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        // Only a timestamp and the method are signed. No account credentials are sent for template
        // or theme calls.
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "template");
        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr != null) {
        	try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("status")){
					String status = jsonObject.getString("status");
					if(status.equals("success")){
						String jsonString = jsonObject.getString("data");
						JSONObject jsonObjectData = new JSONObject(jsonString);
						JSONArray jsonArray = new JSONArray(jsonObjectData.getString("items"));
						for(int i=0;i< jsonArray.length();i++){
							TemplateInfo info = new TemplateInfo();
							JSONObject item = jsonArray.getJSONObject(i);
							info.templateName = item.getString("template_name");
							info.template_id = item.getString("template_id");
							info.thumbnail_url = item.getString("thumbnail_url");
							info.protocol_name = item.getString("protocol_name");
							info.templateUrl = item.getString("down_url");
							info.templateSize = item.getString("size");
							list.add(info);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	return list;
    }
    
    /**
     * Returns null for a null or empty name, a missing reply, a status other than "success", or a
     * parse error. Otherwise it returns a TemplateInfo filled by its own parseJSONObject from the
     * data object.
     */
    public static TemplateInfo getTemplateByName(String protocol_name) throws IOException{
    	TemplateInfo info = null;
    	
    	if(protocol_name==null || protocol_name.equals("")){
    		return info;
    	}
    	
    	List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("method", "template");
        params.put("protocol_name", protocol_name);
                
        NetworkUtils.generateSignature(params, postParams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postParams);
        if(jsonStr != null){
        	JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonStr);
				 if(jsonObject.has("status")){
					 String status = jsonObject.getString("status");
					 if(status.equals("success")){
						 String jsonString = jsonObject.getString("data");
						 JSONObject jsonObjectData = new JSONObject(jsonString);
						 TemplateInfo templateInfo = new TemplateInfo();
						 templateInfo.parseJSONObject(jsonObjectData);
						 // info is assigned only after parsing finishes without a JSONException,
						 // so a failed parse never returns a half-filled object.
						 info = templateInfo;
					 }
				 }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    	return info;
    }
    
    /**
     * Lists themes from a "success" reply, with each item parsed by ThemeInfo.parseJSONObject. The
     * catch covers every Exception, so any failure yields the themes collected so far.
     */
    public static ArrayList<ThemeInfo> getThemeList() throws IOException{
    	ArrayList<ThemeInfo> themeList = new ArrayList<ThemeInfo>();
    	List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("time", System.currentTimeMillis() + "");
        params.put("method", "theme");
        
        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr!=null){
        	try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("status")){
					if(jsonObject.getString("status").equals("success")){
						JSONObject js_data = new JSONObject(jsonObject.getString("data"));
						if(js_data.has("items")){
							JSONArray jsonArray = js_data.getJSONArray("items");
							for(int i=0;i<jsonArray.length();i++){
								 ThemeInfo themeInfo = new ThemeInfo();
								 JSONObject item = jsonArray.getJSONObject(i);
								 themeInfo.parseJSONObject(item);
								 themeList.add(themeInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    	return themeList;
    }
    
    /**
     * Lists the templates of one theme with method "theme_template". The post is inside the try,
     * so an IOException is caught too, and this method, unlike the others, declares no exception.
     * Every failure yields the list built so far.
     */
    public static ArrayList<TemplateInfo> getTemplateListByThemeId(String themeId){
    	ArrayList<TemplateInfo> list = new ArrayList<TemplateInfo>();
    	
    	List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String,String>();
        params.put("time", System.currentTimeMillis() + "");
        params.put("theme_id", themeId);
        params.put("method", "theme_template");
        
        NetworkUtils.generateSignature(params, postparams);
        try {
			// A null themeId is placed in the map as is. What the signature step does with it is
			// up to NetworkUtils.
			String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
			if(jsonStr!=null){
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("status")){
					String status = jsonObject.getString("status");
					if(status.equals("success")){
						String jsonString = jsonObject.getString("data");
						JSONObject jsonObjectData = new JSONObject(jsonString);
						if(jsonObjectData.has("items")){
							JSONArray jsonArray = new JSONArray(jsonObjectData.getString("items"));
							for(int i=0;i<jsonArray.length();i++){
								JSONObject item = jsonArray.getJSONObject(i);
								TemplateInfo templateInfo = new TemplateInfo();
								templateInfo.parseJSONObject(item);
								list.add(templateInfo);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return list;
    }
    
    /**
     * Lists favorite templates from a "success" reply, with each item parsed by
     * FavoriteTemplateInfo.parseJSONObject. Any failure after the post keeps the entries gathered
     * before it.
     */
    public static ArrayList<FavoriteTemplateInfo> getFavoriteTemplateList() throws IOException{
    	ArrayList<FavoriteTemplateInfo> favoriteList=new ArrayList<FavoriteTemplateInfo>();
    	List<NameValuePair> postparams = new ArrayList<NameValuePair>();
    	HashMap<String,String>params=new HashMap<String,String>();
    	params.put("time", System.currentTimeMillis() + "");
        params.put("method", "favtemplate");
        
        NetworkUtils.generateSignature(params, postparams);
        String jsonStr = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
        if(jsonStr!=null){
        	try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				if(jsonObject.has("status")){
					if(jsonObject.getString("status").equals("success")){
						JSONObject js_data = new JSONObject(jsonObject.getString("data"));
						if(js_data.has("items")){
							JSONArray jsonArray=js_data.getJSONArray("items");
							for(int i=0;i<jsonArray.length();i++){
								FavoriteTemplateInfo favoriteInfo = new FavoriteTemplateInfo();
								JSONObject item = jsonArray.getJSONObject(i);
								favoriteInfo.parseJSONObject(item);
								favoriteList.add(favoriteInfo);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	
        }
    	return favoriteList;
    }
    
    /**
     * Posts the given string with method "asyn_mail" for the account. It returns true only when
     * status is "success" and data.asyn is also "success", and false in every other case, with
     * exceptions logged instead of thrown.
     */
    public static Boolean updateJsonFile(UserInfo userInfo,String str){
    	List<NameValuePair> postparams = new ArrayList<NameValuePair>();
        HashMap<String, String> params = new HashMap<String, String>();
        // userInfo is read without a null check, unlike the account methods above, so callers must
        // pass a user.
        params.put("username", ChangeUsername(userInfo.uName));
        params.put("password", userInfo.uPassWord);
        params.put("str", str);
        params.put("method", "asyn_mail");
        NetworkUtils.generateSignature(params, postparams);
        try {
			String jsonString = MHttpRequest.sendDataByHttpPost("https://api.notesapp.example/index.php", postparams);
			if(jsonString != null){
				JSONObject jsonObject = new JSONObject(jsonString);
				if(jsonObject.has("status")){
					if(jsonObject.getString("status").equals("success")){
						JSONObject js_data = new JSONObject(jsonObject.getString("data"));
						if(js_data.has("asyn")&&js_data.getString("asyn").equals("success")){
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return false;
    }

    private static String ChangeUsername(String userName){
        if(userName.indexOf("@notesapp.example") < 0){
            userName = userName + "@notesapp.example";
        }
        return userName;
    }

}
