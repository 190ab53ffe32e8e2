/*
 * Helpers for sharing and magazine edits. Removing or adding items, unfollowing, reordering and
 * invitations hand work to request objects or FlipboardManager. Reorders and invites discard
 * results through EmptyCallback, while unfollowing updates the local user through
 * RemoveMagazineCallback. Share targets travel through an Intent as one flat key/value string
 * list. Sharing a section asks FlapService for a short URL and usage id, then ShareCoverAction
 * either shares text or renders a SectionCover offscreen, which CoverReadyListener draws and
 * emails once ready.
 */
package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Pair;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBitmapView;
import flipboard.gui.section.cover.OnSectionCoverReadyListener;
import flipboard.gui.section.cover.SectionCover;
import flipboard.io.NetworkManager;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.DestroyMagazineRequest;
import flipboard.service.DestroyRequest;
import flipboard.service.EditMagazineCoverRequest;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.service.UserEvent;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$InviteFrom;
import flipboard.toolbox.usage.UsageEvent$InviteTarget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ShareUtil {
    public static final Log log = Log.getLog("share");

    /**
     * The size budget depends on release and Wi-Fi: China builds get 589824 on Wi-Fi and 262144
     * otherwise, other builds 2097152 and 589824. An IOException is logged and returns null, so
     * callers must handle null.
     */
    public static String readShareImage(Activity context, String uri) {
        int maxImageSize;
        if (FlipboardManager.isChinaRelease) {
            maxImageSize = (NetworkManager.instance.isWifiConnected()) ? 1024 * 576 : 1024 * 256; // smaller yet
        } else {
            maxImageSize = (NetworkManager.instance.isWifiConnected()) ? 1024 * 2048 : 1024 * 576;
        }

        try {
            return FlipboardUtil.downscaleImageForShare(context, uri, maxImageSize);
        } catch (IOException e) {
            Log.mainLog.warn("%-e", e);
            return null;
        }
    }

    /**
     * Removal needs a resolvable magazine target and a current user who owns the magazine or wrote
     * the item. Otherwise it only logs an error, and the callback is never called.
     */
    public static void removeItemFromMagazine(Section magazine, FeedItem feedItem,
                                              ResultCallback2<FLObject> callback) {
        final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        String service = FlipboardUtil.resolveMagazineTarget(magazine, feedItem);
        if (service == null || !(magazine.isOwnedBy(flipboardManager.currentUser)
                || feedItem.isAuthor(flipboardManager.currentUser))) {
            Log.mainLog.error("can't remove item %s from magazine %s", feedItem.getTitle(), service);
        } else {
            new DestroyRequest(flipboardManager, flipboardManager.currentUser)
                    .start(service, feedItem, callback);
        }
    }

    public static void addItemToMagazine(Section magazineSection, FeedItem feedItem, ResultCallback2<FLObject> callback) {
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        // No ownership check here: the item goes straight to the section's magazine target through
        // EditMagazineCoverRequest, with the caller's callback.
        String service = magazineSection.tocSection.magazineTarget;
        EditMagazineCoverRequest req = new EditMagazineCoverRequest(flipboardManager,
                flipboardManager.currentUser);
        req.start(service, feedItem, callback);
    }

    public static void unfollowMagazine(String magazineTarget) {
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        DestroyMagazineRequest req = new DestroyMagazineRequest(flipboardManager, flipboardManager.currentUser);
        // RemoveMagazineCallback is given to the request along with the target; on success it
        // prunes that magazine from the local user.
        req.setArguments(magazineTarget, new RemoveMagazineCallback(flipboardManager, magazineTarget));
    }

    /**
     * Moves a magazine to just after topMagazineTarget in the user's list; null moves it first.
     */
    public static void reorderMagazine(String magazineTarget, String topMagazineTarget) {
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        // EmptyCallback drops both success and failure, so the caller learns nothing of the
        // outcome.
        flipboardManager.getFlap().moveMagazine(flipboardManager.currentUser, magazineTarget, topMagazineTarget, new EmptyCallback());
    }

    public static void sendInvitation(String emailAddress, String name) {
        final FlipboardManager fm = FlipboardManager.sharedInstance;
        // Also uses EmptyCallback, so a failed invite is not reported.
        fm.sendInvite(fm.currentUser, emailAddress, name, new EmptyCallback());
    }

    /**
     * Stores targets as alternating key and value strings, e.g. {twitter: X} becomes ["twitter",
     * X.toString()]; a null or empty map adds no extra.
     */
    public static void putShareTargets(Intent intent, FLObject selectedTargets) {
        if (selectedTargets != null && selectedTargets.size() > 0) {
            List<String> targetParts = new ArrayList<String>(selectedTargets.size() * 2);
            for (Map.Entry<String, Object> entry : selectedTargets.entrySet()) {
                targetParts.add(entry.getKey());
                targetParts.add(entry.getValue().toString());
            }
            intent.putStringArrayListExtra("flipboard.extra.selectedShareTargets", (ArrayList<String>) targetParts);
        }
    }

    /**
     * Reverses putShareTargets by reading the list two at a time, e.g. [a, x, b] gives {a: x}.
     * Values come back as strings and a null value skips its key. Because the loop stops before
     * size - 1, a trailing key with no value is dropped. A missing or empty list returns null.
     */
    public static FLObject getShareTargets(Intent intent) {
        FLObject shareTargets = null;

        List<String> flatTargets = intent.getStringArrayListExtra("flipboard.extra.selectedShareTargets");
        if (flatTargets != null && flatTargets.size() > 0) {
            shareTargets = new FLObject();
            for (int i = 0; i < flatTargets.size() - 1; i += 2) {
                String key = flatTargets.get(i);
                String json = flatTargets.get(i + 1);
                if (json != null) {
                    shareTargets.put(key, json);
                }
            }
        }

        return shareTargets;
    }

    /**
     * Runs ShareCoverAction on each (short URL, usage id) pair the share emits. The chain is
     * composed with the activity's lifecycle transformer and started by subscribing a
     * SimpleSubscriber.
     */
    public static void shareSectionCover(final FlipboardActivity context, final Section section, boolean coverWithPhoto, UsageEvent$InviteFrom from) {
        FlapService.shareSection(context, section.tocSection.remoteid, section.getTitle(), section.tocSection.getImage(), true)
                .doOnNext(new ShareCoverAction(coverWithPhoto, context, section, from))
                .compose(Transformers.forLifecycle(context))
                .subscribe(new SimpleSubscriber());
    }
}

/**
 * On a successful unfollow, removes the first magazine with a matching target and drops its
 * section. It then announces MAGAZINES_CHANGED on both the message bus and observers, even when
 * nothing matched. Failures are ignored.
 */
final class RemoveMagazineCallback implements ResultCallback2 {
    final FlipboardManager manager;
    final String magazineTarget;

    RemoveMagazineCallback(FlipboardManager manager, String magazineTarget) {
        this.manager = manager;
        this.magazineTarget = magazineTarget;
    }

    @Override
    public void notifySuccess(Object result) {
        User user = manager.currentUser;
        Magazine magazine = null;
        // A null magazine list is treated like an empty one.
        if (user.magazines != null) {
            for (Magazine candidate : user.magazines) {
                if (candidate.magazineTarget.equals(magazineTarget)) {
                    magazine = candidate;
                    break;
                }
            }
        }
        if (magazine != null) {
            user.magazines.remove(magazine);
            Section section = user.getSectionByRemoteId(magazine.remoteid);
            if (section != null) {
                user.removeSection(section, true, true, null);
            }
        }
        user.messageBus.post(new UserEvent(User$Message.MAGAZINES_CHANGED, user, null, null));
        user.notifyObservers(User$Message.MAGAZINES_CHANGED, null);
    }

    @Override
    public void notifyFailure(String message) {
    }
}

/**
 * Callback that discards both outcomes, for calls whose result is not needed.
 */
final class EmptyCallback implements ResultCallback2 {

    @Override
    public void notifySuccess(Object result) {
    }

    @Override
    public void notifyFailure(String message) {
    }
}

/**
 * With showCover, builds a SectionCover offscreen and leaves the rest to CoverReadyListener.
 * Without it, shares an invite text and logs the usage event at once.
 */
final class ShareCoverAction implements rx.functions.Action1<Pair<String, String>> {
    final boolean showCover;
    final FlipboardActivity activity;
    final Section section;
    final UsageEvent$InviteFrom from;

    ShareCoverAction(boolean showCover, FlipboardActivity activity, Section section, UsageEvent$InviteFrom from) {
        this.showCover = showCover;
        this.activity = activity;
        this.section = section;
        this.from = from;
    }

    @Override
    public void call(Pair<String, String> pair) {
        // pair.first is the short URL and pair.second the usage id.
        final String shortUrl = pair.first;
        final String usageId = pair.second;

        if (showCover) {
            final SectionCover cover = (SectionCover) View.inflate(activity, R.layout.section_cover, null);
            // shortUrl goes into the listener's subject field and usageId into its url field.
            cover.setOnSectionCoverReadyListener(new CoverReadyListener(cover, activity, section, shortUrl, usageId, from));
            // The cover is never attached to a window, so it is measured at full screen size by
            // hand, once before bindSection and again after. It is then laid out to the content
            // view's bounds so it can be drawn.
            cover.measure(
                    View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
            cover.bindSection(section, section.sectionCoverItem);

            cover.measure(
                    View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(ViewUtil.getScreenHeight(), View.MeasureSpec.EXACTLY));
            cover.layout(activity.getContentView().getLeft(), activity.getContentView().getTop(),
                    activity.getContentView().getRight(), activity.getContentView().getBottom());

            FlipboardUtil.updateFlippableViewsFrom(cover, true, 0);
            // Applies BitmapViewMarker to every FLBitmapView inside the cover.
            FlipboardUtil.forEachDescendantOfType(cover, FLBitmapView.class, new BitmapViewMarker());
        } else {
            // The invite text fills the string resource with the section title and short URL; the
            // usage event records the usage id as its url.
            String subject = String.format(FlipboardApplication.instance.getString(R.string.message_invite_to_contribute_body),
                    section.getTitle(), shortUrl);
            ViewUtil.shareText(activity, subject);

            UsageEvent.create(UsageEvent$EventAction.tap_invite_contributor,
                    UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.magazine_id, section.tocSection.remoteid)
                    .set(UsageEvent$CommonEventData.url, usageId)
                    .set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
                    .set(UsageEvent$CommonEventData.nav_from, from)
                    .submit();
        }
    }
}

/**
 * Once the offscreen cover is ready, renders it and emails it as an invite. Here subject holds the
 * short URL and url the usage id, as ShareCoverAction passes them.
 */
final class CoverReadyListener implements OnSectionCoverReadyListener {
    final SectionCover cover;
    final FlipboardActivity activity;
    final Section section;
    final String subject;
    final String url;
    final UsageEvent$InviteFrom from;

    CoverReadyListener(SectionCover cover, FlipboardActivity activity, Section section, String subject, String url, UsageEvent$InviteFrom from) {
        this.cover = cover;
        this.activity = activity;
        this.section = section;
        this.subject = subject;
        this.url = url;
        this.from = from;
    }

    @Override
    public void onReady() {
        // Screen-sized RGB_565 bitmap at two bytes per pixel, e.g. 1080 by 1920 takes 4147200
        // bytes.
        Bitmap b = Bitmap.createBitmap(ViewUtil.getScreenWidth(), ViewUtil.getScreenHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(b);
        cover.draw(c);
        Uri fileUri = SocialHelper.writeCoverImage(activity, b);
        SocialHelper.sendInviteEmail(activity,
                section.sectionCoverItem.authorDisplayName, section.getTitle(), subject, url, fileUri);
        // Recycled after writeCoverImage has used it; the email gets the file URI, not the bitmap.
        b.recycle();

        // Logged with target email, unlike the text path, which sets no target.
        UsageEvent.create(UsageEvent$EventAction.tap_invite_contributor,
                UsageEvent$EventCategory.general)
                .set(UsageEvent$CommonEventData.magazine_id, section.tocSection.remoteid)
                .set(UsageEvent$CommonEventData.url, url)
                .set(UsageEvent$CommonEventData.partner_id, section.meta.partnerId)
                .set(UsageEvent$CommonEventData.target_id, UsageEvent$InviteTarget.email)
                .set(UsageEvent$CommonEventData.nav_from, from)
                .submit();
    }
}

/**
 * Lets each FLBitmapView passed in load its bitmap while it draws, as the cover is drawn offscreen.
 */
final class BitmapViewMarker implements Callback<FLBitmapView> {
    @Override
    public void onResult(FLBitmapView view) {
        view.setAllowPreloadOnUIThread(true);
    }
}
