// Stand-in for the shrunk AndroidX OnApplyWindowInsetsListener.
package g0;

import android.view.View;

public interface k_2 {
    w_2 a(View view, w_2 insets);
}
