/*
 * TTAdSdk.init ignores the config here; the real SDK applies these settings at start-up.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's configuration. The stand-in fetches nothing, so the builder keeps no
 * value.
 */
public class TTAdConfig {

    public static class Builder {
        public Builder appId(String appId) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder appName(String appName) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
