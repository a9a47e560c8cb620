package com.weldario.app.diary.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weldario.app.diary.AppTestBase;
import com.weldario.app.diary.activity.MainActivity;
import com.weldario.app.unit.YinjiApplication;
import com.weldario.mark.common.utils.CommUtils;
import com.weldario.mark.common.utils.FileUtils;
import com.weldario.mark.model.manager.ResourceManager;
import com.weldario.mark.model.manager.UserManager;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The home page, opened by the MAIN intent as the launcher sends it, for the device user made at
 * the first start unless a test logs another user in; the app talks to the API server stand-in.
 */
public abstract class HomePageTestBase extends AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void deviceUser() {
        YinjiApplication.isFirstIn = true;
        YinjiApplication.should_change_background = false;
        // The backgrounds folder is fixed once per run (ResourceManager), so other tests' files stay in it.
        FileUtils.deleteFile(new File(ResourceManager.INDEX_BACKGROUND_PATH));
        UserManager.getInstance();
    }

    protected void start() throws Exception {
        Intent main = new Intent("com.weldario.app.diary.MAIN").setPackage(CommUtils.getContext().getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        activity = controller.get();
        settle();
    }

    protected void resume() throws Exception {
        controller.pause().resume();
        settle();
    }

    /** Lets the page's worker tasks and the main-thread messages they post run. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected int visibility(int id) {
        return view(id).getVisibility();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
