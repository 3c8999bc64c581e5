/*
 * Rewrites every address that NetworkRequest posts to.
 */
package com.fensarel.lbsguard.app.net;

import android.text.TextUtils;

import com.fensarel.lbsguard.app.LbsApp;

import okhttp3.HttpUrl;

public class UrlBuilder {

    private static final String API = "https://api.locator.example";

    /** Adds the caller's phone and the app's version code; the setting lbs.api replaces the API host. */
    public static String build(String url) {
        String api = System.getProperty("lbs.api");
        // The host is swapped only for addresses that start with API: with lbs.api set to a base
        // B, API + "/locating/user/Info" becomes B + "/locating/user/Info", and with phone "100"
        // and version code 2 it then ends in "?phone=100&version=2".
        if (!TextUtils.isEmpty(api) && url.startsWith(API))
            url = api + url.substring(API.length());
        return HttpUrl.get(url).newBuilder()
                .addQueryParameter("phone", LbsApp.getPhone())
                .addQueryParameter("version", String.valueOf(LbsApp.getVersionCode()))
                .build().toString();
    }
}
