/*
 * Holder for one claim point. The name and icon are fixed by the constructor and have no setters.
 * The address, coordinates, phone and distance are set afterwards, and each stays null or 0 until
 * then.
 */
package cn.zalterix.bean;

/**
 * 理赔点（由 fn=getpois type=lipei 的结果逐个填入）
 */
public class ServiceCustomer {
    private String name;
    /** 图标资源 id */
    private int icon;
    private String address;
    private String latitude;
    /**
     * Coordinates are strings under the "longtitude" spelling and need parsing before use in
     * calculations.
     */
    private String longtitude;
    private String phoneNumber;
    /** 与当前位置的距离（公里） */
    private float distance;

    /**
     * icon is taken as an int resource id. No getter for it appears in this class, so it can only
     * be read from within it.
     */
    public ServiceCustomer(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public void setAddress(String address) {
        this.address = address;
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
