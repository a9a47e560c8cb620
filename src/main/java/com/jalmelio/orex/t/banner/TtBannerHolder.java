/*
 * Loads a banner ad from the SDK into a full-width FrameLayout, which getView hands out.
 * refreshView takes the slot id from the given BE and asks the SDK's ad native for a banner. On
 * success it swaps the banner's view into the container, then forwards shows and clicks to the BE
 * and to the AL listener as A actions of type 20 and 23. Failures go to the listener as type 21.
 * SDK errors and successful loads are also posted through a new FE as JSON, with num 1 on success
 * and num 0 plus err on error.
 */
package com.jalmelio.orex.t.banner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTBannerAd;
import com.jalmelio.orex.t.TtManager;
import com.orex.c.o.A;
import com.orex.c.o.AE;
import com.orex.c.o.AL;
import com.orex.c.o.BE;
import com.orex.c.o.BVH;
import com.orex.c.o.FE;
import com.orex.c.o.Olog;

import org.json.JSONException;
import org.json.JSONObject;

public class TtBannerHolder implements BVH {

    Activity mContext;
    FrameLayout mBannerContainer;
    TTAdNative mTTAdNative;
    TTBannerAd mBanner;
    AL mListener;
    BE mData;
    FE mEvent;

    /**
     * TtManager.get() is null until the SDK is started, so the call throws. The catch leaves
     * mTTAdNative null, and refreshView then reports error 101 instead of loading. The container
     * is built either way, so getView returns non-null after construction.
     */
    public TtBannerHolder(Activity context) {
        mContext = context;
        try {
            mTTAdNative = TtManager.get().createAdNative(context);
            TtManager.get().requestPermissionIfNecessary(context);
        } catch (Exception e) {
            Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }
        initView();
    }

    public void initView() {
        mBannerContainer = new FrameLayout(mContext);
        // Full width, with height taken from the banner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mBannerContainer.setLayoutParams(lp);
    }

    @Override
    public View getView() {
        return mBannerContainer;
    }

    @Override
    public void refreshView(BE data) {
        mData = data;
        // data and data.p must be non-null, because the slot is read before the SDK check. The
        // slot asks for a 600 by 150 image.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(data.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 150)
                .build();
        Olog.privateLog("PLATFORM 6 BANNERAD LOAD ----aid--->" + mData.p.pfa + " pid ==>" + mData.p.pfi);
        if (mTTAdNative == null) {
            Olog.openLog("PLATFORM 6 BANNERAD LOAD ERROR ----> NEED INIT SDK");
            if (mListener != null)
                mListener.a(new A().setType(21).setError(new AE(101, "NEED INIT SDK IN THE VERY BEGIN")));
            return;
        }

        // Each load gets a new FE, so the JSON posted by the callbacks below goes to the event of
        // the request that produced them.
        mEvent = new FE(null, mData.p, "");


        if (mTTAdNative == null) {
            return;
        }
        mTTAdNative.loadBannerAd(adSlot, new TTAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                Olog.openLog("PLATFORM 6 BANNERAD LOAD ERROR code---->" + code + " message: " + message);
                // Clearing the container on failure keeps an earlier banner from staying on screen
                // after a failed refresh.
                mBannerContainer.removeAllViews();
                if (mListener != null)
                    mListener.a(new A().setType(21).setError(new AE(code, message)));
                JSONObject js = new JSONObject();
                try {
                    js.put("num", 0);
                    js.put("err", message);
                } catch (JSONException e) {
                }
                if (mEvent != null) mEvent.post(mContext, js.toString());
            }

            @Override
            public void onBannerAdLoad(TTBannerAd ad) {
                // A null ad reports type 21 with a default AE but posts no FE event.
                if (ad == null) {
                    mBannerContainer.removeAllViews();
                    if (mListener != null)
                        mListener.a(new A().setType(21).setError(new AE()));
                    return;
                }
                mBanner = ad;
                //获取广告view
                View bannerView = mBanner.getBannerView();
                // Without a view the method returns quietly. The earlier banner stays, and neither
                // the listener nor the FE hears of this load.
                if (bannerView == null) {
                    return;
                }
                Olog.openLog("PLATFORM 6 BANNERAD LOAD SUCCESS---->");
                mBannerContainer.removeAllViews();
                mBannerContainer.addView(bannerView);

                // Both callbacks pass the container, not the ad's own view, to the BE.
                mBanner.setBannerInteractionListener(new TTBannerAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (mData != null)
                            mData.c(mBannerContainer, "");
                        if (mListener != null)
                            mListener.a(new A().setType(23));
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (mData != null)
                            mData.e(mBannerContainer, "");
                        if (mListener != null)
                            mListener.a(new A().setType(20));
                    }
                });

                bindDownloadListener(mBanner);

                JSONObject js = new JSONObject();
                try {
                    js.put("num", 1);
                } catch (JSONException e) {
                }
                if (mEvent != null) mEvent.post(mContext, js.toString());
            }
        });
    }

    @Override
    public void destroy() {
    }

    @Override
    public void setActionListener(AL listener) {
        mListener = listener;
    }

    /**
     * The sub listener is handed to the main listener's l, so it is dropped if setActionListener
     * has not been called yet.
     */
    @Override
    public void setSubActionListener(AL listener) {
        if (mListener != null)
            mListener.l(listener);
    }

    /**
     * Only ads whose interaction type is download get a listener. Finish and install reach the
     * BE's d and i with a new empty View; the other download states do nothing.
     */
    private void bindDownloadListener(TTBannerAd ad) {

        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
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
            public void onInstalled(String fileName, String appName) {
                if (mData != null)
                    mData.i(new View(mContext));
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (mData != null)
                    mData.d(new View(mContext));
            }
        });
    }
}
