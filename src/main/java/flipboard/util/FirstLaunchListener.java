/*
 * Callback reporting whether a config request succeeded, and for which ConfigService.
 */
package flipboard.util;

import flipboard.model.ConfigService;

public interface FirstLaunchListener {
    void onConfigResult(boolean success, ConfigService target);
}
