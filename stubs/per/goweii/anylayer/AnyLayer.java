// Stand-in for the AnyLayer dialog library, not served by Maven Central.
package per.goweii.anylayer;

import android.app.Activity;

public class AnyLayer {
    public static Layer dialog(Activity activity) {
        return new Layer(activity);
    }
}
