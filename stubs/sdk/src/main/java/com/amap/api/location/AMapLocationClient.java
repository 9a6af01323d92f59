/* Stand-in for the AMap location SDK: AMapLocationClient. Each startLocation() reports one fix to
 * the listener, posted to the main looper: the location set through
 * com.amap.api.standin.AMapStandIn (a fixed default in Hangzhou), without address parts when the
 * option says the address is not needed. stopLocation() drops a fix not yet reported; onDestroy()
 * does too, and no fix follows. */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.standin.AMapStandIn;

public class AMapLocationClient {

    private Handler mainHandler;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Runnable pending;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    /**
     * One fix per call; the real client by default keeps reporting at an interval until stopped.
     */
    public void startLocation() {
        stopLocation();
        final AMapLocation location = locate();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        };
        mainHandler().post(pending);
    }

    public void stopLocation() {
        if (pending != null) {
            mainHandler().removeCallbacks(pending);
            pending = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * Of the option only isNeedAddress is read; the mode and onceLocationLatest change nothing,
     * unlike the real client.
     */
    private AMapLocation locate() {
        AMapStandIn.Fix fix = AMapStandIn.currentFix();
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        location.setError(fix.errorCode, fix.errorInfo);
        if (fix.errorCode == 0) {
            location.setLatitude(fix.latitude);
            location.setLongitude(fix.longitude);
            if (option.isNeedAddress()) {
                location.setAddressParts(fix.province, fix.city, fix.address);
            }
        }
        return location;
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
