/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which can't be had. See
 * TencentLocationManager.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    /**
     * @param location the fix, or null when error is not 0
     * @param error 0 when a fix was found
     */
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
