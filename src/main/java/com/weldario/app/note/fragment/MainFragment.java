package com.weldario.app.note.fragment;

import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base of the home page fragment: a main-thread handler whose messages go to
 * processMainHandleMessage, and the hooks the home page fills in.
 */
public class MainFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            processMainHandleMessage(msg);
        }
    };

    /**
     * Posts a message, from any thread, to processMainHandleMessage on the main thread.
     */
    public void sendMainHandlerMessage(int what, Object obj) {
        mainHandler.obtainMessage(what, obj).sendToTarget();
    }

    protected void processMainHandleMessage(Message msg) {
    }

    /**
     * Enters (true) or leaves (false) the page's editing mode; the page's lists call it on a
     * long-press.
     */
    protected void setEditingTopUI(Boolean isEditingState) {
    }

    /**
     * The data service connected through this connection.
     */
    public void doData(ServiceConnection dataCheckConnection) {
    }

    /**
     * Editing is done.
     */
    public void setMoveDone() {
    }

    /**
     * The page's tabs are to be built again.
     */
    public void clearFragment() {
    }

    /**
     * The page was selected.
     */
    public void onSelected() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Messages still queued would reach views of a closed page.
        mainHandler.removeCallbacksAndMessages(null);
    }
}
