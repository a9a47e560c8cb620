package com.weldario.mark.common.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * Base of the app's activities. It forwards its lifecycle (onResume, onStop, onDestroy), its main
 * handler's messages and view clicks to the controllers in otherControllers.
 */
public class BaseFragmentActivity extends FragmentActivity {

    protected ArrayList<BaseController> otherControllers = new ArrayList<BaseController>();

    /**
     * Main-thread handler; each message goes to processMainHandleMessage of every controller.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            for (BaseController controller : otherControllers) {
                controller.processMainHandleMessage(msg);
            }
        }
    };

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void onViewClick(View view) {
        for (BaseController controller : otherControllers) {
            controller.onViewClick(view);
        }
    }

    /**
     * Called on every resume; subclasses that check for a link to collect override it.
     */
    public void checkLinkCollection() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLinkCollection();
        for (BaseController controller : otherControllers) {
            controller.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (BaseController controller : otherControllers) {
            controller.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (BaseController controller : otherControllers) {
            controller.onDestroy();
        }
    }
}
