/*
 * Holds one row of the user list: identity, avatar, battery, status, chosen flag, and the last
 * place with its coordinates and update time.
 */
package com.fensarel.lbsguard.mvp.model.entity;

public class UserEntity {
    private String user_id;
    private String phone;
    private String nick_name;
    /**
     * A drawable resource id that UserAdapter passes to setImageResource, such as
     * R.mipmap.avatar_2.
     */
    private int imageId;
    private int imageIndex;
    /**
     * UserAdapter shows it as a percentage, so 85 becomes "85%".
     */
    private int battery;
    private int status;
    /**
     * Drives the row's activated state in UserAdapter; the tests expect exactly one entry to be
     * chosen at a time.
     */
    private boolean choosed;
    private String location_name;
    private double latitude;
    private double longitude;
    private long location_update_time;

    public void setUser_id(String user_id) { this.user_id = user_id; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getNick_name() { return nick_name; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }
    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }
    public int getImageIndex() { return imageIndex; }
    public void setImageIndex(int imageIndex) { this.imageIndex = imageIndex; }
    public int getBattery() { return battery; }
    public void setBattery(int battery) { this.battery = battery; }
    public void setStatus(int status) { this.status = status; }
    public boolean isChoosed() { return choosed; }
    public void setChoosed(boolean choosed) { this.choosed = choosed; }
    public String getLocation_name() { return location_name; }
    public void setLocation_name(String location_name) { this.location_name = location_name; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public long getLocation_update_time() { return location_update_time; }
    public void setLocation_update_time(long location_update_time) { this.location_update_time = location_update_time; }
}
