/* Stand-in for the AMap location SDK: AMapLocationListener, told each located position. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
