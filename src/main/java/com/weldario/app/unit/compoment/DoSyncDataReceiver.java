package com.weldario.app.unit.compoment;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.service.DataService;

/**
 * Turns DataService's sync broadcasts into calls of the listener.
 */
public class DoSyncDataReceiver extends DataStateReceiver {
    /**
     * The receiver made last, which the home page unregisters when it stops.
     */
    public static DoSyncDataReceiver receiver;
    private OnSyncCompleteListener listener;

    public interface OnSyncCompleteListener {
        void onSyncOK();

        void onSyncFailed();
    }

    public DoSyncDataReceiver(BaseFragmentActivity activity) {
        super(activity);
        receiver = this;
    }

    /**
     * Registers for the sync broadcasts; the listener hears of the syncs from now on.
     */
    public void doSyncData(OnSyncCompleteListener listener) {
        this.listener = listener;
        register(DataService.ACTION_SYNC_DATA);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(DataService.EXTRA_STATE);
        if (DataService.SYNC_OK.equals(state)) {
            listener.onSyncOK();
        } else if (DataService.SYNC_FAILED.equals(state)) {
            listener.onSyncFailed();
        }
    }
}
