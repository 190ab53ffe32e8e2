/*
 * Receives push messages and turns them into system notifications. onMessage first lets
 * HelpshiftHelper claim the push. Otherwise parseMessage reads the intent's string extras into a
 * NotificationMessage and a receipt usage event is submitted. The message is then dropped if its
 * actor is muted, if it has no title, or if its uid doesn't match the current user, unless
 * ignoreUid is "true". Shown messages are added to a per-type list in NotificationHelper's store
 * so that repeated follows or shares stack into one group notification, and that list is written
 * back after showing. onRegistered passes a new id on for server registration.
 */
package flipboard.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;

import flipboard.abtest.AbTestManager;
import flipboard.json.JsonMapper;
import flipboard.model.NotificationMessage;
import flipboard.model.NotificationMessage$Group;
import flipboard.notifications.BaseNotification;
import flipboard.notifications.ClearNotificationReceiver;
import flipboard.notifications.ExpiringNotification;
import flipboard.notifications.GroupNotification;
import flipboard.notifications.LargeIconNotification;
import flipboard.notifications.NotificationHelper;
import flipboard.notifications.NotificationListTypeReference;
import flipboard.notifications.TitledImageNotification;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.HelpshiftHelper;
import flipboard.util.Log;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FlipboardGCMIntentService extends GCMBaseIntentService {
    public static Log log = Log.getLog("gcm");

    public FlipboardGCMIntentService() {
        super(FlipboardManager.sharedInstance.getConfigSetting().GoogleNotificationSenderID);
    }

    @Override
    protected final void onRegistered(String registrationId) {
        // Null or empty ids are ignored, and HelpshiftHelper is only told when a real id arrives.
        if (registrationId != null && registrationId.length() > 0) {
            // Null when the app's push registrar is not a GcmPushServiceManager; the server step
            // is then skipped, but HelpshiftHelper is still notified.
            GcmPushServiceManager pushRegistrar = GcmPushServiceManager.onComplete();
            if (pushRegistrar != null) {
                pushRegistrar.registerWithServer(registrationId, FlipboardManager.sharedInstance.currentUser);
            }
            HelpshiftHelper.onGcmRegistered(this);
        }
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        // Stays true only when ignoreUid is "true" in any letter case, which is the only case that
        // skips the uid match.
        boolean ignoringDeviceCheck = true;
        if (!HelpshiftHelper.handlePushMessage(this, intent)) {
            NotificationMessage message;
            message = parseMessage(intent);
            String url = message.actionURL;
            String messageType = message.usage_event_type;
            UsageEvent.create(UsageEvent$EventAction.system_notification, UsageEvent$EventCategory.push_message).set(UsageEvent$CommonEventData.method, "received").set(UsageEvent$CommonEventData.url, url).set(UsageEvent$CommonEventData.type, messageType).submit();
            if (message.group.actor != null && message.group.actor.isMuted()) {
                NotificationHelper.logNotShown("muted", message.actionURL, message.usage_event_type);
            } else {
                User user = FlipboardManager.sharedInstance.currentUser;
                if (message.ignoreUid == null || !message.ignoreUid.equalsIgnoreCase("true")) {
                    ignoringDeviceCheck = false;
                }
                // Example: with ignoreUid absent, message uid "123" and user uid "456", a titled
                // message is dropped with reason "bad uid". An empty title is reported as "no
                // message" even when the uid also mismatches.
                if (TextUtils.isEmpty(message.getTitle(context)) || (!ignoringDeviceCheck && (message.uid == null || !message.uid.equals(user.uid)))) {
                    String reason;
                    if (TextUtils.isEmpty(message.getTitle(context))) {
                        reason = "no message";
                    } else {
                        reason = "bad uid";
                    }
                    NotificationHelper.logNotShown(reason, message.actionURL, message.usage_event_type);
                    Log.mainLog.warn("unable to display notification: (uid=%s): %s [%s]", message.uid, message, message.actionURL);
                } else {
                    // The client experiment is recorded only when both the experiment id and the
                    // cell id are present.
                    if (!(message.flab_experiment_id == null || message.flab_cell_id == null)) {
                        AbTestManager.addClientExperiment(message.flab_experiment_id, message.flab_cell_id);
                    }
                    Bundle extra = new Bundle();
                    extra.putLong("timeReceived", System.currentTimeMillis());
                    if (message.actionURL != null) {
                        extra.putString(UsageEvent$CommonEventData.url.toString(), message.actionURL);
                    }
                    if (!TextUtils.isEmpty(message.usage_event_type)) {
                        extra.putString(UsageEvent$CommonEventData.type.toString(), message.usage_event_type);
                    }
                    // Picks the store key: 1 for followedYou, 2 for sharedWithYou and 5 for
                    // unknown types, while any other known type keeps 0.
                    int notificationType = 0;
                    if (message.isOfKnownType()) {
                        switch (message.group.type) {
                            case "followedYou":
                                notificationType = 1;
                                break;
                            case "sharedWithYou":
                                notificationType = 2;
                                break;
                        }
                    } else {
                        notificationType = 5;
                    }
                    Type listType = new NotificationListTypeReference().getType();
                    // Earlier messages of the same type are loaded so the new one can be stacked
                    // with them; when nothing is stored yet, the list starts empty.
                    List loadedMessages = (List) NotificationHelper.getStore().read(NotificationHelper.getStoreKey(notificationType), listType);
                    if (loadedMessages == null) {
                        loadedMessages = new ArrayList();
                    }
                    BaseNotification notification;
                    // Known types always produce a group notification. Only the first message in
                    // the list gets the actor's image as thumbnail. Once several are stacked, the
                    // type and count are logged and no thumbnail is used.
                    if (message.isOfKnownType()) {
                        loadedMessages.add(message);
                        String thumbnailUrl = null;
                        if (loadedMessages.size() == 1) {
                            thumbnailUrl = message.group.actor != null ? message.group.actor.image : null;
                        } else {
                            extra.putString(UsageEvent$CommonEventData.type.toString(), message.group.type);
                            NotificationHelper.logGrouped(loadedMessages.size(), message.group.type);
                        }
                        extra.putInt(UsageEvent$CommonEventData.number_items.toString(), loadedMessages.size());
                        notification = new GroupNotification(notificationType, message.actionURL, thumbnailUrl, NotificationHelper.getTitle(context, notificationType, loadedMessages), NotificationHelper.getLines(context, loadedMessages), extra);
                    } else if (TextUtils.isEmpty(message.actionURL)) {
                        loadedMessages.add(message);
                        extra.putInt(UsageEvent$CommonEventData.number_items.toString(), loadedMessages.size());
                        if (loadedMessages.size() == 1) {
                            if (message.largeImage != null) {
                                notification = new TitledImageNotification(notificationType, NotificationHelper.getTitle(context, notificationType, loadedMessages), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, extra);
                            } else {
                                notification = new LargeIconNotification(notificationType, NotificationHelper.getTitle(context, notificationType, loadedMessages), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, extra);
                            }
                        } else {
                            String[] lines = NotificationHelper.getLines(context, loadedMessages);
                            notification = new GroupNotification(notificationType, message.actionURL, NotificationHelper.getTitle(context, notificationType, loadedMessages), lines, extra);
                            extra.putString(UsageEvent$CommonEventData.type.toString(), message.group.type);
                            NotificationHelper.logGrouped(loadedMessages.size(), message.group.type);
                        }
                    } else {
                        if (message.largeImage != null) {
                            notification = new TitledImageNotification(BaseNotification.defaultPriority++, message.getTitle(context), message.actionURL, message.largeImage, message.dateSent, message.pinnedItemId, extra);
                        } else {
                            notification = new LargeIconNotification(BaseNotification.defaultPriority++, message.getTitle(context), message.actionURL, message.smallImage, message.dateSent, message.pinnedItemId, extra);
                        }
                        // A positive expireAt wraps the notification in an expiring one; 0, the
                        // parse default, means it doesn't expire.
                        if (message.expireAt > 0) {
                            notification = new ExpiringNotification(notification, message.expireAt);
                        }
                    }
                    // The delete intent carries the notification's id so that
                    // ClearNotificationReceiver can tell which notification was dismissed.
                    Intent intent2 = new Intent(context, ClearNotificationReceiver.class);
                    intent2.putExtra("extra_clear_id", notification.id);
                    notification.deleteIntent = PendingIntent.getBroadcast(context, 0, intent2, 268435456);
                    notification.show(context);
                    // The list is written back in every shown case; in the actionURL branch it
                    // comes back unchanged.
                    NotificationHelper.store.write(NotificationHelper.getStoreKey(notificationType), loadedMessages);
                }
            }
        }
    }

    @Override
    public final void onError(String errorId) {
        log.warn("Received error: " + errorId);
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        log.warn("Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Missing string extras become null. dateSent and expireAt fall back to 0 when absent or not
     * numeric, because Long.parseLong throws NumberFormatException for null too. group keeps its
     * default unless the JSON parses to a non-null object.
     */
    private static NotificationMessage parseMessage(Intent intent) {
        long j = 0;
        NotificationMessage message = new NotificationMessage();
        message.uid = intent.getStringExtra("uid");
        message.alert = intent.getStringExtra("alert");
        message.actionURL = intent.getStringExtra("actionURL");
        message.ignoreUid = intent.getStringExtra("ignoreUid");
        message.smallImage = intent.getStringExtra("smallImage");
        message.largeImage = intent.getStringExtra("largeImage");
        try {
            j = Long.parseLong(intent.getStringExtra("dateSent"));
        } catch (NumberFormatException e) {
            Log.mainLog.warn("%-e", e);
        }
        message.dateSent = j;
        message.usage_event_type = intent.getStringExtra("usage_event_type");
        message.flab_cell_id = intent.getStringExtra("flab_cell_id");
        message.flab_experiment_id = intent.getStringExtra("flab_experiment_id");
        message.pinnedItemId = intent.getStringExtra("pinnedItemId");
        // Reset so that a failed expireAt parse gives 0 and not the dateSent value.
        j = 0;
        try {
            j = Long.parseLong(intent.getStringExtra("expireAt"));
        } catch (NumberFormatException e2) {
            Log.mainLog.warn("%-e", e2);
        }
        message.expireAt = j;
        String groupJson = intent.getStringExtra("group");
        if (groupJson != null) {
            NotificationMessage$Group group = JsonMapper.fromJson(groupJson, NotificationMessage$Group.class);
            if (group != null) {
                message.group = group;
            }
        }
        return message;
    }
}
