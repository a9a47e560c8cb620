package com.weldario.app.diary;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weldario.mark.model.manager.ApiTestBase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app against the API server stand-in on loopback, started as Android starts it.
 */
public abstract class AppTestBase extends ApiTestBase {

    /** The start queues background work; it ends before the server stops. */
    @After
    public void finishQueuedWork() throws InterruptedException {
        drain();
    }

    /** Starts the launcher activity from the package's launch intent and runs what it posted. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }
}
