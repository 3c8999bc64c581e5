/*
 * Keeps the signed-in phone number in private preferences and exposes it, with the installed
 * version code, through static methods that all rely on the instance captured in onCreate. An
 * empty or absent phone means no one is signed in.
 */
package com.fensarel.lbsguard.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LbsApp extends Application {

    private static LbsApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getPhone());
    }

    public static String getPhone() {
        return preferences().getString("phone", "");
    }

    public static void setPhone(String phone) {
        preferences().edit().putString("phone", phone).apply();
    }

    /**
     * Any exception from the package lookup yields 0, so callers always get a number.
     */
    public static int getVersionCode() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private static SharedPreferences preferences() {
        return instance.getSharedPreferences("user", MODE_PRIVATE);
    }
}
