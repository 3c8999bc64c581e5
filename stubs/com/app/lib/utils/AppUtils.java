// Stand-in for the app's MVP base library, which no registry serves.
package com.app.lib.utils;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    private static Application app;

    public static Application obtainAppComponent(Context context) {
        app = (Application) context.getApplicationContext();
        return app;
    }

    public static void makeText(String text) {
        Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
    }
}
