/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which can't be had. See
 * TencentLocationManager. The app uses the default request, so it has no settings.
 */
package com.tencent.map.geolocation;

public class TencentLocationRequest {

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }
}
