/*
 * Loads a batch of express ads under the type name "ttmodloader", wraps each one in a TtModInfo,
 * and adds it to both ds and ad. Every outcome, including a missing SDK, sets ifd to true and
 * calls mListener.tcb unless icd is set, and errors are left in ce for the caller to read. If
 * createAdNative throws in the constructor, mTTAdNative stays null and loading reports code 101.
 */
package com.jalmelio.orex.t.templet;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.jalmelio.orex.t.TtManager;
import com.orex.c.m.BTT;
import com.orex.c.m.TL;
import com.orex.c.o.AE;
import com.orex.c.o.Olog;

import java.util.List;

public class TtModLoader extends BTT{

    public static String TYPE = "ttmodloader";

    TTAdNative  mTTAdNative;

    public TtModLoader(Activity context, TL tcb) {
        super(context, tcb);

        try{
            mTTAdNative = TtManager.get().createAdNative(context);
            TtManager.get().requestPermissionIfNecessary(context);
        }catch  (Exception e) {
            Olog.openLog("PLATFORM 6 SDK NEED INIT IN APPLICATION ON CREATE !");
        }

    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void loadData(Object activity) {
        // With ifd false no request is made and only icd is cleared; each completion path below
        // sets ifd back to true.
        if(!ifd){
            icd = false;
            return;
        }
        super.loadData(activity);

        loadListAd();
    }

    private void loadListAd(){
        // The request asks for b.p.n ads with an express size of 0 by 0. For example, n = 3 can
        // yield up to three TtModInfo items.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(b.p.pfi)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640,320)
                .setExpressViewAcceptedSize(0,0)
                .setAdCount(b.p.n)
                .build();

        Olog.privateLog("PLATFORM 6 MODAD LOAD ----aid--->"+b.p.pfa+" pid ==>"+b.p.pfi);
        if(mTTAdNative == null){
            Olog.openLog("PLATFORM 6 MODAD LOAD ERROR ---->NEED INIT SDK");
            ce = new AE(101,"NEED INIT SDK IN THE VERY BEGIN");
            ifd = true;
            if(mListener!=null && !icd)mListener.tcb(this);
            return;
        }

        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Olog.openLog("PLATFORM 6 MODAD LOAD ERROR code---->"+code+" message: "+message);
                ce = new AE(code,message);
                ifd = true;
                // TtModLoader.this is needed because a plain this here would be the anonymous
                // listener.
                if(mListener!=null && !icd)mListener.tcb(TtModLoader.this);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list still counts as finished and notifies the callback, with
                // nothing added and ce left as it was.
                if(list != null && list.size() > 0){
                    Olog.openLog("PLATFORM 6 MODAD LOAD SUCCESS---->");
                    for(TTNativeExpressAd item : list){
                        TtModInfo info = new TtModInfo(b.p,item);
                        // Each item gets aListener before it is stored in ds and ad.
                        info.setActionListener(aListener);

                        ds.add(info);
                        ad.add(info);
                    }
                }

                ifd = true;
                if(mListener!=null && !icd)mListener.tcb(TtModLoader.this);
            }
        });
    }
}
