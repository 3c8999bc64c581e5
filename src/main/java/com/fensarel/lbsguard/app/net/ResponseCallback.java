/*
 * Turns an OkHttp outcome into exactly one Listener call on the main thread: a network failure, a
 * reply that converts to no BaseBean, or a nonzero reply code all end in onFailure.
 */
package com.fensarel.lbsguard.app.net;

import android.os.Handler;
import android.os.Looper;

import com.fensarel.lbsguard.app.net.bean.BaseBean;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Tells the listener on the main thread; a reply with code 0 is a success. */
public class ResponseCallback implements Callback {

    public interface Listener {
        void onFailure(int errno, String errmsg);

        void onSuccess(BaseBean baseBean);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Listener listener;

    public ResponseCallback(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        handler.post(() -> listener.onFailure(-1, e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The whole body is read here, on the OkHttp thread, before the hand-off, so only the
        // finished text crosses to the main thread.
        String text = response.body().string();
        handler.post(() -> {
            BaseBean reply;
            // If a_2.a throws a RuntimeException or returns null, the HTTP status and reason
            // phrase go to onFailure instead; a reply with code 3 and msg "x" gives onFailure(3,
            // "x").
            try {
                reply = com.a.a.a_2.a(text, BaseBean.class);
            } catch (RuntimeException e) {
                reply = null;
            }
            if (null == reply)
                listener.onFailure(response.code(), response.message());
            else if (reply.getCode() == 0)
                listener.onSuccess(reply);
            else
                listener.onFailure(reply.getCode(), reply.getMsg());
        });
    }
}
