/*
 * Mutable holder for one point, filled one field at a time through setters. Getters expose the
 * name, address, coordinates, phone and distance, but id and areaName have setters only in this
 * class, so nothing here reads them back.
 */
package cn.zalterix.bean;

/**
 * 交警队/违章处理点（由 fn=getpois type=baoguang 的结果逐个填入）
 */
public class PoliceInfo {
    /** 图标资源 id */
    private int id;
    private String name;
    private String address;
    private String areaName;
    /**
     * Coordinates are kept as strings and must be parsed before any map or distance math. The
     * field and accessor names use the "longtitude" spelling throughout.
     */
    private String latitude;
    private String longtitude;
    private String phoneNumber;
    /** 与当前位置的距离（公里） */
    private float distance;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongtitude(String longtitude) {
        this.longtitude = longtitude;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongtitude() {
        return longtitude;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public float getDistance() {
        return distance;
    }
}
