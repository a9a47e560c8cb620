/*
 * Drives the start through the real launch intent and checks the consent dialog, the permission
 * request, the ad in splash_container, the intent the splash starts next, and the login page that
 * follows. The helpers build on each other: launchGranted presets consent and permissions,
 * afterFade advances the clock past the fade, route clicks the ad to skip it and returns the
 * started intent, and submit feeds such an intent to the login page. Dialog checks read the latest
 * dialog shown, so each tap acts on whatever dialog the step before left behind. Each test sets
 * preferences, granted permissions or the current user before launching, since the start reads
 * that state.
 */
package com.weldario.app.diary;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.weldario.app.diary.activity.MainActivity;
import com.weldario.app.diary.activity.SplashActivity;
import com.weldario.app.unit.activity.LoginRegisterActivity;
import com.weldario.app.unit.activity.WebViewActivity;
import com.weldario.mark.common.file.FileAccessor;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.model.entity.DbDataInfo;
import com.weldario.mark.model.entity.NoteBookInfo;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.model.manager.DBManager;
import com.weldario.mark.model.manager.UserManager;
import com.weldario.mark.service.MarkReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The start as Android runs it: consent, permissions, the splash ad, routing and the login page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    /**
     * Action of the intent the splash starts for the main page; the routing tests compare this
     * action, and the device-user test also checks the package, rather than a component class.
     */
    private static final String MAIN = "com.weldario.app.diary.MAIN";
    /**
     * The two runtime permissions in the order the splash must request them; assertArrayEquals
     * compares order too, and the grant and deny calls use this same array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The latest dialog shown in this test, which need not still be showing; tap and text both act
     * on it.
     */
    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Running the main looper after the click settles any dialog the click dismisses or replaces,
     * so the next dialog() call sees the new one.
     */
    private static void tap(int id) {
        dialog().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Throws a NullPointerException if the latest dialog has no view with this id, and a
     * ClassCastException if that view is not a TextView.
     */
    private static String text(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** Consent given and both permissions granted; waits for the work the start queued. */
    private static SplashActivity launchGranted() throws Exception {
        // Saving false marks consent as given, which is what consentLinksDeclineTipAndAgree finds
        // stored after tapping agree, so the consent dialog is skipped.
        CommUtils.savePreference("SP_IS_SHOW_PRIVACY_POLICY", false);
        // Granting before the launch lets the start go on without a permission dialog; the consent
        // test relies on this launch adding no dialog at all.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        SplashActivity activity = launch();
        // The queued work must end before afterFade looks for the ad, which the ad tests expect to
        // find there.
        drain();
        return activity;
    }

    /** Runs the fade; returns the ad shown in splash_container, or null. */
    private static View afterFade(SplashActivity activity) {
        // 1700 ms of main-looper time covers the fade; the ad is looked for only after it, and the
        // timeout case then needs 3 s more before the main page starts.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1700));
        ViewGroup container = activity.findViewById(R.id.splash_container);
        // An empty container means no ad, as for a VIP user; otherwise the first child is the ad
        // view.
        return container.getChildCount() == 0 ? null : container.getChildAt(0);
    }

    /** Starts, skips the ad and returns where the splash went. */
    private static Intent route() throws Exception {
        SplashActivity activity = launchGranted();
        // This throws a NullPointerException when no ad is shown, so route only works for users
        // who get the ad; the click skips the ad's wait.
        afterFade(activity).performClick();
        assertTrue(activity.isFinishing());
        // getNextStartedActivity takes the intent off the queue, so a later call in the same test
        // does not see it again.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void consentLinksDeclineTipAndAgree() throws Exception {
        // Nothing is preset, so the consent dialog is the latest dialog here.
        SplashActivity activity = launch();
        TextView content = dialog().findViewById(R.id.tv_agree_content);
        // The consent text carries clickable spans: the first must open the service terms and the
        // second the privacy policy, each in WebViewActivity with dataUrl and dataTitle extras.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        links[0].onClick(content);
        Intent terms = shadowOf(activity).getNextStartedActivity();
        links[1].onClick(content);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
        // dataUrl is the H5_BASE_URL string with a fixed path appended, e.g. the base followed by
        // useragreement/index.html.
        assertEquals(app().getString(R.string.H5_BASE_URL) + "useragreement/index.html", terms.getStringExtra("dataUrl"));
        assertEquals(app().getString(R.string.title_service_terms), terms.getStringExtra("dataTitle"));
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(app().getString(R.string.H5_BASE_URL) + "htmlfile/diaryuseragreement/index.html", privacy.getStringExtra("dataUrl"));
        assertEquals(app().getString(R.string.title_privacy_policy), privacy.getStringExtra("dataTitle"));

        // Declining once does not exit: the tip's button now reads splash_read_again, and tapping
        // it brings the consent text back.
        tap(R.id.tv_back);
        assertEquals(app().getString(R.string.splash_read_again), text(R.id.tv_ok));
        tap(R.id.tv_ok);
        assertNotNull(dialog().findViewById(R.id.tv_agree_content));
        // Declining again, then declining on the tip, finishes the activity.
        tap(R.id.tv_back);
        tap(R.id.tv_back);
        assertTrue(activity.isFinishing());

        // Consent was never given, so a fresh launch asks again; agreeing stores false under
        // SP_IS_SHOW_PRIVACY_POLICY and goes straight on to the permission request.
        SplashActivity second = launch();
        tap(R.id.tv_ok);
        assertFalse(CommUtils.getPreferenceBoolean("SP_IS_SHOW_PRIVACY_POLICY", true));
        assertNotNull(shadowOf(second).getLastRequestedPermission());
        // Comparing the shown-dialog count before and after proves a launch with consent saved and
        // permissions granted shows no dialog at all.
        int shown = ShadowDialog.getShownDialogs().size();
        launchGranted();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void permissionsAskedOnceThenTheTipAsksAgainOrExits() throws Exception {
        // Consent is preset so the first step of this launch is the permission request.
        CommUtils.savePreference("SP_IS_SHOW_PRIVACY_POLICY", false);
        SplashActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Both denied: handling the result shows the tip whose button reads splash_allow.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals(app().getString(R.string.splash_allow), text(R.id.tv_ok));
        tap(R.id.tv_ok);
        // Tapping allow must make a new request object; assertNotSame checks identity, not
        // contents.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        shadowOf(app()).grantPermissions(PERMISSIONS);
        // The grant is answered with the first request's code, and the start is expected to go on
        // and show the ad.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        drain();
        assertNotNull(afterFade(activity));

        // With the permissions denied on a later launch, no request is made, the tip shows at
        // once, and back on it finishes the activity.
        shadowOf(app()).denyPermissions(PERMISSIONS);
        SplashActivity later = launch();
        assertNull(shadowOf(later).getLastRequestedPermission());
        assertEquals(app().getString(R.string.splash_allow), text(R.id.tv_ok));
        tap(R.id.tv_back);
        assertTrue(later.isFinishing());
    }

    @Test
    public void theAdLeadsOnAtTimeOverOrSkipAndAVipSkipsIt() throws Exception {
        SplashActivity activity = launchGranted();
        TextView ad = (TextView) afterFade(activity);
        assertEquals("Ad", ad.getText().toString());
        // Nothing starts while the ad shows; after 3 more seconds of looper time the splash starts
        // the main page.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MAIN, shadowOf(activity).getNextStartedActivity().getAction());

        // Clicking the ad skips its wait and starts the main page at once.
        SplashActivity skipped = launchGranted();
        afterFade(skipped).performClick();
        assertEquals(MAIN, shadowOf(skipped).getNextStartedActivity().getAction());

        // Left while the ad shows and returned to before its time is over.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class,
                app().getPackageManager().getLaunchIntentForPackage(app().getPackageName())).setup();
        // Built by hand to keep the ActivityController, whose lifecycle calls below leave and
        // return to the splash.
        shadowOf(getMainLooper()).idle();
        drain();
        assertNotNull(afterFade(left.get()));
        // Pausing through resuming while the ad is up, with no clock advance, must on its own
        // start the main page.
        left.pause().stop().restart().start().resume();
        assertEquals(MAIN, shadowOf(left.get()).getNextStartedActivity().getAction());

        // isVip set to 1 on the current user makes the splash show no ad and go straight to the
        // main page after the fade.
        UserManager.getInstance().getUserInfo().isVip = 1;
        SplashActivity vip = launchGranted();
        assertNull(afterFade(vip));
        assertEquals(MAIN, shadowOf(vip).getNextStartedActivity().getAction());
    }

    @Test
    public void theDeviceUserGoesToMainWithTheNotebooksAndTheNewVersion() throws Exception {
        // The installed versionName is set to 1.0.0 so the route intent carries newVersionUrl and
        // versionInfo; without this, the home page test below sees no offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.0";
        UserManager.getInstance();
        NoteBookInfo book = new NoteBookInfo();
        book.bookId = "b1";
        book.bookname = "Travel";
        // The notebook goes into the store of the userid saved in preferences and must reach the
        // main intent in the serialized notebookList extra.
        DBManager.getNoteBookDAO(app(), CommUtils.getPreference("userid")).addBatchData(new ArrayList<>(Collections.singletonList(book)));
        Intent intent = route();
        assertEquals(MAIN, intent.getAction());
        assertEquals(app().getPackageName(), intent.getPackage());
        assertEquals("Travel", ((ArrayList<NoteBookInfo>) intent.getSerializableExtra("notebookList")).get(0).bookname);
        // The download URL is the server URL with index.php replaced, e.g. a path ending in
        // index.php becomes one ending in download/diary.apk.
        assertEquals(server.url().replace("index.php", "download/diary.apk"), intent.getStringExtra("newVersionUrl"));
        assertEquals("Latest version of the diary.", intent.getStringExtra("versionInfo"));
    }

    @Test
    public void theHomePageOffersTheNewVersionTheSplashFound() throws Exception {
        // The version is not overridden here, so the route intent carries no new version and the
        // home page shows no dialog.
        Robolectric.buildActivity(MainActivity.class, route()).setup();
        assertNull(dialog());

        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0.0";
        MainActivity main = Robolectric.buildActivity(MainActivity.class, route()).setup().get();
        AlertDialog offer = (AlertDialog) dialog();
        assertEquals("Latest version of the diary.", shadowOf(offer).getMessage().toString());
        // The positive button opens the download URL with ACTION_VIEW.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url().replace("index.php", "download/diary.apk"), view.getDataString());
    }

    @Test
    public void noUserOrAnOldAccountGoesToLogin() throws Exception {
        // An account whose row holds no password is no user.
        CommUtils.savePreference("userid", "u1");
        // The login intent carries normal true and no newVersionUrl.
        Intent intent = route();
        assertEquals(LoginRegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("normal", false));
        assertFalse(intent.hasExtra("newVersionUrl"));

        // A logged-in user is still sent to login once the username preference is set, the case
        // the old-account test below handles.
        loginAs("u2");
        CommUtils.savePreference("username", "oldname");
        assertEquals(LoginRegisterActivity.class.getName(), route().getComponent().getClassName());
    }

    /** Fills the login page, presses the button and waits for the server's answer. */
    private static Intent submit(Intent start, String name, String password, int button) {
        // Each call builds a fresh login activity from the same start intent, so fields typed in
        // an earlier call do not carry over.
        LoginRegisterActivity activity = Robolectric.buildActivity(LoginRegisterActivity.class, start).setup().get();
        ((EditText) activity.findViewById(R.id.et_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(button).performClick();
        ((ShadowPausedLooper) shadowOf(getMainLooper())).poll(10000);
        shadowOf(getMainLooper()).idle();
        // Null when the login fails and nothing starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theLoginPageRegistersLogsInAndShowsTheServerMessage() throws Exception {
        CommUtils.savePreference("userid", "u1");
        Intent start = route();
        // Registering a new name logs it in too: the page lands on main with that loginname set.
        assertEquals(MAIN, submit(start, "alice", "secret", R.id.btn_register).getAction());
        String userid = UserManager.getInstance().getUserInfo().userid;
        assertEquals("alice", UserManager.getInstance().getUserInfo().loginname);

        // Swapping back to the device id's user logs out, so the login button can be checked
        // against the account just registered, whose userid must come back.
        UserManager.getInstance().swapUser(CommUtils.getDeviceId(), false);
        assertEquals(MAIN, submit(start, "alice", "secret", R.id.btn_login).getAction());
        assertEquals(userid, UserManager.getInstance().getUserInfo().userid);

        // A wrong password starts nothing, and the server's message is shown verbatim as a toast.
        assertNull(submit(start, "alice", "wrong", R.id.btn_login));
        assertEquals("wrong username or password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLoginOfAnOldAccountImportsItsLoginNameStore() throws Exception {
        // An old account whose userid, username and loginname are all oldname, with one note in
        // category 1001 and a user folder of its own.
        UserInfo old = new UserInfo();
        old.userid = old.username = old.loginname = "oldname";
        DBManager.getUserDAO(app(), "oldname").addUser(old);
        DbDataInfo note = new DbDataInfo();
        note.dataId = "1001_5";
        note.dataCategory = "1001";
        DBManager.getDataDAO(app(), "oldname").addBatchData(new ArrayList<>(Collections.singletonList(note)));
        // mkdirs returns true only when it creates the folder, so the folder did not exist before.
        assertTrue(new File(FileAccessor.getInstance("oldname").userPath).mkdirs());
        // The username preference points at the old account, so the start routes to login.
        CommUtils.savePreference("username", "oldname");

        // Registering under the old name gives a new userid, and note 1001_5 must be found in that
        // new user's store.
        assertEquals(MAIN, submit(route(), "oldname", "pw", R.id.btn_register).getAction());
        String userid = UserManager.getInstance().getUserInfo().userid;
        assertFalse(userid.equals("oldname"));
        assertNotNull(DBManager.getDataDAO(app(), userid).findDataById("1001_5"));
    }

    @Test
    public void theManifestRegistersMarkReceiver() {
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app()).getRegisteredReceivers()) {
            // ORs over every registered receiver, so any one MarkReceiver among them passes.
            registered |= wrapper.broadcastReceiver instanceof MarkReceiver;
        }
        assertTrue(registered);
    }
}
