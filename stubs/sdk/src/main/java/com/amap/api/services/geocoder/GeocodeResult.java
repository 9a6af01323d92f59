/* Stand-in for the AMap search SDK: GeocodeResult, the result of a forward geocode. The app never
 * asks for one, so the stand-in never creates it. */
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
