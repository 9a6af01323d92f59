/* Stand-in for the AMap search SDK: GeocodeSearch, here reverse geocoding over the places held by
 * com.amap.api.standin.AMapStandIn: the nearest place within the query's radius gives the
 * province, city and address; with none in range the address is empty (as for a point with no
 * known address). Reported to the listener on the main looper with code 1000. */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.standin.AMapStandIn;

public class GeocodeSearch {

    /** The AMap (GCJ-02) coordinate system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private Handler mainHandler;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final RegeocodeResult result;
        final int code;
        if (query == null || query.point == null) {
            result = null;
            code = AMapStandIn.CODE_INVALID_PARAMS;
        } else {
            AMapStandIn.Place nearest = null;
            double best = Double.MAX_VALUE;
            for (AMapStandIn.Place place : AMapStandIn.places()) {
                double d = AMapStandIn.distanceMeters(query.point.getLatitude(), query.point.getLongitude(),
                        place.latitude, place.longitude);
                if (d <= query.radius && d < best) {
                    best = d;
                    nearest = place;
                }
            }
            result = new RegeocodeResult(nearest == null
                    ? new RegeocodeAddress("", "", "")
                    : new RegeocodeAddress(nearest.province, nearest.city, nearest.formatAddress));
            code = AMapStandIn.CODE_OK;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, code);
                }
            }
        });
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
