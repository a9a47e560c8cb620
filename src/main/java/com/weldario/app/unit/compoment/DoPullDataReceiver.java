package com.weldario.app.unit.compoment;

import android.content.Context;
import android.content.Intent;

import com.weldario.mark.common.base.BaseFragmentActivity;
import com.weldario.mark.service.DataService;

/**
 * Turns DataService's pull broadcasts into calls of the listener.
 */
public class DoPullDataReceiver extends DataStateReceiver {
    /**
     * The receiver made last, which the home page unregisters when it stops.
     */
    public static DoPullDataReceiver receiver;
    /**
     * True while a pull runs.
     */
    public boolean isDownloading;
    private OnPullCompleteListener listener;

    public interface OnPullCompleteListener {
        void onPullFinished();

        void onPullNotify();

        void onPullFailed();
    }

    public DoPullDataReceiver(BaseFragmentActivity activity) {
        super(activity);
        receiver = this;
    }

    /**
     * Registers for the pull broadcasts; the listener hears of the pulls from now on.
     */
    public void doPullData(OnPullCompleteListener listener) {
        this.listener = listener;
        register(DataService.ACTION_PULL_DATA);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(DataService.EXTRA_STATE);
        isDownloading = DataService.PULL_START.equals(state) || DataService.PULL_NOTIFY.equals(state);
        if (DataService.PULL_NOTIFY.equals(state)) {
            listener.onPullNotify();
        } else if (DataService.PULL_FINISHED.equals(state)) {
            listener.onPullFinished();
        } else if (DataService.PULL_FAILED.equals(state)) {
            listener.onPullFailed();
        }
    }
}
