/*
 * Immutable pair of a device id and its name, carried inside DeviceDataWithLocation when a work's
 * tasks are saved.
 */
package com.milalor.prer.data;

public class DeviceData {

    private int deviceId;
    private String deviceName;

    public DeviceData(int deviceId, String deviceName){
        this.deviceId = deviceId;
        this.deviceName = deviceName;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
