/*
 * Wraps one TTNativeExpressAd as a BE item that a GoldMod caller can render and display. The
 * two-argument constructor registers this object as the ad's interaction listener, so show, click
 * and render callbacks arrive in the methods below, which notify l with types 31, 30, 32 and 33.
 * render and getContentView delegate to the wrapped ad. After the one-argument constructor mData
 * is null, and destroy is the only method that checks for that.
 */
package com.jalmelio.orex.t.templet;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.core.nativeexpress.NativeExpressView;
import com.jalmelio.orex.open.GoldMod;
import com.orex.c.o.A;
import com.orex.c.o.BE;
import com.orex.c.o.BP;

public class TtModInfo extends BE implements GoldMod, TTNativeExpressAd.ExpressAdInteractionListener {
    TTNativeExpressAd mData;

    public TtModInfo(BP param, TTNativeExpressAd data) {
        super(param);
        mData = data;
        mData.setExpressInteractionListener(this);
        // Every download stage is ignored here.
        mData.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    @Override
    public void render() {
        // The result comes back asynchronously through onRenderSuccess or onRenderFail below.
        mData.render();
    }

    @Override
    public View getContentView() {
        return mData.getExpressAdView();
    }

    public TtModInfo(BP param) {
        super(param);
    }

    @Override
    public void destroy(Context context) {
        // The base class is released first, then the SDK ad.
        super.destroy(context);
        if(mData != null)
            mData.destroy();
    }

    /******************************************广告操作事件 ***********************************************/
    @Override
    public void onAdClicked(View view, int i) {
        // Clicks and shows are recorded against the express view itself, not against the view
        // argument from the callback.
        c(mData.getExpressAdView(),"");
        if(l != null)
            l.a(new A().setType(30).setData(this));
    }

    @Override
    public void onAdShow(View view, int i) {
        e(mData.getExpressAdView(),"");
        if(l != null)
            l.a(new A().setType(31).setData(this));
    }

    @Override
    public void onRenderFail(NativeExpressView nativeExpressView, String s, int i) {
        // The failure message s and code i are not passed on; the listener only learns type 33.
        if(l != null)
            l.a(new A().setType(33).setData(this));
    }

    @Override
    public void onRenderSuccess(NativeExpressView nativeExpressView, float v, float v1) {
        if(l != null)
            l.a(new A().setType(32).setData(this));
    }
}
