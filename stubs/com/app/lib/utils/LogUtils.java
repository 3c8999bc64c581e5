// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.utils;

import android.util.Log;

public class LogUtils {
    public static void log(Object message) {
        Log.d("LbsGuard", String.valueOf(message));
    }
}
