/*
 * Adapts one TT feed ad to the GoldNativelv2 interface so callers can read its text, images,
 * download state and poster type and bind it to a GoldAdContainer. The constructor collects valid
 * image URLs once and, for download-type ads only, hooks SDK download callbacks. bindAdView stores
 * the container that later download callbacks pass to d and i, and routes SDK click and show
 * callbacks through the overridden c and e. When l is set, each of those methods also sends an A
 * event carrying this object.
 */
package com.jalmelio.orex.t.nativ;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.jalmelio.orex.open.GoldNativelv2;
import com.jalmelio.orex.orig.GoldAdContainer;
import com.orex.c.o.A;
import com.orex.c.o.BE;
import com.orex.c.o.BP;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one TTFeedAd for GoldNativelv2. The download callbacks update mAppStatus and mProgress, and
 * the getters read them.
 */
public class TtNativeInfo extends BE implements GoldNativelv2{
	/**
	 * Every getter dereferences this, so only objects built with the two-argument constructor can
	 * be used.
	 */
	TTFeedAd mData;
	/**
	 * Holds only images that report valid, so its indices can differ from the SDK list. getCovers
	 * hands out this same list.
	 */
	List<String> mImages=new ArrayList<>();
	/**
	 * Holds 0 until a download callback runs, then 4 while active, 32 paused, 16 failed, 8
	 * finished or 1 installed. It stays 0 for ads that are not downloads, because no listener is
	 * set for them.
	 */
	int mAppStatus=0;
	int mProgress=0;
	
	public TtNativeInfo(BP p) {
		super(p);
	}
	
	public TtNativeInfo(BP p, TTFeedAd data){
		super(p);
		mData=data;
		
		// A null image list leaves mImages empty instead of throwing.
		if(mData.getImageList()!=null){
			for (TTImage image : mData.getImageList()) {
				if(image.isValid()){
					mImages.add(image.getImageUrl());
				}
			}
		}
		// interaction type 4: app download
		if(mData.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
			//下载应用的回调接口
			mData.setDownloadListener(new TTAppDownloadListener(){
				@Override
				public void onIdle() {
				}

				@Override
				public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
					// Multiplying before dividing keeps whole percents, for example 512 of 2048
					// bytes gives 25. Dividing first would truncate to 0. An unknown total (0) gives 0.
					mProgress=totalBytes>0?(int)(currBytes*100/totalBytes):0;
					mAppStatus=4;
				}

				@Override
				public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
					mAppStatus=32;
				}

				@Override
				public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
					mAppStatus=16;
				}

				@Override
				public void onDownloadFinished(long totalBytes, String fileName, String appName) {
					mAppStatus=8;
					// Passes whatever bindAdView last stored, which is null before binding or
					// after destroy.
					d(mContainer);
				}

				@Override
				public void onInstalled(String fileName, String appName) {
					mAppStatus=1;
					i(mContainer);
				}
			});
		}
	}
	@Override
	public int getInfoType() {
		// Download ads give info type 2 and every other interaction type gives 0.
		return mData.getInteractionType()==TTAdConstant.INTERACTION_TYPE_DOWNLOAD?2:0;
	}
	@Override
	public String getTitle() {
		return mData.getTitle();
	}
	@Override
	public String getDesc() {
		return mData.getDescription();
	}
	@Override
	public String getIcon() {
		return mData.getIcon().isValid()?mData.getIcon().getImageUrl():"";
	}
	@Override
	public String getMark() {
		return p.tm;
	}
	@Override
	public List<String> getCovers() {
		return mImages;
	}
	@Override
	public String getMainCover() {
		// Reads the SDK's first image directly, not mImages. Gives an empty string when the list is
		// null or empty or that image is invalid.
		if(mData.getImageList()==null||mData.getImageList().isEmpty()){
			return "";
		}
		return mData.getImageList().get(0).isValid()?mData.getImageList().get(0).getImageUrl():"";
	}
	@Override
	public int getAppStatus() {
		return mAppStatus;
	}
	@Override
	public int getDlProgress() {
		return mProgress;
	}
	/**
	 * Gives 3 for a video creative and 1 otherwise. bindAdView uses the 3 to decide whether to
	 * attach video callbacks.
	 */
	@Override
	public int getPosterType() {
		// image mode 5 is a video creative
		return mData.getImageMode()==5?3:1;
	}
	View mContainer;
	@Override
	public void bindAdView(final GoldAdContainer container) {
		mContainer=container;
		
		// The container is both the ad root and its clickable view. Either SDK click callback
		// calls c with an empty string, so the two clicks look the same downstream.
		mData.registerViewForInteraction(container, container, new TTNativeAd.AdInteractionListener() {
			@Override
			public void onAdClicked(View view, TTNativeAd ttNativeAd) {
				c(container, "");
			}

			@Override
			public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
				c(container, "");
			}

			@Override
			public void onAdShow(TTNativeAd ttNativeAd) {
				e(container, "");
			}
		});
		if(getPosterType()==3){
			mData.setVideoAdListener(new TTFeedAd.VideoAdListener() {
				@Override
				public void onVideoLoad(TTFeedAd ttFeedAd) {

				}

				@Override
				public void onVideoError(int i, int i1) {
					// Each video callback forwards its own A type (57 error, 55 start, 54 pause,
					// 56 resume) only when l is set. The SDK error codes are dropped.
					if(l!=null){
						l.a(new A().setType(57).setData(TtNativeInfo.this));
					}
				}

				@Override
				public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
					if(l!=null){
						l.a(new A().setType(55).setData(TtNativeInfo.this));
					}
				}

				@Override
				public void onVideoAdPaused(TTFeedAd ttFeedAd) {
					if(l!=null){
						l.a(new A().setType(54).setData(TtNativeInfo.this));
					}
				}

				@Override
				public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
					// Resuming playback is the only video callback that also calls p, and it does
					// so before the type 56 event.
					p(mContainer);
					if(l!=null){
						l.a(new A().setType(56).setData(TtNativeInfo.this));
					}
				}
			});
		}
	}
	@Override
	public View getMediaView() {
		return mData.getAdView();
	}
	@Override
	public void e(View v, String sp) {
		// The superclass handling runs first, then type 51 is sent. Click handling in c follows
		// the same order with type 50.
		super.e(v, sp);
		if(l!=null){
			l.a(new A().setType(51).setData(this));
		}
	}
	@Override
	public void c(View v, String sp) {
		super.c(v, sp);
		if(l!=null){
			l.a(new A().setType(50).setData(this));
		}
	}
	@Override
	public void destroy(Context c) {
		super.destroy(c);
		// The SDK listeners stay registered. Clearing the container means later download callbacks
		// pass null to d and i.
		mContainer=null;
	}
}
