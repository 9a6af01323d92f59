/* Stand-in for the AMap search SDK: RegeocodeAddress, the address reverse geocoding found. */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String formatAddress;

    RegeocodeAddress(String province, String city, String formatAddress) {
        this.province = province;
        this.city = city;
        this.formatAddress = formatAddress;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    @Override
    public String toString() {
        return "RegeocodeAddress{" + formatAddress + "}";
    }
}
