/*
 * Loads and shows a single TT rewarded video on behalf of the BE passed in. loadAd builds a
 * request that uses the current screen orientation, clears isReturned and creates a fresh FE. SDK
 * callbacks then send A events (types 40 to 48) to mListener. FE gets a JSON result: {"num":1} on
 * load, or num 0 with an err text on load error or setTimeout. showAd plays only after a
 * successful load callback has stored the ad and set isReturned. Show, click, completion,
 * download-finished and install callbacks also call e, c, p, d or i on mData with a new,
 * unattached View.
 */
package com.jalmelio.orex.t.reward;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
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

public class TtRewardModule implements BM{
    TTAdNative mTTAdNative;
    /**
     * Set only on a successful load. A later loadAd keeps the old ad but clears isReturned, so
     * showAd refuses until the new load returns.
     */
    TTRewardVideoAd mttRewardVideoAd;
    /**
     * Replaced on each SDK request. A setTimeout before any request finds it null and posts
     * nothing.
     */
    FE mEvent;
    boolean isReturned=false;
    Activity mContext;
    BE mData;
    AL mListener;

    public TtRewardModule(Activity mContext, BE rData) {
        this.mContext=mContext;
        this.mData=rData;
        try{
            mTTAdNative = TtManager.get().createAdNative(mContext);
            TtManager.get().requestPermissionIfNecessary(mContext);
        }catch (Exception e){
        	Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }
    }

    @Override
    public void setActionListener(AL mListener) {
        this.mListener=mListener;
    }

    @Override
    public void showAd() {
        // Covers both a load still in flight and a load that failed or returned a null ad.
        if(!isReturned||mttRewardVideoAd==null){
        	Olog.openLog("PLATFORM 6 REWARDAD SHOW FAIL----> PLEASE CALL SHOW AFTER AD LOADED CALLBACK");
            return;
        }
        if(mttRewardVideoAd!=null&&mContext!=null){
            mttRewardVideoAd.showRewardVideoAd(mContext);
        }
    }

    @Override
    public void setSubActionListener(AL l) {
        // Does nothing unless setActionListener was called first.
        if(mListener!=null){
            mListener.l(l);
        }
    }

    @Override
    public void loadAd() {
        // The Configuration orientation value is passed straight into the request.
        int ori=mContext.getResources().getConfiguration().orientation;
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mData.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(ori)
                .build();

        //请求广告
        Olog.privateLog("PLATFORM 6 REWARDAD LOAD ----aid--->"+mData.p.pfa+" pid ==>"+mData.p.pfi);
        if(mTTAdNative==null){
        	Olog.openLog("PLATFORM 6 REWARDAD LOAD ERROR ----> NEED INIT SDK");
        	// Only the event is sent here. No FE is created, so nothing is posted, and isReturned
        	// is left as it was.
        	if(mListener!=null){
                mListener.a(new A().setType(41).setError(new AE(101, "NEED INIT SDK IN THE VERY BEGIN")));
        	}
        }else{
        	// Cleared before each request, so a stale ad cannot be shown while a new one loads.
        	isReturned=false;
            mEvent = new FE(null,mData.p, "");
	        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
	            @Override
	            public void onError(int code, String message) {
	                Olog.openLog("PLATFORM 6 REWARDAD LOAD ERROR code---->" + code + " message: " + message);
	            	if(mListener!=null){
	                    mListener.a(new A().setType(41).setData(mData).setError(new AE(code, message)));
	            	}
	            	// Builds {"num":0,"err":message}. A failed put is ignored and the JSON is
	            	// still posted.
	            	JSONObject js=new JSONObject();
	                 try {
	                      js.put("num",0);
	                      js.put("err",message);
	                 } catch (JSONException e) {
	
	                 }
	                 if(mEvent!=null){
	                     mEvent.post(mContext,js.toString());
	                 }
	            }
	
	            //视频广告加载后，视频资源缓存到本地的回调
	            @Override
	            public void onRewardVideoCached() {
	            	// The cached callback sends type 42 separately from the load event 40.
	            	if(mListener!=null){
	                    mListener.a(new A().setType(42).setData(mData));
	            	}
	            }
	
	            //视频广告素材加载到，如title,视频url等
	            @Override
	            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
	                if (ad == null) {
	                	if(mListener!=null){
	                        // A null ad is reported as type 41 with a default AE, and isReturned
	                        // stays false.
	                        mListener.a(new A().setType(41).setData(mData).setError(new AE()));
	                	}
	                }else{
	                	Olog.openLog("PLATFORM 6 REWARDAD LOAD SUCCESS---->");
	                    mttRewardVideoAd=ad;
	                    // Turns off the SDK's download bar for this ad.
	                    mttRewardVideoAd.setShowDownLoadBar(false);
	                    // Set before the type 40 event so a listener may call showAd from it.
	                    isReturned=true;
	                	if(mListener!=null){
	                        mListener.a(new A().setType(40).setData(mData));
	                	}
	                	// Success posts {"num":1} after the type 40 event.
	                	JSONObject js=new JSONObject();
                        try {
                            js.put("num",1);
                        } catch (JSONException e) {
                        	
                        }
                        if(mEvent!=null){
                            mEvent.post(mContext,js.toString());
                        }
	                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
	                        @Override
	                        public void onAdShow() {
	                            if(mData!=null){
	                                // A fresh View is built only to satisfy e. It is never
	                                // attached to any layout.
	                                mData.e(new View(mContext),"");
	                            }
	                        	if(mListener!=null){
	                                mListener.a(new A().setType(44).setData(mData));
	                        	}
	                        }
	
	                        @Override
	                        public void onAdVideoBarClick() {
	                            if(mData!=null){
	                                mData.c(new View(mContext),"");
	                            }
	                        	if(mListener!=null){
	                                mListener.a(new A().setType(45).setData(mData));
	                        	}
	                        }
	
	                        @Override
	                        public void onAdClose() {
	                        	if(mListener!=null){
	                                // Close and skip (onSkippedVideo) both send type 47, so a
	                                // listener cannot tell them apart.
	                                mListener.a(new A().setType(47).setData(mData));
	                        	}
	                        }
	
	                        @Override
	                        public void onVideoComplete() {
	                            if(mData!=null){
	                                // p runs before the type 43 event.
	                                mData.p(new View(mContext));
	                            }
	                        	if(mListener!=null){
	                                mListener.a(new A().setType(43).setData(mData));
	                        	}
	                        }
	
	                        @Override
	                        public void onVideoError() {
	                        	if(mListener!=null){
	                                // Playback errors carry a fixed AE with code 103.
	                                mListener.a(new A().setType(46).setData(mData).setError(new AE(103, "VIDEO PLAY ERROR !")));
	                        	}
	                        }
	
	                        @Override
	                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
	                        	// Type 48 is sent only when rewardVerify is true. The amount and
	                        	// name are not passed on.
	                        	if(rewardVerify&&mListener!=null){
	                                mListener.a(new A().setType(48).setData(mData));
	                        	}
	                        }
	
	                        @Override
	                        public void onSkippedVideo() {
	                        	if(mListener!=null){
	                                mListener.a(new A().setType(47).setData(mData));
	                        	}
	                        }
	                    });
	                    // Only the finished and installed callbacks reach mData (as d and i).
	                    // Progress, pause and failure are ignored.
	                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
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
	                            if(mData!=null){
	                                mData.d(new View(mContext));
	                            }
	                        }

	                        @Override
	                        public void onInstalled(String fileName, String appName) {
	                            if(mData!=null){
	                                mData.i(new View(mContext));
	                            }
	                        }
	                    });
	                }
	            }
	        });
        }
    }

    @Override
    public void setTimeout() {
    	// Posts {"num":0,"err":"LOAD DATA TIMEOUT !"} to FE only. mListener is not notified and
    	// the pending SDK request is not cancelled.
    	JSONObject js=new JSONObject();
        try {
            js.put("num",0);
            js.put("err","LOAD DATA TIMEOUT !");
        } catch (JSONException e) {
        	
        }
    	if(mEvent!=null){
            mEvent.post(mContext,js.toString());
    	}
    }

    @Override
    public void destroy() {

    }

}
