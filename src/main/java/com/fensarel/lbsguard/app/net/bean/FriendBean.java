/*
 * Describes one entry of a UserLocationBean friend list.
 */
package com.fensarel.lbsguard.app.net.bean;

/** A friend, with its last location as JSON text and that fix's time in seconds. */
public class FriendBean {
    public String friendPhone;
    public int status;
    public long createTime;
    /**
     * Holds nested text, for example {latitude:40,longitude:116.4,address:"..."}, not an object.
     */
    public String location;

    public String getFriendPhone() { return friendPhone; }
    public int getStatus() { return status; }
    public long getCreateTime() { return createTime; }
    public String getLocation() { return location; }
}
