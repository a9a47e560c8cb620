package com.weldario.app.unit.connection;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.weldario.app.diary.fragment.HomeFragment;
import com.weldario.mark.model.entity.UserInfo;
import com.weldario.mark.service.DataService;

/**
 * The home page's connection to DataService: keeps the service's binder while connected, logs
 * the user in to the service and hands itself to the page's doData.
 */
public class DataCheckConnectionNote implements ServiceConnection {
    /**
     * Null until the service connects.
     */
    public DataService.DataBinder dataBinder;
    private final UserInfo userInfo;
    private final HomeFragment fragment;

    public DataCheckConnectionNote(UserInfo userInfo, HomeFragment fragment) {
        this.userInfo = userInfo;
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        dataBinder = (DataService.DataBinder) service;
        if (dataBinder != null && userInfo != null) {
            dataBinder.userLogin(userInfo.userid, userInfo.password);
        }
        fragment.doData(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dataBinder = null;
    }
}
