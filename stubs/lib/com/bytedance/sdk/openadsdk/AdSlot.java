package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's ad request. The stand-in's placeholder ad fills whatever slot it is
 * given, so the builder keeps no value.
 */
public class AdSlot {

    public static class Builder {
        public Builder setCodeId(String codeId) { return this; }
        public Builder setExpressViewAcceptedSize(int width, int height) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }

        public AdSlot build() {
            return new AdSlot();
        }
    }
}
