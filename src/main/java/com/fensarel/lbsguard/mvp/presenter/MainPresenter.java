/*
 * Serves the main screen: it fetches the signed-in user's phone and membership, sends a notice
 * with a position to another phone, and lists the missing location permissions. Answers arrive on
 * the main thread through ResponseCallback. userPhone and vip change only on a successful info
 * reply and stay null and false until then.
 */
package com.fensarel.lbsguard.mvp.presenter;

import android.Manifest;
import android.app.Application;
import android.text.TextUtils;

import com.app.lib.mvp.BasePresenter;
import com.app.lib.mvp.Message;
import com.app.lib.utils.LogUtils;
import com.fensarel.lbsguard.app.LbsApp;
import com.fensarel.lbsguard.app.net.NetworkRequest;
import com.fensarel.lbsguard.app.net.ResponseCallback;
import com.fensarel.lbsguard.app.net.bean.BaseBean;
import com.location.aichacha.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainPresenter extends BasePresenter {

    private final Application app;
    private final com.e.a.b_2 helper;

    // From the last user-info answer.
    private String userPhone;
    private boolean vip;

    public MainPresenter(Application app, com.e.a.b_2 helper) {
        this.app = app;
        this.helper = helper;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Does nothing when no phone is stored. On success the data text goes to a_2.b, phone and vip
     * are read from the result, and msg goes back to its target with what = 2 so the view can read
     * getUserPhone and isVip.
     */
    public void requestUserInfo(Message msg) {
        if (!LbsApp.isLoggedIn())
            return;

        NetworkRequest.post("https://api.locator.example/locating/user/Info", "{}", new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
                LogUtils.log(errmsg);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                com.a.a.e info = com.a.a.a_2.b(baseBean.getData());
                userPhone = info.getString("phone");
                vip = info.getBooleanValue("vip");
                msg.what = 2;
                msg.handleMessageToTarget();
            }
        }));
    }

    /**
     * The body carries the target phone and coordinates; success is only logged.
     */
    public void sendNotice(Message msg, String phone, double latitude, double longitude) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("latitude", latitude);
        map.put("longitude", longitude);

        NetworkRequest.post("https://api.locator.example/locating/user/Notice", com.a.a.a_2.a(map), new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
                // errno is -1 when the server was not reached.
                msg.target.showToast(errno > 0 && !TextUtils.isEmpty(errmsg) ? errmsg : app.getString(R.string.notice_failed));
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                LogUtils.log("notice sent to " + phone);
            }
        }));
    }

    /**
     * Checks fine, then coarse location; a permission is listed when helper.a returns false for
     * it, so an empty list means both passed.
     */
    public List<String> getDeniedPermissions() {
        List<String> denied = new ArrayList<>();
        for (String permission : new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) {
            if (!helper.a(permission))
                denied.add(permission);
        }
        return denied;
    }
}
