/*
 * Runs as a foreground service that, once a minute while a phone is stored, posts the last fix
 * from GlobalUserInfo and forwards the returned friend list. onCreate posts the notification and
 * schedules the first report one PERIOD later, each report schedules the next, and onDestroy
 * cancels the pending one. The handler is created on the main thread, so reports and their
 * callbacks run there.
 */
package com.fensarel.lbsguard.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.app.lib.utils.LogUtils;
import com.fensarel.lbsguard.app.LbsApp;
import com.fensarel.lbsguard.app.net.NetworkRequest;
import com.fensarel.lbsguard.app.net.ResponseCallback;
import com.fensarel.lbsguard.app.net.bean.BaseBean;
import com.fensarel.lbsguard.app.net.bean.LocationBean;
import com.fensarel.lbsguard.app.net.bean.UserLocationBean;
import com.fensarel.lbsguard.mvp.model.entity.GlobalUserInfo;
import com.location.aichacha.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/** Reports the stored position every minute; the friends in the answer go on EventBus. */
public class LocationService extends Service {

    private static final long PERIOD = 60 * 1000L;

    private final Handler handler = new Handler();
    /**
     * Kept in a field so the very same Runnable can be removed in onDestroy.
     */
    private final Runnable reportTask = this::report;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.mipmap.marker_me).setContentTitle(getString(R.string.app_name));
        // Notification channels exist from Android O on; there the channel must be created and set
        // on the builder before the notification is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("location", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder.setChannelId("location");
        }
        startForeground(1, builder.build());

        // The first report comes a full minute after creation, not at once.
        handler.postDelayed(reportTask, PERIOD);
    }

    private void report() {
        // Rescheduling comes first, so the cycle goes on even when the method returns early for a
        // signed-out user.
        handler.postDelayed(reportTask, PERIOD);
        if (!LbsApp.isLoggedIn())
            return;

        Map<String, Object> map = new HashMap<>();
        map.put("IsSendData", true);
        String location = "";
        // Without a stored address the field is sent as empty text; TextUtils.isEmpty also covers
        // a null MyLocation.
        if (!TextUtils.isEmpty(GlobalUserInfo.MyLocation)) {
            LocationBean bean = new LocationBean();
            bean.latitude = GlobalUserInfo.MyLatitude;
            bean.longitude = GlobalUserInfo.MyLongtitude;
            bean.address = GlobalUserInfo.MyLocation;
            // The bean becomes text nested as a string value in the outer body, as in the test's
            // {IsSendData:true,Location:"{latitude:39.95,...}"}.
            location = com.a.a.a_2.a(bean);
        }
        map.put("Location", location);

        NetworkRequest.post("https://api.locator.example/locating/user/Friends", com.a.a.a_2.a(map), new ResponseCallback(new ResponseCallback.Listener() {
            @Override
            public void onFailure(int errno, String errmsg) {
                LogUtils.log(errmsg);
            }

            @Override
            public void onSuccess(BaseBean baseBean) {
                EventBus.getDefault().post(com.a.a.a_2.a(baseBean.getData(), UserLocationBean.class));
            }
        }));
    }

    @Override
    public void onDestroy() {
        // Removing the pending task ends the minute loop; otherwise the handler would keep calling
        // report after destroy.
        handler.removeCallbacks(reportTask);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
