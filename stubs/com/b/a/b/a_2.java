// Stand-in for the obfuscated click library, which no registry serves.
package com.b.a.b;

import android.os.SystemClock;
import android.view.View;

import java.util.concurrent.TimeUnit;

/** A view's clicks: the first is handed on, the rest ignored for the window. */
public class a_2 {

    public interface b {
        void a(c.b_2 click);
    }

    private final View view;
    private long windowMillis;
    private long lastClick = -1;

    private a_2(View view) {
        this.view = view;
    }

    public static a_2 a(View view) {
        return new a_2(view);
    }

    public a_2 a(long window, TimeUnit unit) {
        windowMillis = unit.toMillis(window);
        return this;
    }

    public void a(b handler) {
        view.setOnClickListener(v -> {
            long now = SystemClock.uptimeMillis();
            if (lastClick < 0 || now - lastClick >= windowMillis) {
                lastClick = now;
                handler.a(new c.b_2(v));
            }
        });
    }
}
