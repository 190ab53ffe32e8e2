/*
 * A snapshot of the common usage-event fields: init stamps the current time, clears every other
 * field, then lets the manager fill them in.
 */
package flipboard.toolbox.usage;

/**
 * The properties every usage event carries, sent under their field names. They are taken when the
 * event is created.
 */
public final class Properties {
    public long time;
    public String uid;
    public String udid;
    public String session_id;
    public String app_version;
    public String os_version;
    public String device_model;
    public String locale;

    public Properties(UsageManager manager) {
        init(manager);
    }

    /**
     * Clearing first means a reused instance never keeps old values; a null manager leaves only
     * the time set.
     */
    public void init(UsageManager manager) {
        time = System.currentTimeMillis();
        uid = null;
        udid = null;
        session_id = null;
        app_version = null;
        os_version = null;
        device_model = null;
        locale = null;
        if (manager != null) {
            manager.fillProperties(this);
        }
    }
}
