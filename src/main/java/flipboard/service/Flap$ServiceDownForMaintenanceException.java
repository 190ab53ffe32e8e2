/*
 * An IOException with a fixed message, so it travels through the same I/O error paths as other
 * network failures.
 */
package flipboard.service;

import java.io.IOException;

/**
 * The server answered 418: it is down for maintenance.
 */
public class Flap$ServiceDownForMaintenanceException extends IOException {
    public Flap$ServiceDownForMaintenanceException() {
        super("service down for maintenance");
    }
}
