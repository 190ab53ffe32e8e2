/*
 * Wraps a server UserService with a local Account$Meta and ties it to its owning User. An account
 * is built either from a server description or from the current row of a DatabaseHandler. save
 * marks the metadata as modified and hands the account back to the user to be stored. The static
 * helpers choose alert string resources and read the server's config for a service.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.json.JsonMapper;
import flipboard.model.ConfigService;
import flipboard.model.UserService;

/**
 * One signed-in service account of a user, stored as a row of the accounts table. Its key is
 * "service:userid", the same key User keeps its accounts under.
 */
public final class Account {
    /** The account as the server describes it; stored as the row's descriptor. */
    public UserService userService;

    /** Row id in the accounts table, or a negative value while unsaved. */
    public int id = -1;

    /** Local data kept with the account; stored as the row's metaData. */
    public Account$Meta metaData = new Account$Meta();

    /**
     * The owner; save goes through it, so it must be non-null when save is called.
     */
    final User user;

    public Account(UserService userService, User user) {
        this(userService, user, false);
    }

    /**
     * The read-later flag lives in the metadata, so it is stored with the row's metaData.
     */
    public Account(UserService userService, User user, boolean isReadLater) {
        this.userService = userService;
        this.user = user;
        metaData.readLater = isReadLater;
    }

    /** Reads the current row of the accounts table. */
    public Account(DatabaseHandler db, User user) {
        this.user = user;
        // Reads the handler's current row. The descriptor blob is always parsed. A null metaData
        // blob keeps the fresh default metadata, with readLater false.
        id = db.getInt("id");
        userService = JsonMapper.fromJson(db.getBlob("descriptor"), UserService.class);
        byte[] meta = db.getBlob("metaData");
        if (meta != null) {
            metaData = JsonMapper.fromJson(meta, Account$Meta.class);
        }
    }

    /** True for a read later service, which gets no service section. */
    public final boolean isReadLater() {
        return metaData.readLater;
    }

    public final String getService() {
        return userService.service;
    }

    /** The display name, or the screen name when the service gives no name. */
    public final String getName() {
        return userService.name != null ? userService.name : userService.screenname;
    }

    public final String getIcon() {
        return userService.getProfileImage();
    }

    public final String getKey() {
        // The service and userid are joined with a colon, e.g. service "mail" and userid "42" give
        // "mail:42".
        return userService.service + ':' + userService.userid;
    }

    public final boolean isSameUser(String service, String userid) {
        // A null argument never matches, even against an account whose own service or userid is
        // null.
        return service != null && service.equals(userService.service) && userid != null && userid.equals(userService.userid);
    }

    /** Stores the account again, also when only its local metadata changed. */
    public final void save() {
        // modified is set first, so it is already true when addAccount receives the account.
        metaData.modified = true;
        user.addAccount(this);
    }

    /** True when the account holds any subscription level of its service. */
    public final boolean isSubscriber() {
        // An empty level counts as no subscription, e.g. "" gives false while "premium" gives
        // true.
        return userService.subscriptionLevel != null && userService.subscriptionLevel.length() > 0;
    }

    /** True when the subscription gives access to the service's content. */
    public final boolean isEntitled() {
        return isSubscriber();
    }

    /** True for the subscription services the server configured. */
    public static boolean isPaywalled(String service) {
        // The config comes from the shared manager; a config that did not come from the server
        // never counts as paywalled.
        ConfigService configService = FlipboardManager.sharedInstance.getConfigService(service);
        return configService.fromServer && configService.isSubscriptionService;
    }

    public static int getLimitedAccessTitle(String service) {
        // Every service gets the same string resource.
        return R.string.limited_access_alert_title;
    }

    public static int getLimitedAccessMessage(String service) {
        return R.string.limited_access_alert_message;
    }

    /** The title asks to renew when the user asked for it, otherwise it says the access ended. */
    public static int getRenewTitle(String service, boolean force) {
        return force ? R.string.subscription_renew_alert_title : R.string.subscription_expired_alert_title;
    }

    public static int getRenewMessage(String service) {
        return R.string.subscription_renew_alert_message;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Account)) {
            return false;
        }
        Account account = (Account) other;
        // Both accounts must agree on the read-later flag, and their descriptors are compared as
        // JSON. Every serialized field must match, not just service and userid, while metadata
        // other than readLater is ignored.
        return isReadLater() == account.isReadLater() && JsonMapper.toJson(userService).equals(JsonMapper.toJson(account.userService));
    }

    @Override
    public final int hashCode() {
        // Equal accounts have identical descriptors and so the same key, which keeps a key-only
        // hash consistent with equals.
        return getKey().hashCode();
    }

    @Override
    public final String toString() {
        return "Account[" + getKey() + "]";
    }
}
