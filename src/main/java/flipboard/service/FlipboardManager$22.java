/*
 * Parses the file and builds a fresh id map, then swaps it into the manager together with the
 * parsed object and the read-later list. A null parse or a missing services list throws
 * IOException and keeps everything as it was.
 */
package flipboard.service;

import flipboard.json.JsonMapper;
import flipboard.model.ConfigService;
import flipboard.model.ConfigServices;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * services.json: the services the app offers, by id; serviceList holds the read-later ones in
 * their listed order.
 */
final class FlipboardManager$22 implements RemoteFileListener {
    final FlipboardManager manager;

    FlipboardManager$22(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onContentBytes(String watchedName, byte[] buffer, boolean isTemporary) throws IOException {
        ConfigServices services = JsonMapper.fromJson(buffer, ConfigServices.class);
        if (services == null || services.services == null) {
            throw new IOException("unreadable " + watchedName);
        }
        // Only the main services list goes through filterServicesForChina; read-later services are
        // added exactly as listed.
        List<ConfigService> list = FlipboardManager.filterServicesForChina(services.services);
        ConcurrentHashMap<String, ConfigService> map = new ConcurrentHashMap<>();
        for (ConfigService service : list) {
            service.fromServer = true;
            map.put(service.id, service);
        }
        // A missing read-later list becomes an empty one, so serviceList is never null after a
        // successful load.
        List<ConfigService> readLater = services.readLaterServices != null ? services.readLaterServices : new java.util.ArrayList<ConfigService>();
        for (ConfigService service : readLater) {
            service.fromServer = true;
            service.isReadLaterService = true;
            // Read-later entries are put after the main ones, so one that shares an id with a main
            // service replaces it in the map. For example, if both lists have id x, only the
            // read-later x remains.
            map.put(service.id, service);
        }
        manager.serviceConfigs = services;
        manager.serviceMap = map;
        manager.serviceList = readLater;
    }

    @Override
    public final void onContentString(String message) {
        FlipboardManager.serviceLog.warn("services: %s", message);
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warn("services failed: %s", message);
    }
}
