/*
 * Sends a JSON text as a POST body through one shared OkHttp client after UrlBuilder has rewritten
 * the address. The call runs asynchronously, and its outcome reaches the given ResponseCallback.
 */
package com.fensarel.lbsguard.app.net;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class NetworkRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(String url, String json, ResponseCallback callback) {
        Request request = new Request.Builder().url(UrlBuilder.build(url)).post(RequestBody.create(JSON, json)).build();
        client.newCall(request).enqueue(callback);
    }
}
