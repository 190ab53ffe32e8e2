/*
 * A null parse throws IOException before anything is assigned, so the previous settings stay in
 * force. The isTemporary flag is not looked at.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.ConfigSetting;

import java.io.IOException;

/**
 * config.json: its settings replace the defaults, and the user's push notification settings get
 * the types it adds.
 */
final class FlipboardManager$21 implements RemoteFileListener {
    final FlipboardManager manager;

    FlipboardManager$21(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        ConfigSetting setting = JsonMapper.fromJson(buffer, ConfigSetting.class);
        if (setting == null) {
            throw new IOException("unreadable " + watchedName);
        }
        // The new settings are stored first, so that markSettingsLoaded and the push-settings
        // update both see them. currentUser is read at this moment, not when the download began.
        manager.configSetting = setting;
        FlipboardManager.markSettingsLoaded(manager);
        manager.updatePushNotificationSettings(manager.currentUser);
    }

    @Override
    public final void onContentString(String message) {
        FlipboardManager.serviceLog.warn("config: %s", message);
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warn("config failed: %s", message);
    }
}
