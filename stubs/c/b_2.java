// Stand-in for the click event of the obfuscated click library.
package c;

import android.view.View;

public class b_2 {
    public final View view;

    public b_2(View view) {
        this.view = view;
    }
}
