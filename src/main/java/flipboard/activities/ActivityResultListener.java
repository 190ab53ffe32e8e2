/*
 * Declares one callback taking two int arguments and an Intent.
 */
package flipboard.activities;

import android.content.Intent;

public interface ActivityResultListener {
    void onActivityResult(int i, int i2, Intent intent);
}
