/*
 * Requests a batch of TT feed ads and wraps each result as a TtNativeInfo. The constructor sets a
 * 3000 timeout and obtains the SDK entry point. If that throws, mTTAdNative stays null and each
 * load reports error 101 instead. Every outcome (SDK missing, SDK error, or ads returned) sets ifd
 * and calls mListener.tcb at most once, skipped while icd is true. Loaded ads are appended to both
 * ds and ad.
 */
package com.jalmelio.orex.t.nativ;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.jalmelio.orex.t.TtManager;
import com.orex.c.m.BTT;
import com.orex.c.m.TL;
import com.orex.c.o.AE;
import com.orex.c.o.Olog;

import java.util.List;

public class TtNativeLoader extends BTT{
    public static final String TYPE="tt";
    TTAdNative mTTAdNative;

    public TtNativeLoader(Activity mContext, TL mListener) {
        super(mContext, mListener);
        to=3000;
        // Any exception from TtManager is caught, so the loader is still built. Loads then take
        // the null-SDK branch.
        try{
            mTTAdNative = TtManager.get().createAdNative(mContext);
            TtManager.get().requestPermissionIfNecessary(mContext);
        }catch (Exception e){
        	Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void loadData(Object obj) {
    	// No request is made unless ifd is already true. Otherwise only icd is cleared.
    	if(!ifd){
    		icd=false;
    	}else{
			super.loadData(obj);
    		loadListAd();
    	}
    }

    /**
     * Builds the request from b.p: code id pfi, ad count n, accepted image size 640 by 320, and
     * deep links allowed.
     */
    private void loadListAd(){
        //创建信息流广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(b.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640,320)
                .setAdCount(b.p.n)
                .build();
        //调用loadFeedAd请求信息流广告
        Olog.privateLog("PLATFORM 6 NATIVEAD LOAD ----aid--->"+b.p.pfa+" pid ==>"+b.p.pfi);
        if(mTTAdNative==null){
        	Olog.openLog("PLATFORM 6 NATIVEAD LOAD ERROR ---->NEED INIT SDK");
        	// This error goes through the same ifd and tcb path as an SDK error, so the listener
        	// handles both alike.
        	ce=new AE(101, "NEED INIT SDK IN THE VERY BEGIN");
    		ifd=true;
        	if(mListener!=null){
        		if(!icd){
        			mListener.tcb(this);
        		}
        	}
        }else{
	        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
	            @Override
	            public void onError(int code, String message) {
	                Olog.openLog("PLATFORM 6 NATIVEAD LOAD ERROR code---->"+code+" message: "+message);
	                ce=new AE(code, message);
	        		ifd=true;
	            	if(mListener!=null){
	            		if(!icd){
	            			mListener.tcb(TtNativeLoader.this);
	            		}
	            	}

	            }
	
	            @Override
	            public void onFeedAdLoad(List<TTFeedAd> ads) {
	                // A null or empty list is not treated as an error. ifd is set and tcb is
	                // called with nothing added and ce left unchanged.
	                if (ads == null || ads.size() <= 0) {
	                } else{
	                	Olog.openLog("PLATFORM 6 NATIVEAD LOAD SUCCESS---->");
	                	for (TTFeedAd ad : ads) {
	                		// Each ad gets the Activity it needs for app download flows before it
	                		// is wrapped.
	                		ad.setActivityForDownloadApp((Activity) mContext);
	                		TtNativeInfo data = new TtNativeInfo(b.p, ad);
	                		data.setActionListener(aListener);
	                		// The qualified TtNativeLoader.this is needed because the loop
	                		// variable ad shadows the inherited ad list.
	                		ds.add(data);
	                		TtNativeLoader.this.ad.add(data);
	                	}
	                }
	        		ifd=true;
	            	if(mListener!=null){
	            		if(!icd){
	            			mListener.tcb(TtNativeLoader.this);
	            		}
	            	}
	            }
	        });
        }
    }
}
