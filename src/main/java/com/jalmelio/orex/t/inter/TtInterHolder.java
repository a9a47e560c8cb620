/*
 * Loads and shows an interstitial ad through the SDK for the BE given at construction. It reports
 * to an AL listener as A actions: 62 on failure, 64 when loaded, 60 on show, 61 on click and 63 on
 * dismiss. loadAd must come first, and showAd only logs until a load callback has delivered an ad.
 * SDK errors and successful loads are posted through a new FE as JSON with num 1, or num 0 plus
 * err. setTimeout posts a timeout failure through the same FE.
 */
package com.jalmelio.orex.t.inter;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.jalmelio.orex.t.TtManager;
import com.orex.c.o.A;
import com.orex.c.o.AE;
import com.orex.c.o.AL;
import com.orex.c.o.BE;
import com.orex.c.o.BM;
import com.orex.c.o.FE;
import com.orex.c.o.Olog;

import org.json.JSONException;
import org.json.JSONObject;

public class TtInterHolder implements BM {

    Activity mContext;
    TTAdNative mTTAdNative;
    TTInteractionAd mInterAd;
    AL mListener;
    BE mData;
    FE mEvent;

    /**
     * Reset at the start of every load and set only when the SDK returns an ad. It tells showAd
     * whether the latest load succeeded, so an older mInterAd is not shown while a newer load is
     * pending.
     */
    boolean isReturned = false;

    /**
     * If the SDK has not been started, TtManager.get() is null and the call throws. The catch
     * leaves mTTAdNative null, which makes every load fail with error 101.
     */
    public TtInterHolder(Activity context, BE ad) {
        mContext = context;
        mData = ad;
        try {
            mTTAdNative = TtManager.get().createAdNative(context);
            TtManager.get().requestPermissionIfNecessary(context);
        } catch (Exception e) {
            Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }
    }


    @Override
    public void setActionListener(AL listener) {
        mListener = listener;
    }

    @Override
    public void setSubActionListener(AL listener) {
        if (mListener != null)
            mListener.l(listener);
    }

    /**
     * Posts only if a load has already built mEvent. Before the first load, or when the SDK is
     * missing, nothing is sent, and the listener is never told.
     */
    @Override
    public void setTimeout() {
        JSONObject js = new JSONObject();
        try {
            js.put("num", 0);
            js.put("err", "LOAD DATA TIMEOUT !");
        } catch (JSONException e) {
        }
        if (mEvent != null) mEvent.post(mContext, js.toString());
    }

    @Override
    public void loadAd() {
        loadInteractionAd();
    }

    @Override
    public void showAd() {
        if (isReturned && mInterAd != null) {
            mInterAd.showInteractionAd(mContext);
        } else {
            Olog.openLog("PLATFORM 6 INTERAD SHOW FAIL----> PLEASE CALL SHOW AFTER AD LOADED CALLBACK");
        }
    }

    @Override
    public void destroy() {
    }

    private void loadInteractionAd() {
        // The image is square, screen width less 80 px, so a 1080 px wide screen asks for 1000 by
        // 1000. mData and mData.p must be non-null here.
        int side = mContext.getResources().getDisplayMetrics().widthPixels - 80;
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mData.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(side, side)
                .build();
        Olog.privateLog("PLATFORM 6 INTERAD LOAD ----aid--->" + mData.p.pfa + " pid ==>" + mData.p.pfi);
        // Cleared before the SDK check, so a load that cannot start also blocks showAd.
        isReturned = false;
        if (mTTAdNative == null) {
            Olog.openLog("PLATFORM 6 INTERAD LOAD ERROR ----> NEED INIT SDK");
            if (mListener != null)
                mListener.a(new A().setType(62).setError(new AE(101, "NEED INIT SDK IN THE VERY BEGIN")));
            return;
        }

        mEvent = new FE(null, mData.p, "");

        mTTAdNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                Olog.openLog("PLATFORM 6 INTERAD LOAD ERROR code---->" + code + " message: " + message);
                // Failures here carry the BE in the action as well as the error.
                if (mListener != null)
                    mListener.a(new A().setType(62).setData(mData).setError(new AE(code, message)));
                JSONObject js = new JSONObject();
                try {
                    js.put("num", 0);
                    js.put("err", message);
                } catch (JSONException e) {
                }
                if (mEvent != null) mEvent.post(mContext, js.toString());
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                // A null ad reports type 62 with a default AE. isReturned stays false and no FE
                // event is posted.
                if (ttInteractionAd == null) {
                    if (mListener != null)
                        mListener.a(new A().setType(62).setData(mData).setError(new AE()));
                    return;
                }
                Olog.openLog("PLATFORM 6 INTERAD LOAD SUCCESS---->");
                // Set before the listener hears type 64, so the holder's state is ready when that
                // action arrives.
                isReturned = true;
                mInterAd = ttInteractionAd;
                if (mListener != null)
                    mListener.a(new A().setType(64).setData(mData));
                JSONObject js = new JSONObject();
                try {
                    js.put("num", 1);
                } catch (JSONException e) {
                }
                if (mEvent != null) mEvent.post(mContext, js.toString());

                ttInteractionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        // With no container to pass, show and click hand the BE a new empty View.
                        if (mData != null)
                            mData.c(new View(mContext), "");
                        if (mListener != null)
                            mListener.a(new A().setType(61).setData(mData));
                    }

                    @Override
                    public void onAdShow() {
                        if (mData != null)
                            mData.e(new View(mContext), "");
                        if (mListener != null)
                            mListener.a(new A().setType(60).setData(mData));
                    }

                    @Override
                    public void onAdDismiss() {
                        if (mListener != null)
                            mListener.a(new A().setType(63).setData(mData));
                    }
                });

                // Only download-type ads get this listener. Finish reaches the BE's d and install
                // reaches i; the other states do nothing.
                if (ttInteractionAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ttInteractionAd.setDownloadListener(new TTAppDownloadListener() {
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
                            if (mData != null)
                                mData.d(new View(mContext));
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            if (mData != null)
                                mData.i(new View(mContext));
                        }
                    });
                }
            }
        });
    }
}
