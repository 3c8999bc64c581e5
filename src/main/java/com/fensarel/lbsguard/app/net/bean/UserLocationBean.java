/*
 * Wraps the friend list that LocationService posts on EventBus; the list is null when the text has
 * none.
 */
package com.fensarel.lbsguard.app.net.bean;

import java.util.List;

public class UserLocationBean {
    public List<FriendBean> friendList;

    public List<FriendBean> getFriendList() { return friendList; }
}
