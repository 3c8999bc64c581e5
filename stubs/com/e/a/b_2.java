// Stand-in for the obfuscated permission helper, which no registry serves.
package com.e.a;

import android.app.Activity;
import android.content.pm.PackageManager;

public class b_2 {
    private final Activity activity;

    public b_2(Activity activity) {
        this.activity = activity;
    }

    public boolean a(String permission) {
        return activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
