/*
 * Robolectric tests of NetManager's direct and callback calls against the server object from the
 * base class. Each test takes an account from account and calls NetManager either directly or
 * through call, which hands back the callback's Result. The parsed entities are then compared with
 * the server's replies. Some calls change server state that later calls in the same test read
 * back, such as countersigns, uploads and the WeChat reminder.
 */
package com.weldario.mark.model.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.weldario.app.diary.R;
import com.weldario.mark.common.entity.TemplateInfo;
import com.weldario.mark.model.entity.BaseDataInfo;
import com.weldario.mark.model.entity.PullInfo;
import com.weldario.mark.model.entity.RemindWXInfo;
import com.weldario.mark.model.entity.SpaceInfo;
import com.weldario.mark.model.entity.ThemeInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.entity.VersionInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The catalogue, version, sync, sharing and WeChat calls of NetManager against the API server
 * stand-in, and the application's start pointing NetManager at its configured loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerApiTest extends ApiTestBase {

    @Test
    public void theAppStartPointsNetManagerAtTheLoopbackSetting() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The configured api_base_url must name a loopback host. InetAddress resolves that host
        // and isLoopbackAddress checks it.
        assertTrue(InetAddress.getByName(Uri.parse(app.getString(R.string.api_base_url)).getHost()).isLoopbackAddress());
        // NetManager is first aimed elsewhere, at downUrl(). A passing version check at the end
        // therefore shows that onCreate changed the address.
        NetManager.init(downUrl());
        // The api.base.url system property carries the server's address into onCreate. The finally
        // block clears it, so later tests see no override.
        System.setProperty("api.base.url", server.url());
        try {
            app.onCreate();
        } finally {
            System.clearProperty("api.base.url");
        }
        assertEquals("现在是最新版本", NetManager.checkVersion().info);
    }

    @Test
    public void templatesThemesAndFavouritesComeFromTheCatalogue() throws Exception {
        UserInfo user = account("amy");
        ArrayList<TemplateInfo> all = NetManager.getTemplate();
        // The catalogue holds three templates. The first template's URL is the server URL with
        // index.php replaced by its zip path, so both share one base.
        assertEquals(3, all.size());
        assertEquals("Plain", all.get(0).templateName);
        assertEquals(server.url().replace("index.php", "template/plain.zip"), all.get(0).templateUrl);
        assertEquals("2048", all.get(0).buildJSONObject().getString("size"));
        // Given a user and a callback, getTemplate returns the raw JSON reply rather than
        // TemplateInfo objects; its items array has three entries.
        JSONObject mine = (JSONObject) call(cb -> NetManager.getTemplate(user, cb)).success[0];
        assertEquals(3, mine.getJSONArray("items").length());
        // The lowercase key lined finds the entry whose templateName is Lined, and an unknown key
        // gives null.
        assertEquals("Lined", NetManager.getTemplateByName("lined").templateName);
        assertNull(NetManager.getTemplateByName("none"));

        // Theme 1 lists two templates. Theme 2, asked through the callback form, puts Travel
        // first.
        assertEquals(2, NetManager.getTemplateListByThemeId("1").size());
        JSONObject travel = (JSONObject) call(cb -> NetManager.getTemplateListByThemeId(user, "2", cb)).success[0];
        assertEquals("Travel", travel.getJSONArray("items").getJSONObject(0).getString("template_name"));
        ArrayList<ThemeInfo> themes = NetManager.getThemeList();
        assertEquals("Paper", themes.get(0).theme_name);
        assertEquals(2, themes.get(1).order);
        assertEquals("plain", NetManager.getFavoriteTemplateList().get(0).protocol_name);
        // This new account has no template binding, so the check returns false.
        assertFalse(NetManager.checkTemplateBindStatus(user));
    }

    @Test
    public void versionCheckAndUpdateFindTheAppUpToDate() throws Exception {
        // The version check and the update check must give the same version and the same info
        // text.
        for (VersionInfo info : new VersionInfo[]{NetManager.checkVersion(), NetManager.checkUpdate()}) {
            assertEquals("1.4.8", info.version);
            assertEquals("现在是最新版本", info.info);
        }
    }

    @Test
    public void aCountersignIsTakenOnce() throws Exception {
        UserInfo user = account("bea");
        // The first create succeeds. Repeating the same sign returns false and leaves the reason
        // in user.errorMsg.
        assertTrue(NetManager.createCountersign(user, "sign-1"));
        assertFalse(NetManager.createCountersign(user, "sign-1"));
        assertEquals("countersign taken", user.errorMsg);
    }

    @Test
    public void postedCollectionsFillTheWeixinSpace() throws Exception {
        UserInfo user = account("cal");
        ArrayList<HashMap<String, String>> config = NetManager.getCollectionConfig("weixin");
        assertEquals("article", config.get(0).get("key"));
        // After one posted collection, the weixin space counts it: sum and the first item's num
        // are both the string 1.
        assertTrue(NetManager.postCollection(user, "note://article/1", null));
        SpaceInfo space = (SpaceInfo) call(cb -> NetManager.getWeixinSpace(user, cb)).success[0];
        assertEquals("1", space.sum);
        assertEquals("1", space.items.get(0).num);
    }

    @Test
    public void theWeChatReminderIsSavedOnceWeChatIsBound() throws Exception {
        UserInfo user = account("dee");
        RemindWXInfo info = new RemindWXInfo();
        info.remindstatus = "1";
        info.remindtime = "21:00";
        // Before bindOauth, the update fails and the reason is the first failed value. After
        // binding, it succeeds with no values.
        assertEquals("WeChat not bound", call(cb -> NetManager.updateWxRemindStatus(user, info, cb)).failed[0]);
        assertTrue(NetManager.bindOauth(user, "wx-token", "wx", null, null, null));
        assertEquals(0, call(cb -> NetManager.updateWxRemindStatus(user, info, cb)).success.length);
        RemindWXInfo saved = (RemindWXInfo) call(cb -> NetManager.getWxRemindStatus(user, cb)).success[0];
        assertTrue(saved.bind);
        assertEquals("1", saved.remindstatus);
        assertEquals("21:00", saved.remindtime);
        // Switching the reminder off is saved as well, which the read-back below checks.
        info.remindstatus = "0";
        assertEquals(0, call(cb -> NetManager.updateWxRemindStatus(user, info, cb)).success.length);
        assertEquals("0", ((RemindWXInfo) call(cb -> NetManager.getWxRemindStatus(user, cb)).success[0]).remindstatus);
    }

    @Test
    public void uploadsGetIncreasingVersionsThatThePullsReturn() throws Exception {
        UserInfo user = account("eli");
        // The first upload sends a JSON array of two records and the second a single object, so
        // three records exist, numbered 1 to 3 in that order.
        assertTrue(NetManager.updateJsonFile(user, "[{\"s\":\"1001_1\",\"o\":\"add\"},{\"s\":\"1001_2\",\"o\":\"add\"}]"));
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"1001_1\",\"o\":\"edit\",\"folder\":\"diary\"}"));
        ArrayList<PullInfo> all = NetManager.checkoutOldData(user, 0);
        assertEquals(3, all.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1, all.get(i).version);
            assertEquals(user.email, all.get(i).email);
        }
        // Asking for data newer than version 2 returns only the edit at version 3.
        ArrayList<PullInfo> newer = NetManager.checkoutNewData(user, 2);
        assertEquals(1, newer.size());
        assertEquals("edit", newer.get(0).operate);
        // For 1001_1 the latest record is the edit, so the folder comes back with version 3 and
        // folder diary.
        PullInfo folder = NetManager.getMailFolder(user, "1001_1");
        assertEquals(3, folder.version);
        assertEquals("diary", folder.folder);
    }

    @Test
    public void anUploadedNoteGetsAShareUrl() throws Exception {
        UserInfo user = account("fox");
        assertTrue(NetManager.updateJsonFile(user, "{\"s\":\"1001_1\",\"o\":\"add\"}"));
        BaseDataInfo data = new BaseDataInfo();
        data.dataId = "1001_1";
        // shareUrl fills data.shareUrl for an uploaded id. 1001_9 was never uploaded, so that call
        // fails and leaves an error message on the user.
        assertTrue(NetManager.shareUrl(user, data));
        assertTrue(data.shareUrl.startsWith(server.url().replace("index.php", "share/")));
        data.dataId = "1001_9";
        assertFalse(NetManager.shareUrl(user, data));
        assertEquals("no such data", user.errorMsg);
    }

    @Test
    public void theStsTokenComesAsCredentialsText() throws Exception {
        // getSTSToken returns the credentials as JSON text, which is parsed here to check for
        // SecurityToken.
        assertTrue(new JSONObject(NetManager.getSTSToken(account("gil"))).has("SecurityToken"));
    }
}
