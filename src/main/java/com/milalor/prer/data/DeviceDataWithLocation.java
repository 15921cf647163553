package com.milalor.prer.data;

/**
 * One task to save: where it is, which device and number, and its work type (0 front, 1 back).
 */
public class DeviceDataWithLocation {

    private String location;
    private DeviceData deviceData;
    private String deviceNo;
    private int workType;

    public DeviceDataWithLocation(String location, DeviceData deviceData, String deviceNo, int workType){
        this.location = location;
        this.deviceData = deviceData;
        this.deviceNo = deviceNo;
        this.workType = workType;
    }

    public String getLocation() {
        return location;
    }

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public int getWorkType() {
        return workType;
    }
}
