package com.valbevel.idss.comm.combusiness;

/**
 * 说明：定位信息，LocationUtils 从定位 APK 的 content provider 读出后填入；没有定位时各字段为 null
 */
public class LocationBean {

    private String latitude;
    private String longitude;
    private String accuracy;
    private String locationTime;
    private String localTime;
    private String type;

    public void setLocationData(String latitude, String longitude, String accuracy,
                                String locationTime, String localTime, String type) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.locationTime = locationTime;
        this.localTime = localTime;
        this.type = type;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public String getLocationTime() {
        return locationTime;
    }
}
