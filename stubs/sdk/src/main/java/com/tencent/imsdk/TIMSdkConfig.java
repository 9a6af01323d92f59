/* Stand-in for the Tencent IM SDK classic API (com.tencent.imsdk, 4.x): TIMSdkConfig, the settings
 * passed to TIMManager.init(). */
package com.tencent.imsdk;

public class TIMSdkConfig {

    private final int sdkAppId;
    private boolean logPrintEnabled = true;

    public TIMSdkConfig(int sdkAppId) {
        this.sdkAppId = sdkAppId;
    }

    public int getSdkAppId() {
        return sdkAppId;
    }

    /**
     * Stored but never read in this stub; the SDK uses it to switch its log printing.
     */
    public TIMSdkConfig enableLogPrint(boolean enabled) {
        logPrintEnabled = enabled;
        return this;
    }
}
