/*
 * Requests one splash ad as soon as it is constructed, puts the ad's view into the given
 * container, and turns SDK callbacks into A events for the AL listener and JSON result records
 * posted through an FE. The constructor stores its arguments before it calls loadSplashAd, because
 * the anonymous SDK listeners read those fields later. If createAdNative throws, mTTAdNative stays
 * null and the load reports error 101 instead of making a request. If only
 * requestPermissionIfNecessary throws, the native object is already set and loading goes ahead.
 * Listener types are 11 for load failure, 10 for shown, 13 for clicked, and 12 for ended, skipped
 * or an empty result.
 */
package com.jalmelio.orex.t.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.jalmelio.orex.t.TtManager;
import com.orex.c.o.A;
import com.orex.c.o.AE;
import com.orex.c.o.AL;
import com.orex.c.o.BE;
import com.orex.c.o.FE;
import com.orex.c.o.Olog;

import org.json.JSONException;
import org.json.JSONObject;

public class TtSplashHolder {
    Activity                mContext;
    BE                      mData;
    ViewGroup               mSplashContainer;
    TTSplashAd              mSplash;
    TTAdNative              mTTAdNative;
    FE                      mEvent;
    AL                      mListener;

    public TtSplashHolder(Activity context, BE adbean, ViewGroup container, View skiper, AL listener) {
        mContext = context;
        mData = adbean;
        mSplashContainer = container;
        mListener = listener;

        // Both calls share one catch, so a failure here is only logged; the constructor still
        // calls loadSplashAd, which handles the null case.
        try{
            mTTAdNative = TtManager.get().createAdNative(context);
            TtManager.get().requestPermissionIfNecessary(context);
        }catch  (Exception e) {
            Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }

        loadSplashAd();
    }

    private void loadSplashAd(){
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mData.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080,1920)
                .build();
        // The slot is built from mData.p.pfi before this check. With no native object the listener
        // gets type 11 with code 101, and no JSON event is posted, because mEvent is only created
        // after this return.
        if(mTTAdNative == null){
            Olog.openLog("PLATFORM 6 SPLASHAD LOAD ERROR ----> NEED INIT SDK");
            if(mListener != null)
                mListener.a(new A().setType(11).setError(new AE(101,"NEED INIT SDK IN THE VERY BEGIN")));
            return;
        }
        Olog.privateLog("PLATFORM 6 SPLASHAD LOAD ----aid--->"+mData.p.pfa+" pid ==>"+mData.p.pfi);
        mEvent = new FE(null,mData.p,"");
        // The last argument, 2000, is the timeout handed to the SDK for this request; whichever of
        // onError, onTimeout or onSplashAdLoad fires decides the outcome.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // SDK errors pass their own code and message through unchanged, unlike the fixed codes
            // 101 and 102 used elsewhere.
            @Override
            public void onError(int code, String message) {
                Olog.openLog("PLATFORM 6 SPLASHAD LOAD ERROR code---->"+code+" message: "+message);
                if(mListener != null)
                    mListener.a(new A().setType(11).setError(new AE(code,message)));

                JSONObject js = new JSONObject();
                try{
                    // If message is null, put leaves "err" out, and only num 0 is posted.
                    js.put("num",0);
                    js.put("err",message);
                }catch (JSONException e){}

                if(mEvent!=null)
                    mEvent.post(mContext,js.toString());
            }

            // A timeout is reported like an error but with the fixed code 102, and it posts
            // {"num":0,"err":"LOAD DATA TIMEOUT !"}.
            @Override
            public void onTimeout() {
                Olog.openLog("PLATFORM 6 SPLASHAD LOAD ERROR ----> TIMEOUT");
                if(mListener != null)
                    mListener.a(new A().setType(11).setError(new AE(102,"LOAD DATA TIMEOUT !")));

                JSONObject js = new JSONObject();
                try{
                    js.put("num",0);
                    js.put("err","LOAD DATA TIMEOUT !");
                }catch (JSONException e){}

                if(mEvent!=null)
                    mEvent.post(mContext,js.toString());
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // A null ad or container ends the flow with type 12 and an empty AE, the same type
                // used for skip and time over, and no JSON event is posted in this case.
                if (ttSplashAd == null || mSplashContainer == null) {
                    if(mListener != null)
                        mListener.a(new A().setType(12).setError(new AE()));
                    return;
                }

                Olog.openLog("PLATFORM 6 SPLASHAD LOAD SUCCESS---->");

                mSplash = ttSplashAd;

                View v = mSplash.getSplashView();
                // Clearing the container first leaves the splash view as its only child, so
                // anything shown there before loading is dropped.
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(v);

                // Click and show first call mData.c or mData.e with the container and then notify
                // the listener with types 13 and 10. Skip and natural end both map to type 12, so
                // the listener cannot tell them apart.
                mSplash.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        if(mData != null && mSplashContainer != null)
                            mData.c(mSplashContainer,"");
                        if(mListener != null)
                            mListener.a(new A().setType(13).setData(mData));
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                        if(mData != null && mSplashContainer != null)
                            mData.e(mSplashContainer,"");
                        if(mListener != null)
                            mListener.a(new A().setType(10).setData(mData));
                    }

                    @Override
                    public void onAdSkip() {
                        if(mListener != null)
                            mListener.a(new A().setType(12));
                    }

                    @Override
                    public void onAdTimeOver() {
                        if(mListener != null)
                            mListener.a(new A().setType(12));
                    }
                });

                // Only the finished and installed stages are forwarded, to mData.d and mData.i,
                // and each gets a fresh View built from mContext rather than the splash view.
                mSplash.setDownloadListener(new TTAppDownloadListener() {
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
                        if(mData != null)
                            mData.d(new View(mContext));
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        if(mData != null)
                            mData.i(new View(mContext));
                    }
                });

                // Success posts {"num":1}, and only after the view is attached and both listeners
                // are registered.
                JSONObject js = new JSONObject();
                try{
                    js.put("num",1);
                }catch (JSONException e){}

                if(mEvent!=null)
                    mEvent.post(mContext,js.toString());
            }
        },2000);
    }
}
