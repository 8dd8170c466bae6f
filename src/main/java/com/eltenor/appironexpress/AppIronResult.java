/*
 * Holds an immutable pair that AppIronExpress builds from the "deviceId" and "token" fields of a
 * successful answer.
 */
package com.eltenor.appironexpress;

/**
 * What the integrity server answers for an app it has registered: the device id and a token.
 */
public class AppIronResult {
    private final String deviceId;
    private final String token;

    public AppIronResult(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
