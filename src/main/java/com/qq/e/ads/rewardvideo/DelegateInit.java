/*
 * Runnable that uses the given factory to build the reward video delegate for the enclosing
 * RewardVideoAD and stores it in c, then calls access$3500 with true. It calls loadAD only if f is
 * true. A null factory, or any Throwable during setup, reports code 2001 through access$3300.
 */
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.pi.POFactory;
import com.qq.e.comm.util.GDTLogger;

class RewardVideoAD$1$DelegateInit implements Runnable {
    private RewardVideoAD$1 this$0;
    private POFactory factory;
    
    RewardVideoAD$1$DelegateInit(final RewardVideoAD$1 this$0, final POFactory factory) {
        this.this$0 = this$0;
        this.factory = factory;
    }
    
    @Override
    public void run() {
        try {
            if (this.factory != null) {
                // The caller's listener is passed wrapped in ADListenerAdapter.
                this.this$0.this$0.c = this.factory.getRewardVideoADDelegate(this.this$0.val$context, this.this$0.val$posId, this.this$0.val$params, new RewardVideoAD.ADListenerAdapter(this.this$0.val$listener));
                RewardVideoAD.access$3500(this.this$0.this$0, true);
                if (this.this$0.this$0.f) {
                    this.this$0.this$0.loadAD();
                }
            }
            else {
                RewardVideoAD.access$3300(this.this$0.this$0, 2001);
            }
        }
        catch (Throwable t) {
            // Catching Throwable means errors thrown while building the delegate also end in the
            // 2001 report rather than leaving run.
            GDTLogger.e("Exception while init Core", t);
            RewardVideoAD.access$3300(this.this$0.this$0, 2001);
        }
    }
}
