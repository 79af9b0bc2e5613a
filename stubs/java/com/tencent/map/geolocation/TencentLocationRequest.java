// Stands in for the Tencent location SDK's TencentLocationRequest: what a location request asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    /** How much the fix describes (3: up to the administrative area); Android's fix carries the position only. */
    private int requestLevel;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        requestLevel = level;
        return this;
    }
}
