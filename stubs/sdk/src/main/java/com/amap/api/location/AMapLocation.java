/* Stand-in for the AMap location SDK: AMapLocation, a located position with its address (an
 * android.location.Location). errorCode 0 means a good fix. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private int errorCode;
    /**
     * Kept only for toString in this stub, unlike AMap's AMapLocation, which exposes it through
     * getErrorInfo().
     */
    private String errorInfo = "";
    private String province = "";
    private String city = "";
    private String address = "";

    AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    void setError(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    void setAddressParts(String province, String city, String address) {
        this.province = province;
        this.city = city;
        this.address = address;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + " (" + errorInfo + "), lat=" + getLatitude() + ", lon=" + getLongitude()
                + ", province=" + province + ", city=" + city + ", address=" + address + "}";
    }
}
