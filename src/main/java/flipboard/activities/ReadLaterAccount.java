package flipboard.activities;

/**
 * Model class to represent accounts in the ReadLaterActivity.
 */
final class ReadLaterAccount {
    /**
     * One row in the read-later account list; serviceId is null when the service has no id.
     */
    final ReadLaterActivity activity;
    String name;
    String serviceId;

    ReadLaterAccount(ReadLaterActivity readLaterActivity) {
        activity = readLaterActivity;
    }
}
