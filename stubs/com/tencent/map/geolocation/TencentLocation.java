/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation), which can't be had. See
 * TencentLocationManager. Only the members the app calls.
 */
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();
}
