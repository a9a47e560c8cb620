package com.weldario.app.unit.compoment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * Base of the receivers of DataService's broadcasts: registers itself on an activity and keeps
 * whether it is registered there (the home page clears the flag when it unregisters it).
 */
public abstract class DataStateReceiver extends BroadcastReceiver {
    private final BaseFragmentActivity activity;
    private boolean registeFlag;

    DataStateReceiver(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public boolean getRegisteFlag() {
        return registeFlag;
    }

    public void setRegisteFlag(boolean registeFlag) {
        this.registeFlag = registeFlag;
    }

    /**
     * Registers for the action unless registered already.
     */
    void register(String action) {
        if (!registeFlag) {
            activity.registerReceiver(this, new IntentFilter(action));
            registeFlag = true;
        }
    }
}
