/* Stand-in for the AMap search SDK: PoiResult, one page of a PoiSearch. */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {

    private final ArrayList<PoiItem> pois;

    PoiResult(ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    /** The POIs of the page asked for. */
    public ArrayList<PoiItem> getPois() {
        return pois;
    }
}
