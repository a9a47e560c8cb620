package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for the ad SDK's download listener of download ads (the stand-in serves none).
 */
public interface TTAppDownloadListener {
    void onIdle();
    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);
    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);
    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);
    void onInstalled(String fileName, String appName);
    void onDownloadFinished(long totalBytes, String fileName, String appName);
}
