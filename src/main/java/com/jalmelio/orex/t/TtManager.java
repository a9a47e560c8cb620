/*
 * Starts the ad SDK at most once per process and hands out its manager only after that. init
 * returns without doing anything when the SDK is already started or when the id or name is empty.
 * In the empty case the flag stays false, so a later call with both values can still start the
 * SDK. Until then get returns null, and the ad holders here catch the exception raised when they
 * call methods on it.
 */
package com.jalmelio.orex.t;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.orex.c.o.E;
import com.orex.c.o.Olog;

public class TtManager {

    private static boolean sInit = false;

    public static TTAdManager get() {
        return !sInit ? null : TTAdSdk.getAdManager();
    }

    public static void init(Context context, String id, String name) {
        doInit(context, id, name);
    }

    private static void doInit(Context context, String id, String name) {
        if (sInit) return;
        if (TextUtils.isEmpty(id)) return;
        if (TextUtils.isEmpty(name)) return;
        Olog.openLog("PLATFORM 6 SDK init ===============================================>");
        // The flag is set only after TTAdSdk.init returns, so an exception from it leaves the SDK
        // counted as not started.
        TTAdSdk.init(context, buildConfig(context, id, name));
        sInit = true;
    }

    private static TTAdConfig buildConfig(Context context, String id, String name) {
        return new TTAdConfig.Builder()
                .appId(id)
                .useTextureView(true) //使用TextureView控件播放视频
                .appName(name)
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                .debug(E.l) //是否打开调试日志
                .directDownloadNetworkType(4, 5, 3)//允许直接下载的网络状态集合
                .supportMultiProcess(E.m)//是否支持多进程
                .build();
    }
}
