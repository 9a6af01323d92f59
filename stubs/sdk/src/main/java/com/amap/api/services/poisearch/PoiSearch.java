/* Stand-in for the AMap search SDK: PoiSearch, keyword search over the POIs held by
 * com.amap.api.standin.AMapStandIn. A POI matches when its title or snippet contains the keyword
 * (ignoring case) and, if the query names a city, it lies in that city. Results are paged (pageNum
 * counts from 1) and reported to the listener on the main looper with code 1000; a query without
 * a keyword reports AMapStandIn.CODE_INVALID_PARAMS and no result. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.standin.AMapStandIn;

import java.util.ArrayList;
import java.util.Locale;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** keyword, category (not used by the stand-in) and city ("" for everywhere). */
        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private Handler mainHandler;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result;
        final int code;
        String keyword = query == null || query.query == null ? "" : query.query.trim();
        if (keyword.isEmpty()) {
            result = null;
            code = AMapStandIn.CODE_INVALID_PARAMS;
        } else {
            result = new PoiResult(search(keyword), query);
            code = AMapStandIn.CODE_OK;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    private ArrayList<PoiItem> search(String keyword) {
        String needle = keyword.toLowerCase(Locale.ROOT);
        String city = query.city == null ? "" : query.city.trim();
        ArrayList<PoiItem> matches = new ArrayList<>();
        for (AMapStandIn.Poi poi : AMapStandIn.pois()) {
            boolean inCity = city.isEmpty() || poi.city.contains(city) || (!poi.city.isEmpty() && city.contains(poi.city));
            boolean hasKeyword = poi.title.toLowerCase(Locale.ROOT).contains(needle)
                    || poi.snippet.toLowerCase(Locale.ROOT).contains(needle);
            if (inCity && hasKeyword) {
                matches.add(new PoiItem(poi.id, new LatLonPoint(poi.latitude, poi.longitude), poi.title, poi.snippet));
            }
        }
        int size = query.pageSize > 0 ? query.pageSize : 20;
        int from = (Math.max(query.pageNum, 1) - 1) * size;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < matches.size() && page.size() < size; i++) {
            page.add(matches.get(i));
        }
        return page;
    }

    private Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
