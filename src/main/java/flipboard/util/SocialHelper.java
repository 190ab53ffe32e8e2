/*
 * Static helpers that carry out social actions on feed items: liking, sharing by email, compose
 * screen or bottom sheet, read later, muting, flagging, and opening items or sections. Most
 * methods build a BaseDialogFragment, attach ForwardingDialogCallbacks, and continue inside those
 * callbacks. Many of them open ServiceLoginActivity through startActivityForResultWithCallback and
 * resume the action only on RESULT_OK. A like runs through toggleLike, then
 * checkImplicitFacebookShare, then likeOrUnlikeItem, while share paths start from the Bundle made
 * by buildShareBundle, whose keys the email and compose helpers read back. State shared between
 * calls lives in FlipboardManager's current user and preferences, such as the per-service share
 * counter that incrementShareCount writes and shouldShowFollowPrompt reads.
 */
package flipboard.util;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.Html;
import android.view.Gravity;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.ComposeActivity;
import flipboard.activities.FeedActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemShareOptionsFragment;
import flipboard.activities.ReadLaterActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.SettingsFragment;
import flipboard.activities.ShareActivity;
import flipboard.activities.SocialCardActivity;
import flipboard.activities.SocialCardFragment;
import flipboard.usage.UsageEventFactory;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.CommentaryActionListener;
import flipboard.gui.DoneCallback;
import flipboard.gui.FLPopoverWindow;
import flipboard.gui.ImageToast;
import flipboard.gui.MagazineFlipController;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ShareDialogFragment;
import flipboard.gui.flipping.ScreenshotPool;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Metric;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Account;
import flipboard.service.ArticlePreloader;
import flipboard.service.FLAdManager;
import flipboard.service.Flap;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.HockeyAppCrashListener;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.Section$Message;
import flipboard.service.Section$MagazineVisibility;
import flipboard.service.ServiceReloginHandler;
import flipboard.service.ShareTask;
import flipboard.service.SocialSaveTask;
import flipboard.service.User;
import flipboard.settings.Facebook;
import flipboard.settings.Settings;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

public class SocialHelper {
    /**
     * Tagged logger for warnings when a like, share or read-later request fails.
     */
    public static final Log log = Log.getLog("SocialHelper");

    /**
     * Captured once when the class initializes, so it holds whatever
     * FlipboardManager.sharedInstance was at that moment.
     */
    public static final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;

    /**
     * The boolean liked is the requested new state, the opposite of isLiked() on entry. The method
     * picks one of four outcomes: offline, an unlike the service cannot perform, no account for
     * the item's social service, or the normal path through checkImplicitFacebookShare. The early
     * branches set the liked flag themselves: offline writes back the entry value, an unsupported
     * unlike keeps the item liked, and an unlike without an account only changes the local flag.
     */
    public static void toggleLike(final FeedItem item, final FlipboardActivity activity, Section section, AdNativeImpressionValues nativeValues) {
        final boolean liked = !item.isLiked();
        final ConfigService service = flipboardManager.getConfigService(item.socialServiceName());

        // Because liked was computed as the opposite of isLiked(), setLiked(!liked) writes the
        // entry value back. For example, an item liked on entry gives liked=false, so
        // setLiked(true) is called.
        if (!NetworkManager.instance.isOnline()) {
            item.setLiked(!liked);
            ImageToast.showErrorToast(activity, activity.getResources().getString(R.string.network_not_available));
        } else if (!liked && !item.canUnlike(service)) {
            // Reached when liked is false, meaning the item was liked on entry and the user wants
            // to unlike it, and canUnlike says the service cannot. The error dialog names the
            // service.
            BaseDialogFragment frag = new BaseDialogFragment();
            frag.setTitleRes(R.string.unlike_error_title);
            frag.message = Format.format(activity.getString(R.string.unlike_error_unsupported_format), service.getName());
            frag.setPositiveTextRes(R.string.ok_button);
            frag.show(activity.getSupportFragmentManager(), "error_like");
            item.setLiked(true); // the like can't be undone, keep the item liked
        } else if (flipboardManager.currentUser.getAccount(service.id) == null) {
            if (!liked) {
                item.setLiked(false);
            } else {
                BaseDialogFragment frag = new BaseDialogFragment();
                frag.setTitleRes(R.string.login_alert_title);
                // The wording follows the service's likeActionType. Favorite, star and plusOne
                // each have their own format, and a null or any other value falls back to the
                // generic like format.
                String alertFormat = null;
                if (service.likeActionType != null) {
                    if (service.likeActionType.equals("favorite")) {
                        alertFormat = activity.getString(R.string.login_alert_favorite_item_msg_format);
                    } else if (service.likeActionType.equals("star")) {
                        alertFormat = activity.getString(R.string.login_alert_star_item_msg_format);
                    } else if (service.likeActionType.equals("plusOne")) {
                        alertFormat = activity.getString(R.string.login_alert_plusone_item_msg_format);
                    }
                }
                if (alertFormat == null) {
                    alertFormat = activity.getString(R.string.login_alert_like_item_msg_format);
                }
                frag.message = Format.format(alertFormat, service.getName());
                frag.setNegativeTextRes(R.string.cancel_button);
                frag.setPositiveTextRes(R.string.ok_button);
                // The field liked shadows the outer parameter with true, which equals the outer
                // value on this branch. Negative and cancel therefore always set the item unliked.
                frag.callback = new ForwardingDialogCallbacks() {
                    private final boolean liked = true;
                    @Override
                    public void onPositive(android.support.v4.app.DialogFragment dialog) {
                        // For the service id flipboard no login screen opens; openFavorites is
                        // called instead and the like is not continued from here.
                        if (service.id.equals("flipboard")) {
                            FlipboardNavigator.openFavorites(activity);
                        } else {
                            Intent intent = new Intent(activity, ServiceLoginActivity.class);
                            intent.putExtra("service", service.id);
                            intent.putExtra("viewSectionAfterSuccess", false);
                            intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
                            // Uses request code 201. The like continues through
                            // checkImplicitFacebookShare only when login returns RESULT_OK; any
                            // other result sets the item back to unliked.
                            activity.startActivityForResultWithCallback(intent, 201,
                                    new ActivityResultListener() {
                                        @Override
                                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                            if (resultCode == Activity.RESULT_OK) {
                                                checkImplicitFacebookShare(service, item, liked, activity, section, nativeValues);
                                            } else {
                                                item.setLiked(!liked);
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onNegative(android.support.v4.app.DialogFragment dialog) {
                        item.setLiked(!liked);
                    }

                    @Override
                    public void onCancel(android.support.v4.app.DialogFragment dialog) {
                        item.setLiked(!liked);
                    }
                };
                frag.show(activity.getSupportFragmentManager(), "login");
            }
        } else {
            // An account exists and the action is allowed, so continue to the one-time implicit
            // sharing question or straight to the request.
            checkImplicitFacebookShare(service, item, liked, activity, section, nativeValues);
        }
    }

    /**
     * Asks once whether likes should be shared implicitly to the facebook account, then proceeds
     * to likeOrUnlikeItem. The question appears only when all of these hold: no answer is stored
     * under implicit_share_facebook, the item's service is flipboard, the user is logged in and
     * has a facebook account, and the section is a public magazine. The && chain is evaluated left
     * to right, so section is dereferenced only after the other tests pass, but it must be
     * non-null at that point.
     */
    static void checkImplicitFacebookShare(final ConfigService service, final FeedItem item, final boolean liked, final FlipboardActivity activity, final Section section, final AdNativeImpressionValues nativeValues) {
        User user = FlipboardManager.sharedInstance.currentUser;
        Account facebookAccount = user.getAccount("facebook");
        final SharedPreferences prefsFor = Settings.getPrefsFor(Facebook.class);
        if (!prefsFor.contains("implicit_share_facebook")
                && item.service.equals("flipboard")
                && !user.isLoggedOut()
                && facebookAccount != null
                && section.meta.magazineVisibility == Section$MagazineVisibility.publicMagazine) {
            BaseDialogFragment frag = new BaseDialogFragment();
            frag.setTitleRes(R.string.facebook_open_graph_alert_title);
            frag.setMessageRes(R.string.facebook_open_graph_alert_message);
            frag.setPositiveTextRes(R.string.yes_button);
            frag.setNegativeTextRes(R.string.no_button);
            frag.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onPositive(android.support.v4.app.DialogFragment dialog) {
                    setImplicitShare(true);
                }

                @Override
                public void onNegative(android.support.v4.app.DialogFragment dialog) {
                    setImplicitShare(false);
                }

                // Both buttons come here. The answer is copied into the static
                // Facebook.implicit_share_facebook and persisted, so the contains check above
                // keeps the dialog from appearing again. The like request then continues with the
                // same arguments.
                private void setImplicitShare(boolean enabledLiking) {
                    Facebook.implicit_share_facebook = enabledLiking;
                    prefsFor.edit().putBoolean("implicit_share_facebook", enabledLiking).apply();
                    likeOrUnlikeItem(service, item, liked, activity, section, nativeValues);
                }
            };
            frag.show(activity.getSupportFragmentManager(), "implicit_share_facebook");
        } else {
            likeOrUnlikeItem(service, item, liked, activity, section, nativeValues);
        }
    }

    /**
     * Sends the like or unlike through item.likeUnlike. For a like, a confirmation banner comes
     * first when the service supplies a past-tense title; an unlike shows nothing before the
     * request. Failures come back through notifyFailure of the relogin handler built here.
     */
    static void likeOrUnlikeItem(final ConfigService service, final FeedItem item, final boolean liked, final FlipboardActivity activity, final Section section, final AdNativeImpressionValues nativeValues) {
        String pastTenseTitle = service.pastTenseLikeAlertTitle();
        if (liked && pastTenseTitle != null) {
            final String pastTense = pastTenseTitle;
            // The banner is posted to the UI thread and placed a sixth of the way down the content
            // view, e.g. 300 px from the top for an 1800 px tall content view. It keeps its
            // default placement when the content view is null.
            flipboardManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ImageToast toaster = activity.getMessageBanner();
                    toaster.showWithIcon(0, pastTense);
                    View contentView = activity.getContentView();
                    if (contentView != null) {
                        toaster.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, contentView.getHeight() / 6);
                    }
                }
            });
        }

        ServiceReloginHandler relogin = new ServiceReloginHandler() {
            @Override
            public FlipboardActivity getActivity() {
                return activity;
            }

            @Override
            public void notifySuccess(FLObject value) {
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.w("failed to %slike item: %s", liked ? "" : "un", errorMessage);
                String toastMessage;
                // The error text uses the same choice as the login prompt: likeActionType
                // favorite, star or plusOne picks its own string, and null or other values use the
                // generic like strings. liked selects between the do and the undo variant.
                if (service.likeActionType != null) {
                    if (service.likeActionType.equals("favorite")) {
                        toastMessage = activity.getString(liked ? R.string.favorite_error_title : R.string.unfavorite_error_title);
                    } else if (service.likeActionType.equals("star")) {
                        toastMessage = activity.getString(liked ? R.string.star_error_title : R.string.unstar_error_title);
                    } else if (service.likeActionType.equals("plusOne")) {
                        toastMessage = activity.getString(liked ? R.string.plusone_error_title : R.string.unplusone_error_title);
                    } else {
                        toastMessage = activity.getString(liked ? R.string.like_error_title : R.string.unlike_error_title);
                    }
                } else {
                    toastMessage = activity.getString(liked ? R.string.like_error_title : R.string.unlike_error_title);
                }
                ImageToast.showErrorToast(activity, toastMessage);
            }
        };

        // The item gets the requested state, the section, the ad metric values and the handler.
        // The handler is the only way a failure is reported back to this class.
        item.likeUnlike(activity, liked, section, new WeakReference<ServiceReloginHandler>(relogin), nativeValues);
    }

    public static void showShareOptions(FeedItem item, Section section, UsageEvent$SocialActionNavFrom navFrom,
                                        FlipboardActivity activity) {
        if (!activity.resumed && item == null) {
            return;
        }

        ItemShareOptionsFragment.newInstance(section, item, navFrom, null).showSafely(activity, "item_share_options");
    }

    /**
     * Writes bmp as cover.jpg in the external cache and returns a file Uri for an email
     * attachment. Returns null when bmp is null or there is no external cache directory. Every
     * call writes the same file name, so a later call overwrites the earlier image. Bitmaps wider
     * than 600 px are scaled to 600 wide, keeping the aspect ratio with integer division: 1200x800
     * becomes 600x400, and 1000x333 becomes 600x199. The scaled copy is recycled after saving; the
     * caller's bitmap is left alone.
     */
    public static Uri writeCoverImage(FlipboardActivity activity, Bitmap bmp) {
        Uri uri = null;
        if (bmp != null) {
            File cacheDir = activity.getExternalCacheDir();
            if (cacheDir != null) {
                File bmpFile = new File(cacheDir + "/cover.jpg");
                if (bmp.getWidth() > 600) {
                    // Scale down the bitmap
                    int height = (bmp.getHeight() * 600) / bmp.getWidth();
                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, 600, height, true);

                    FlipboardUtil.saveBitmapToFile(scaled, bmpFile);
                    scaled.recycle();
                } else {
                    FlipboardUtil.saveBitmapToFile(bmp, bmpFile);
                }
                uri = Uri.fromFile(bmpFile);
            }
        }
        return uri;
    }

    /**
     * Attaches a snapshot of the current page to a contributor invite email. The snapshot is
     * scaled with a matrix so its width is at most 600 px; a page 1440 px wide uses a factor of
     * 600/1440 ≈ 0.417. The snapshot goes back to ScreenshotPool once written. Without a snapshot,
     * or when writing fails, uri stays null and the email is sent without an attachment.
     */
    public static void shareMagazineInvite(final FlipboardActivity activity, String remoteId, String title, String magazineUrl, String user) {
        Uri uri = null;
        ViewSnapshot pageInfo = activity.getCurrentPageInfo();
        if (pageInfo != null) {
            int maxWidth = 600;
            Bitmap bmp;
            if (pageInfo.width > maxWidth) {
                Matrix transform = new Matrix();
                transform.setScale(maxWidth / (float) pageInfo.width, maxWidth / (float) pageInfo.width);
                bmp = pageInfo.getTransformedBitmap(transform);
            } else {
                bmp = pageInfo.getTransformedBitmap(null);
            }
            uri = SocialHelper.writeCoverImage(activity, bmp);
            ScreenshotPool.getInstance().recycle(pageInfo);
        }

        SocialHelper.sendInviteEmail(activity, remoteId, title, magazineUrl, user, uri);
    }

    /**
     * Fills three localized format strings. The subject takes remoteId and title; the body takes
     * remoteId, title, magazineUrl twice and user twice, in that order, so the argument order must
     * match the string resources. Body and footer are joined with HTML line breaks because
     * sendEmailIntent treats the body as HTML.
     */
    public static void sendInviteEmail(FlipboardActivity activity, String remoteId, String title, String magazineUrl, String user, Uri uri) {
        String subject = Format.format(activity.getString(R.string.email_invite_to_contrubute_subject_format), remoteId, title);
        String footer = Format.format(activity.getString(R.string.email_body_footer_format), "http://short.example/now");
        String body = Format.format(activity.getString(R.string.email_invite_to_contrubute_body_format), remoteId, title, magazineUrl, magazineUrl, user, user);
        String emailBody = Format.format("%s<BR/><BR/><BR/>%s", body, footer);
        sendEmailIntent(activity, subject, emailBody, uri);
    }

    /**
     * Builds an ACTION_SEND intent with the email MIME type message/rfc822 and opens it through a
     * chooser titled with the invite button text. Subject, attachment and body are each added only
     * when non-null.
     */
    public static void sendEmailIntent(FlipboardActivity activity, String subject, String emailBody, Uri uri) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // With this flag, the launched email screen is cleared from the task when the task is
        // reset, so returning to the app later does not land in the mail composer.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        emailIntent.setType("message/rfc822");
        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (uri != null) {
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (emailBody != null) {
            // the body is HTML
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        }

        activity.startActivity(Intent.createChooser(emailIntent,
                activity.getResources().getString(R.string.invite_contributors_button)));
    }

    /**
     * Shows ShareDialogFragment for the item after making sure its link is short. Nothing happens
     * when the activity is null or not resumed. A null item is saved as a handled crash report
     * instead of being thrown.
     */
    public static void shareItemByEmail(final FlipboardActivity activity, final FeedItem item, final Section section, UsageEvent$SocialActionNavFrom navFrom) {
        if (activity == null || !activity.resumed) {
            return;
        }
        if (item != null) {
            final ShareDialogFragment dialog = new ShareDialogFragment();
            final Bundle bundle = SocialHelper.buildShareBundle(item, section, navFrom);
            String link = bundle.getString("flipboard.extra.reference.link");
            // Links that are already short skip the network call. Otherwise the dialog is shown
            // from doOnTerminate, so it appears after shortenUrl completes or fails. It uses the
            // same bundle object that was handed to shortenUrl.
            if (link != null && !FlipboardUtil.isFlipItShortLink(link)) {
                FlapService.shortenUrl(activity, bundle, link)
                        .doOnTerminate(new rx.functions.Action0() {
                            @Override
                            public void call() {
                                dialog.setArguments(bundle);
                                dialog.show(activity.getSupportFragmentManager(), "share");
                            }
                        })
                        .compose(Transformers.forLifecycle(activity))
                        .subscribe(new SimpleSubscriber<Object>());
            } else {
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), "share");
            }
        } else {
            // The exception is created only to be saved by the crash handler; the method then
            // returns without showing anything.
            Throwable t = new IllegalArgumentException("Caught: item is null when trying to share using intent");
            ExceptionHandler.saveException(t, new HockeyAppCrashListener());
        }
    }


    /**
     * Opens ComposeActivity with only five keys from the share bundle (reference id, author, link,
     * service and title) plus the section id. Keys such as excerpt, type and the nav origin are
     * not copied, unlike composePostToAccount, which copies the whole bundle.
     */
    public static void composePost(final FeedItem item, final FlipboardActivity activity, Section section, UsageEvent$SocialActionNavFrom navFrom) {
        Bundle bundle = SocialHelper.buildShareBundle(item, section, navFrom);

        Intent intent = new Intent(activity, ComposeActivity.class);
        intent.putExtra("flipboard.extra.reference", bundle.getString("flipboard.extra.reference"));
        intent.putExtra("flipboard.extra.reference.author", bundle.getString("flipboard.extra.reference.author"));
        intent.putExtra("flipboard.extra.reference.link", bundle.getString("flipboard.extra.reference.link"));
        intent.putExtra("flipboard.extra.reference.service", bundle.getString("flipboard.extra.reference.service"));
        intent.putExtra("flipboard.extra.reference.title", bundle.getString("flipboard.extra.reference.title"));
        if (section != null) {
            intent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        activity.startActivity(intent);
    }

    /**
     * Uses the same short-link step as shareItemByEmail, but ends in shareItemEmailWithBundle,
     * which builds the email itself instead of showing the share dialog. No resumed-activity check
     * is made here.
     */
    public static void shareItemByEmailWithLinkPreview(final FlipboardActivity activity, final FeedItem item, final Section section, final UsageEvent$SocialActionNavFrom from) {
        final Bundle bundle = SocialHelper.buildShareBundle(item, section, from);
        String link = bundle.getString("flipboard.extra.reference.link");
        if (link != null && !FlipboardUtil.isFlipItShortLink(link)) {
            FlapService.shortenUrl(activity, bundle, link)
                    .doOnTerminate(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            shareItemEmailWithBundle(activity, item, section, bundle, from);
                        }
                    })
                    .compose(Transformers.forLifecycle(activity))
                    .subscribe(new SimpleSubscriber<Object>());
        } else {
            shareItemEmailWithBundle(activity, item, section, bundle, from);
        }
    }

    /**
     * Builds and launches the email for a shared item, then records usage and ad share metrics.
     * Subject and body come from the bundle built by buildShareBundle, so the key names must
     * match. The chooser opens either immediately or only after the cover image download reports
     * Ready. The usage event is submitted right away in both cases.
     */
    static void shareItemEmailWithBundle(final FlipboardActivity activity, final FeedItem item, final Section section, final Bundle bundle, final UsageEvent$SocialActionNavFrom from) {
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        emailIntent.setType("message/rfc822");

        String subject = bundle.getString("flipboard.extra.reference.title");
        if (subject == null) {
            subject = "";
        }

        // The first matching type decides the prefix. A post titled Rain becomes the localized
        // article word followed by ": Rain". A section uses its own format string with the title
        // as the only argument, and any other type keeps the bare title.
        if (item.isPost()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.article), subject);
        } else if (item.isVideo()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.video), subject);
        } else if (item.isImage()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.picture), subject);
        } else if (item.isAlbum()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.album), subject);
        } else if (item.isAudio()) {
            subject = Format.format("%s: %s", FlipboardApplication.instance.getResources().getString(R.string.audio), subject);
        } else if (item.isSection()) {
            subject = Format.format(FlipboardApplication.instance.getResources().getString(R.string.you_might_like_section_on_flipboard_format), subject);
        }

        if (subject != null) {
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        String emailBody = bundle.getString("flipboard.extra.reference.title");
        // Without a title, the body is just the linked URL. With a title, the link is appended
        // only when findMatches finds nothing in the title text. For example, title Rain and link
        // L give "Rain<BR/><BR/><a href=L>L</a>" before the footer.
        if (bundle.containsKey("flipboard.extra.reference.link")) {
            String link = bundle.getString("flipboard.extra.reference.link");
            if (emailBody == null || emailBody.length() == 0) {
                emailBody = Format.format("<a href=%s>%s</a>", link, link);
            } else {
                List<?> links = ViewUtil.findMatches(emailBody, 0);
                if (links.isEmpty()) {
                    emailBody = Format.format("%s<BR/><BR/><a href=%s>%s</a>", emailBody, link, link);
                }
            }
        }
        String footer = FlipboardApplication.instance.getResources().getString(R.string.email_body_footer_format);
        // The footer resource is itself a format string, filled with FlipboardManager.getNowUrl().
        emailBody = Format.format("%s<BR/><BR/>%s", emailBody, Format.format(footer, FlipboardManager.getNowUrl()));

        // the body is HTML
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailBody));
        String coverImageURL = null;
        // Sections use the trimmed smallest URL of the section cover image and need a non-null
        // section. Other items try their own largest URL, then the primary item's.
        if (item.isSection()) {
            coverImageURL = section.sectionCoverItem != null && section.sectionCoverItem.getCoverImage() != null ? section.sectionCoverItem.getCoverImage().getSmallestUrl().trim() : null;
        } else {
            coverImageURL = item.getLargestUrl();
            if (coverImageURL == null) {
                coverImageURL = item.getPrimaryItem().getLargestUrl();
            }
        }

        if (coverImageURL != null) {
            // The cover image is fetched through DownloadCache, and the chooser is launched from
            // the observer, so the email waits for the download.
            Download download = DownloadCache.instance.enqueue(coverImageURL, true, false);
            download.addObserver(new DownloadTask(5000) {
                @Override
                public void onMessage(Object download, Object status, Object image) {
                    // Only a Ready status is handled; the observer removes itself there, so
                    // exactly one Ready status is processed. Other statuses do not open the
                    // chooser.
                    if (status == Download$Status.Ready) {
                        ((Download) download).removeObserver(this);
                        ImageSource downloadImage = (ImageSource) image;
                        try {
                            byte[] data = downloadImage.readBytes();
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            File cacheDir = activity.getExternalCacheDir();
                            // Same 600 px cover.jpg scaling as writeCoverImage. When decoding
                            // yields null or there is no external cache, the email still goes out,
                            // without EXTRA_STREAM.
                            if (bmp != null && cacheDir != null) {
                                File bmpFile = new File(cacheDir.toString() + "/cover.jpg");
                                int maxWidth = 600;
                                if (bmp.getWidth() > maxWidth) {
                                    // Scale down the bitmap
                                    int height = (maxWidth * bmp.getHeight()) / bmp.getWidth();
                                    Bitmap scaled = Bitmap.createScaledBitmap(bmp, maxWidth, height, true);
                                    FlipboardUtil.saveBitmapToFile(scaled, bmpFile);
                                    scaled.recycle();
                                } else {
                                    FlipboardUtil.saveBitmapToFile(bmp, bmpFile);
                                }
                                Uri uri = Uri.fromFile(bmpFile);
                                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            }

                        } catch (IOException e) {
                            Log.mainLog.w("%-e", e);
                        } finally {
                            // The finally block launches the chooser whether or not reading the
                            // bytes threw, so an IOException only drops the attachment.
                            activity.startActivity(Intent.createChooser(emailIntent, FlipboardApplication.instance.getResources().getString(R.string.fl_account_email_label)));
                        }
                    }
                }
            });
        } else {
            activity.startActivity(Intent.createChooser(emailIntent, FlipboardApplication.instance.getResources().getString(R.string.fl_account_email_label)));
        }
        // Recorded as a section or item share with the target email as soon as the email is
        // prepared, whether or not the user sends it.
        UsageEvent$EventCategory category = item.isSection() ? UsageEvent$EventCategory.section : UsageEvent$EventCategory.item;
        UsageEvent usageEvent = UsageEventFactory.create(category, UsageEvent$EventAction.share, section, item, "email");
        usageEvent.set(UsageEvent$CommonEventData.nav_from, from);
        usageEvent.submit();
        // Items that carry ad metric values also report their share tracking value to FLAdManager.
        AdNativeImpressionValues nativeValues = item.getAdMetricValues();
        if (nativeValues != null) {
            FLAdManager.trackView(nativeValues.share);
        }
    }

    /**
     * Packs the fields every share path needs into a Bundle under the flipboard.extra.* and
     * extra_* keys that the email, dialog and compose helpers read back. Title, author and excerpt
     * depend on the item kind: status items use the primary item's stripped text and username;
     * sections use the section title, the cover's byline and its reader metric; everything else
     * uses the item's title and stripped excerpt. from must be non-null, and section must be
     * non-null for section items.
     */
    public static Bundle buildShareBundle(FeedItem item, Section section, UsageEvent$SocialActionNavFrom from) {
        FeedItem primaryItem = item.getPrimaryItem();
        Bundle bundle = new Bundle();

        // When the enable_flip_no_attrib preference is on, the reference id key is left out
        // entirely. The default is false, so the id is normally included.
        if (!FlipboardManager.sharedInstance.prefs.getBoolean("enable_flip_no_attrib", false)) {
            bundle.putString("flipboard.extra.reference", item.id);
        }
        bundle.putString("flipboard.extra.reference.type", item.type);
        bundle.putString("flipboard.extra.reference.item.partner.id", item.getPartnerID());
        if (section != null) {
            bundle.putString("extra_section_id", section.tocSection.remoteid);
        }
        bundle.putString("extra_current_item", item.getIdString());

        if (item.isStatus()) {
            if (primaryItem.text != null) {
                bundle.putString("flipboard.extra.reference.title", primaryItem.getStrippedText());
            }
            if (primaryItem.authorUsername != null) {
                bundle.putString("flipboard.extra.reference.author", primaryItem.authorUsername);
            }
        } else if (item.isSection()) {
            if (section.getTitle() != null) {
                bundle.putString("flipboard.extra.reference.title", section.getTitle());
            }
            FeedItem cover = section.sectionCoverItem;
            if (cover != null && cover.getAuthorDisplayName() != null) {
                String author = Format.format(FlipboardApplication.instance.getResources().getString(R.string.toc_magazine_byline), cover.authorDisplayName);
                if (author != null) {
                    bundle.putString("flipboard.extra.reference.author", author);
                }
                String excerpt = "";
                // Each metric of type readers overwrites the excerpt, so the last one wins. For
                // example, value 1200 and display name Readers give the byline, a blank line, then
                // "1200 Readers". With no such metric the excerpt key is still written, as an
                // empty string.
                if (cover.commentary != null && cover.commentary.profileMetrics != null) {
                    List<Metric> metrics = cover.commentary.profileMetrics;
                    for (int i = 0, size = metrics.size(); i < size; i++) {
                        final Metric metric = metrics.get(i);
                        String displayName = metric.displayName;
                        String value = metric.value;
                        if (metric.type != null && metric.type.equals("readers")) {
                            excerpt = author + "\r\n\r\n" + value + " " + displayName;
                        }
                    }
                }
                bundle.putString("flipboard.extra.reference.excerpt", excerpt);
            }
        } else {
            if (item.title != null) {
                bundle.putString("flipboard.extra.reference.title", item.title);
            }
            if (item.getStrippedExcerptText() != null) {
                bundle.putString("flipboard.extra.reference.excerpt", item.getStrippedExcerptText());
            }
        }
        // The link prefers the item's own sourceURL and falls back to the primary item's. When
        // both are null the link key is absent, and the short-link steps elsewhere are skipped.
        if (item.sourceURL != null) {
            bundle.putString("flipboard.extra.reference.link", item.sourceURL);
        } else if (primaryItem.sourceURL != null) {
            bundle.putString("flipboard.extra.reference.link", primaryItem.sourceURL);
        }
        if (item.service != null) {
            bundle.putString("flipboard.extra.reference.service", item.service);
        }

        bundle.putString("extra_nav_from", from.toString());
        return bundle;
    }

    /**
     * Launches SocialCardActivity with request code 101. The section id, item id and the enum name
     * of navFrom go in as extras, so section and navFrom must be non-null.
     */
    public static void openSocialCard(FeedItem feedItem, Section section, FlipboardActivity activity, UsageEvent$SocialCardNavFrom navFrom) {
        Intent intent = new Intent(activity, SocialCardActivity.class);
        intent.putExtra("sid", section.tocSection.remoteid);
        intent.putExtra("extra_current_item", feedItem.getIdString());
        intent.putExtra("extraNavFrom", navFrom.name());
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Wraps the item in a Section so it opens like a feed. Items whose primary item has a detail
     * section link open that section; others get a section built from the item and its primary
     * item. Either way the section is added to the user as hidden before its launch intent is
     * created.
     */
    public static void openItemAsSection(FeedItem item, FlipboardActivity activity, Bundle bundle) {
        Intent intent;
        FeedItem primaryItem = item.getPrimaryItem();

        if (primaryItem.getDetailSectionLink() == null) {
            if (primaryItem.isStatus()) {
                // make sure all copies of the item have a reference to the status post
                for (FeedItem item1 : item.items) {
                    // Existing referredByItems lists are kept; only copies without one get a
                    // single-element list. item.items must be non-null on this path.
                    if (item1.referredByItems == null) {
                        item1.referredByItems = Collections.singletonList(primaryItem);
                    }
                }
            }

            // normal case: a single item
            Section section = new Section(item, primaryItem);
            flipboardManager.currentUser.addHiddenSection(section);

            intent = section.createLaunchIntent(activity, bundle);
        } else {
            // item has a section link, open that instead
            Section section = new Section(primaryItem.getDetailSectionLink());
            flipboardManager.currentUser.addHiddenSection(section);

            intent = section.createLaunchIntent(activity, bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Registers the section as hidden only when the user has no section with the same remote id,
     * so a section the user already knows is not added a second time.
     */
    public static void openSection(Section section, Context context, Bundle bundle) {
        if (flipboardManager.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
            flipboardManager.currentUser.addHiddenSection(section);
        }
        context.startActivity(section.createLaunchIntent(context, bundle));
    }

    /**
     * Uses the bottom-sheet preview when the activity enables it. Otherwise ShareActivity receives
     * only the link from the primary item's share bundle, as EXTRA_TEXT.
     */
    public static void shareItemOrOpenShareActivity(final FlipboardActivity activity, final Section section, FeedItem feedItem, final UsageEvent$SocialActionNavFrom navFrom) {
        if (activity.useBottomSheet) {
            showSharePreviewSheet(activity, activity.getRootView(), section, feedItem, navFrom);
        } else {
            Intent shareIntent = new Intent(activity, ShareActivity.class);
            shareIntent.putExtra(Intent.EXTRA_TEXT, SocialHelper.buildShareBundle(feedItem.getPrimaryItem(), section, navFrom).getString("flipboard.extra.reference.link"));
            shareIntent.putExtra("flipboard.extra.navigating.from", UsageEvent$SocialActionNavFrom.detail.toString());
            activity.startActivity(shareIntent);
        }
    }

    /**
     * Returns false only when FlipboardManager reports magazines disabled; network connectivity is
     * not consulted.
     */
    public static boolean isNotOffline() {
        if (FlipboardManager.isMagazineDisabled()) {
            return false;
        }
        return true;
    }

    /**
     * Opens the share sheet for the item. When view is given, it animates that view into a card
     * above the sheet while the view's siblings fade and the sheet layout's background moves
     * toward a color taken from the item image. Setup runs once here; two callbacks are handed
     * over with the flip controller's view, one updating the view on every sheet translation and
     * one resetting visibility, layers, alpha and background. If magazines are disabled or the
     * item has no source URL, a generic error banner is shown instead.
     */
    public static void showSharePreviewSheet(final FlipboardActivity activity, final View view, Section section, final FeedItem feedItem, final UsageEvent$SocialActionNavFrom navFrom) {
        if (activity.bottomSheet.d()) { // already opened
            return;
        } else if (!isNotOffline() || feedItem.getSourceURL() == null) {
            activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, activity.getString(R.string.flip_error_generic));
            return;
        }

        // A usage event for navFrom is submitted once the guards above pass, before the controller
        // and animation are set up.
        UsageEventFactory.create(navFrom).submit();
        final MagazineFlipController flipController = new MagazineFlipController(activity, section, feedItem, navFrom, new DoneCallback() {
            @Override
            public void onComplete() {
                activity.bottomSheet.c();
            }
        });
        flipController.actionListener = new CommentaryActionListener() {
            @Override
            public void onAction() {
                activity.bottomSheet.a();
            }
        };

        // previousBackground is captured before replacement so the state listener can put it back.
        // A view that had no background keeps the opaque color after the sheet hides, because the
        // restore needs a non-null previous drawable.
        final Drawable previousBackground;
        if (view != null) {
            previousBackground = view.getBackground();
            // make the view opaque while it is animated
            view.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.background_light)));
        } else {
            previousBackground = null;
        }

        activity.bottomSheet.setOnSheetStateChangeListener(new com.flipboard.bottomsheet.d() {
            @Override
            public void a(BottomSheetLayout.State state) {
                if (state != BottomSheetLayout.State.EXPANDED) { // dismiss keyboard if not in top state
                    ViewUtil.hideKeyboard(activity);
                }

                if (state == BottomSheetLayout.State.HIDDEN && view != null && previousBackground != null) {
                    // reset background to what it was before
                    view.setBackgroundDrawable(previousBackground);
                }
            }
        });

        if (view != null) {

            // The card is the content view minus a margin on each side, and its height also loses
            // the sheet's peek translation. For example, a 1080x1920 content view with a 40 px
            // margin and a 600 px peek gives a 1000x1240 card.
            final float margin = activity.getResources().getDimension(R.dimen.container_margin);
            final float cardHeight = activity.getContentView().getHeight() - activity.bottomSheet.getPeekSheetTranslation() - 2 * margin;
            final float cardWidth = (activity.getContentView().getWidth() - 2 * margin);

            // determine scale required to make view fit the card size
            float scale;
            // Compares how far each dimension overflows the card, scales by the larger one, and
            // never enlarges. With the card above, a 1080x1920 view gives 1.08 against about 1.55,
            // so it scales by height to 1240/1920 ≈ 0.65.
            if (view.getWidth()/ cardWidth > view.getHeight() / cardHeight) { // horizontal view, scale by width
                if (view.getWidth() < cardWidth) {
                    scale = 1;
                } else {
                    scale = cardWidth / view.getWidth();
                }
            } else { // vertical view, scale by height
                if (view.getHeight() < cardHeight) {
                    scale = 1;
                } else {
                    scale = cardHeight / view.getHeight();
                }
            }

            // determine translation that moves the view's center to the card's center
            int[] viewLoc = ViewUtil.locationRelativeTo(view, activity.getContentView());
            float viewCenterAtX = viewLoc[0] + view.getWidth() / 2f;
            float viewCenterAtY = viewLoc[1] + view.getHeight() / 2f;
            // targetX and targetY move the view's center, measured relative to the content view,
            // onto the card's center at margin plus half the card size on each axis.
            final float targetX = cardWidth / 2f + margin - viewCenterAtX;
            final float targetY = cardHeight / 2f + margin - viewCenterAtY;

            // determine background color to use based on the dominant color in the item image
            final int backgroundColor;
            // The final sheet background blends translucent black with the first dominant image
            // color. Items with no image, or no dominant colors, use plain black.
            if (feedItem.hasImage()) {
                int[] colors = feedItem.getImage().getDominantColors();
                if (colors.length > 0) {
                    backgroundColor = ViewUtil.blendColors(activity.getResources().getColor(R.color.translucent_black_30), colors[0]);
                }
                else {
                    backgroundColor = activity.getResources().getColor(R.color.black);
                }
            } else {
                backgroundColor = activity.getResources().getColor(R.color.black);
            }

            final List<View> hiddenViews;
            // Siblings between the view and the content view are collected to be faded later, and
            // setViewVisible is called with false here and with true in the reset callback. When
            // the view is the content view itself, nothing is collected.
            if (activity.getContentView() != view) {
                hiddenViews = ViewUtil.collectSiblings(view, activity.getContentView());
                ViewUtil.setViewVisible(view, activity.getContentView(), false);
            } else {
                hiddenViews = new ArrayList<>();
            }

            final ArgbEvaluator evaluator = new ArgbEvaluator();
            // Hardware layers on the fading siblings are turned on only when the config setting
            // UseLayersToHideViewsInFlipUi is set. The reset callback sets every sibling back to
            // LAYER_TYPE_NONE either way.
            if (FlipboardManager.sharedInstance.getConfigSetting().UseLayersToHideViewsInFlipUi) {
                for (View v : hiddenViews) {
                    v.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
            }

            final float finalScale = scale;
            activity.bottomSheet.a(flipController.view, new com.flipboard.bottomsheet.f() {
                @Override
                public void a(float translation, float sheetHeight, BottomSheetLayout bsl, View sheetView) {
                    // delta is translation divided by sheet height, capped at 1, and it drives
                    // each effect linearly. At delta 0.5 with scale 0.65, the view sits halfway to
                    // its target, is scaled to 1 - 0.35 * 0.5 = 0.825, the siblings have alpha
                    // 0.5, and the layout color is halfway from 0 to backgroundColor through
                    // ArgbEvaluator.
                    float delta = Math.min(translation/ sheetHeight, 1);
                    view.setTranslationX(targetX * delta);
                    view.setTranslationY(targetY * delta);
                    view.setScaleX((1- (1- finalScale) * delta));
                    view.setScaleY((1- (1- finalScale) * delta));
                    for (View v : hiddenViews) {
                        v.setAlpha(1-delta);
                    }
                    bsl.setBackgroundColor((Integer) evaluator.evaluate(delta, 0, backgroundColor));
                }

                @Override
                public float a(float translation, float sheetHeight, float peekSheetTranslation, BottomSheetLayout bsl) {
                    // Returns 0 until translation passes the peek translation, then rises linearly
                    // to 0.7 at the full layout height. For example, translation 1000 with peek
                    // 600 and height 1800 gives 400/1200 * 0.7 ≈ 0.233.
                    return Math.max((translation - peekSheetTranslation), 0) / (bsl.getHeight() - peekSheetTranslation) * 0.7f;
                }
            }, new com.flipboard.bottomsheet.e() {
                @Override
                public void a(BottomSheetLayout bsl) {
                    // Mirrors the setup: the view's visibility, the siblings' alpha and layers,
                    // and the layout background are all reset.
                    if (activity.getContentView() != view) {
                        ViewUtil.setViewVisible(view, activity.getContentView(), true);
                    }
                    for (View v : hiddenViews) {
                        // the views are visible again, drop the hardware layer
                        v.setLayerType(View.LAYER_TYPE_NONE, null);
                        v.setAlpha(1);
                    }
                    bsl.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        } else {
            // Without a view there is no card animation; only the flip controller's view is handed
            // to the sheet.
            activity.bottomSheet.a(flipController.view);
        }
    }

    /**
     * Offers account creation. The positive button opens the create-account flow tagged with
     * loginOrigin, and the negative button leaves the current activity as it is.
     */
    public static void showCreateAccountDialog(final FlipboardActivity activity, final String loginOrigin) {
        BaseDialogFragment frag = new BaseDialogFragment();

        final boolean finishOnNegative = false;
        final boolean useFavorites = false;
        frag.setTitleRes(R.string.fl_account_create_button_title);
        frag.setMessageRes(R.string.edu_create_an_account_body);
        frag.setNegativeTextRes(R.string.cancel_button);
        frag.setPositiveTextRes(R.string.fl_account_create_button_title);
        frag.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                if (useFavorites) {
                    FlipboardNavigator.openFavorites(activity);
                } else {
                    FlipboardNavigator.openCreateAccountFrom(activity, loginOrigin);
                }
            }

            @Override
            public void onNegative(android.support.v4.app.DialogFragment dialog) {
                if (finishOnNegative) {
                    activity.finish();
                }
            }
        };
        frag.show(activity.getSupportFragmentManager(), "login");
    }

    public static void flipSectionItem(FlipboardActivity activity, FeedItem item, Section section) {
        activity.reportBugForItem(section, item);
    }

    /**
     * Confirms flagging the item as inappropriate. On confirm, the item is hidden for the user and
     * an ItemHiddenMessage is posted at once, before the report request answers. A failed report
     * is only logged, and the item stays hidden. A non-null listener is then called with a null
     * view.
     */
    public static void showFlagInappropriateDialog(final FlipboardActivity activity, final Section section, final FeedItem item, final View.OnClickListener listener) {
        BaseDialogFragment frag = new BaseDialogFragment();
        frag.setTitleRes(R.string.flag_inappropriate_confirm_title);
        frag.setMessageRes(R.string.flag_inappropriate_confirm_message);
        frag.setNegativeTextRes(R.string.cancel_button);
        frag.setPositiveTextRes(R.string.flag_inappropriate);
        frag.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                final User user = flipboardManager.currentUser;
                flipboardManager.currentUser.hideItem(item);
                flipboardManager.currentUser.userBus.post(new ItemHiddenMessage(item, R.string.hidden_item_text_marked_inappropriate));
                flipboardManager.getFlap().reportItem(user, section, item, null, "inappropriate", new ResultCallback2() {
                    @Override
                    public void notifySuccess(Object response) {
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        Log.mainLog.w("failed to flag %s ", item.id);
                    }
                });
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
        frag.show(activity.getSupportFragmentManager(), "flag");
    }

    /**
     * Opens the item's link, preferring the first entry of urls over sourceURL. Nothing happens
     * for a null item or a null sourceURL, even when urls has entries.
     */
    public static void openItemInBrowser(FlipboardActivity activity, FeedItem item) {
        if (item != null && item.sourceURL != null) {
            String link = item.urls != null && !item.urls.isEmpty() ? item.urls.get(0) : item.sourceURL;
            // When the user's account for the item's content service holds cookies, the link opens
            // in the in-app detail activity instead of an external browser.
            if (item.contentService != null) {
                Account account = flipboardManager.currentUser.getAccount(item.contentService);
                if (account != null && account.userService.cookies != null) {
                    FlipboardUtil.openDetailActivity(activity, link, item.sectionID);
                    return;
                }
            }

            Uri uri = Uri.parse(link);
            final Intent launchBrowserIntent = new Intent(Intent.ACTION_VIEW, uri);
            // EXTRA_APPLICATION_ID lets the browser reuse one window for links opened from this
            // app rather than opening a new one each time.
            launchBrowserIntent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
            activity.startActivity(launchBrowserIntent);
        }
    }

    /**
     * Saves the item when the user has an active read-later service. Otherwise it asks the user to
     * log in and launches ReadLaterActivity with request code 1. currentFeedItem is cleared first
     * and set to the item only when the login is accepted, so it never carries over an item from
     * an earlier call of this method.
     */
    public static void showReadLaterDialog(final FlipboardActivity activity, final FeedItem item) {
        activity.currentFeedItem = null;
        String serviceId = flipboardManager.currentUser.getActiveServiceId();
        if (serviceId != null) {
            SocialHelper.saveToReadLater(item, activity);
        } else {
            BaseDialogFragment frag = new BaseDialogFragment();
            frag.setTitleRes(R.string.login_alert_title);
            frag.setMessageRes(R.string.login_alert_read_later_msg_format);
            frag.setNegativeTextRes(R.string.cancel_button);
            frag.setPositiveTextRes(R.string.login_button);
            frag.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onPositive(android.support.v4.app.DialogFragment dialog) {
                    activity.currentFeedItem = item;
                    Intent intent = new Intent(activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
                    activity.startActivityForResult(intent, 1);
                }
            };
            frag.show(activity.getSupportFragmentManager(), "read_later");
        }
    }

    /**
     * Sends the item to the active read-later service through SocialSaveTask. Nothing happens
     * without an active service id or a source URL. Both callbacks hop to the UI thread because
     * they touch the activity's banner. Success also records a read_later usage event with the
     * item's id, section, URL, partner id and type, plus the service id.
     */
    public static void saveToReadLater(final FeedItem item, final FlipboardActivity activity) {
        final String serviceId = FlipboardManager.sharedInstance.currentUser.getActiveServiceId();
        if (serviceId != null && item.sourceURL != null) {
            final ConfigService service = flipboardManager.getConfigService(String.valueOf(serviceId));
            final String serviceName = service.getName();
            Flap flap = flipboardManager.getFlap();
            User user = FlipboardManager.sharedInstance.currentUser;
            ResultCallback2 callback = new ResultCallback2() {
                @Override
                public void notifySuccess(Object response) {
                    flipboardManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UsageEvent.create(UsageEvent$EventAction.read_later, UsageEvent$EventCategory.general)
                                    .set(UsageEvent$CommonEventData.item_id, item.id)
                                    .set(UsageEvent$CommonEventData.section_id, item.sectionID)
                                    .set(UsageEvent$CommonEventData.url, item.sourceURL)
                                    .set(UsageEvent$CommonEventData.item_partner_id, item.partnerID)
                                    .set(UsageEvent$CommonEventData.item_type, item.type)
                                    .set(UsageEvent$CommonEventData.type, service.id)
                                    .submit();
                            String message = Format.format(activity.getString(R.string.saved_to_read_later_service_format), serviceName);
                            activity.getMessageBanner().showWithIcon(0, message);
                        }
                    });
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    log.w("failed to save item to %s [%s]: %s", serviceId, item.sourceURL, errorMessage);
                    flipboardManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String message = Format.format(activity.getString(R.string.read_later_error_title_format), serviceName);
                            activity.getMessageBanner().showWithIcon(0, message);
                        }
                    });
                }
            };
            new SocialSaveTask(flap, user).configure(serviceId, item, callback);
        }
    }

    /**
     * Makes mainItem the cover of the magazine section. The add request is sent with callbacks
     * that ignore the result, and the local cover item is updated at once without waiting for it.
     * section.sectionCoverItem must already exist, since it is changed in place. The section is
     * then saved, and observers get NEW_TOC_ITEM followed by END_UPDATE, in that order.
     */
    public static void markAsSectionCover(final FlipboardActivity activity, final FeedItem mainItem, final Section section) {
        ShareUtil.addItemToMagazine(section, mainItem, new ResultCallback2() {
            @Override
            public void notifySuccess(Object response) {
            }

            @Override
            public void notifyFailure(String errorMessage) {
            }
        });
        FeedItem coverItem = section.sectionCoverItem;
        coverItem.mainItem = mainItem;
        coverItem.coverImage = mainItem.coverImage;
        if (!coverItem.isSectionCover()) {
            coverItem.type = "sectionCover";
        }
        if (coverItem.coverImage == null) { // derive cover image from normal image if we don't know the cover image
            coverItem.coverImage = coverItem.getImage();
        }

        // The cover is assigned back only when ArticlePreloader accepts it. In either case the
        // section is marked updated, saved and told to pick a new table-of-contents item.
        if (ArticlePreloader.isValidItem(coverItem)) {
            section.sectionCoverItem = coverItem;
        }
        section.markUpdated(true);
        section.saveChanges();
        section.pickTocItem(null);
        section.notifyObservers(Section$Message.NEW_TOC_ITEM, null);

        // END_UPDATE carries changes and refresh set to true, EOF taken from hasCachedItems, and
        // the section's nextPageKey under strategy.
        FLObject info = new FLObject();
        info.put("changes", true);
        info.put("refresh", true);
        info.put("EOF", section.hasCachedItems());
        info.put("strategy", section.nextPageKey);
        section.notifyObservers(Section$Message.END_UPDATE, info);
        // Only a FeedActivity selects the new cover's item, and the selection is posted to the UI
        // thread.
        if (activity instanceof FeedActivity) {
            flipboardManager.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ((FeedActivity) activity).onItemSelected(mainItem);
                }
            });
        }
    }

    /**
     * Removes the item from the magazine and reacts only once the server answers. Success posts an
     * ItemHiddenMessage; failure shows a delete-error banner. Both run on the UI thread.
     */
    public static void removeItemFromSection(final FlipboardActivity activity, final FeedItem item, final Section section) {
        ShareUtil.removeItemFromMagazine(section, item, new ResultCallback2() {
            @Override
            public void notifySuccess(Object response) {
                flipboardManager.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flipboardManager.currentUser.userBus.post(new ItemHiddenMessage(item, R.string.hidden_item_text_removed));
                    }
                });
            }

            @Override
            public void notifyFailure(String errorMessage) {
                flipboardManager.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        activity.getMessageBanner().showWithIcon(0, activity.getResources().getString(R.string.flip_error_delete_failed));
                    }
                });
            }
        });
    }

    /**
     * Builds a list dialog of actions for the author in link: show their section, hide them in
     * this section, hide them everywhere, and flag them. options and clickListeners are filled in
     * pairs so the tapped index selects the matching listener; any new option must add to both. A
     * cover-stories section with a flaggable author and a showable link yields four entries. A
     * plain section where neither applies yields only hide.
     */
    public static void showHideUserOptions(final FlipboardActivity activity, final Section section, final FeedSectionLink link, FeedItem feedItem,
                                           final FLPopoverWindow popover) {
        // The assert runs only when assertions are enabled, so a null username is not rejected in
        // normal runs.
        assert link.username != null;
        // Without a feed item, one is built from the link so the mute and flag actions have an
        // item to work on.
        final FeedItem item = feedItem != null ? feedItem : new FeedItem(link);
        final List<DialogInterface.OnClickListener> clickListeners = new ArrayList<>();
        List<CharSequence> options = new ArrayList<>();
        if (link.canShowSection(section.tocSection.remoteid)) {
            // can navigate to magazine
            options.add(activity.getResources().getString(R.string.show_section));
            clickListeners.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (popover != null) {
                        popover.dismiss();
                    }
                    Bundle b = new Bundle();
                    b.putString("source", "sectionLink");
                    b.putString("linkType", "magazine");
                    SocialHelper.openSection(new Section(link), activity, b);
                }
            });
        }


        // The section-scoped hide passes the section. The everywhere entry below passes null,
        // which confirmMuteUser treats as a global mute.
        if (section.isCoverStories()) {
            // provide option to hide locally
            options.add(Format.format(activity.getResources().getString(R.string.hide_user_in_section_format), section.getTitle()));
            clickListeners.add(createMuteUserListener(activity, section, item));
        }

        // provide option to hide everywhere
        options.add(Format.format(activity.getResources().getString(section.isCoverStories() ? R.string.hide_user_everywhere : R.string.hide_user)));
        clickListeners.add(createMuteUserListener(activity, null, item));

        // provide option to report
        boolean isFromFlipboardSection = item.service != null && item.service.equalsIgnoreCase("flipboard");
        boolean hasUserId = item.userid != null;
        boolean notYou = item.userid != null && !item.userid.equals(FlipboardManager.sharedInstance.currentUser.uid);
        // Flagging is offered only for items from the flipboard service, compared ignoring case,
        // that carry a user id different from the current user's uid.
        if ((isFromFlipboardSection & hasUserId) && notYou) {
            options.add(Format.format(activity.getResources().getString(R.string.flag_inappropriate)));
            clickListeners.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    BaseDialogFragment frag = new BaseDialogFragment();
                    frag.setTitleRes(R.string.are_you_sure);
                    frag.message = activity.getResources().getString(R.string.report_author_alert_message);
                    frag.setNegativeTextRes(R.string.cancel_button);
                    frag.setPositiveTextRes(R.string.flag_inappropriate);
                    frag.callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onPositive(android.support.v4.app.DialogFragment dialog) {
                            // Confirming hides the item and announces it, files a reportUser
                            // report whose failure is only logged, and mutes the author on the
                            // item's service everywhere.
                            final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
                            final User user = flipboardManager.currentUser;
                            flipboardManager.currentUser.hideItem(item);
                            flipboardManager.currentUser.userBus.post(new ItemHiddenMessage(item, R.string.hidden_item_text_marked_inappropriate));
                            flipboardManager.getFlap().reportItem(user, section, item, null, "reportUser", new ResultCallback2() {
                                @Override
                                public void notifySuccess(Object response) {
                                }

                                @Override
                                public void notifyFailure(String errorMessage) {
                                    Log.mainLog.w("failed to flag %s ", item.id);
                                }
                            });

                            UserState$MutedAuthor mutedAuthor = new UserState$MutedAuthor();
                            mutedAuthor.authorUsername = item.authorUsername;
                            mutedAuthor.authorDisplayName = item.authorDisplayName;
                            mutedAuthor.serviceName = item.service;
                            user.muteAuthors(Collections.singletonList(mutedAuthor), null);
                        }
                    };
                    frag.show(activity.getSupportFragmentManager(), "");

                }

            });
        }


        BaseDialogFragment frag = new BaseDialogFragment();
        // The dialog reports a position, and onItemClick uses it to index clickListeners, which
        // relies on both lists being in the same order.
        frag.items = options.toArray(new CharSequence[options.size()]);
        frag.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onItemClick(android.support.v4.app.DialogFragment dialog, int which) {
                clickListeners.get(which).onClick(dialog.getDialog(), which);
            }
        };
        frag.show(activity.getSupportFragmentManager(), "choose");
    }

    /**
     * Wraps confirmMuteUser in a click listener. A null section gives the everywhere wording and a
     * global mute.
     */
    private static DialogInterface.OnClickListener createMuteUserListener(final FlipboardActivity activity, final Section section, final FeedItem item) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmMuteUser(activity, section, item, null);
            }
        };
    }


    /**
     * Picks what to mute for the item: the source domain when the item has one, otherwise the
     * primary item's author when that author has a section link. The branches are exclusive, so at
     * most one option is added. When there is one, its confirmation dialog opens directly without
     * a chooser.
     */
    public static void showMuteOptions(final FlipboardActivity activity, final Section section, final FeedItem item, final View.OnClickListener listener) {
        List<String> muteOptions = new ArrayList<>(2);
        final List<Runnable> listeners = new ArrayList<>(2);
        if (!StringUtil.isEmpty(item.sourceDomain)) {
            muteOptions.add(activity.getString(R.string.show_less_mute_source));
            listeners.add(new Runnable() {
                @Override
                public void run() {
                    confirmMuteSource(activity, item, listener);
                }
            });
        } else if (item.getPrimaryItem().getAuthorSectionLink() != null) {
            muteOptions.add(activity.getString(R.string.show_less_mute_user));
            listeners.add(new Runnable() {
                @Override
                public void run() {
                    confirmMuteUser(activity, section, item.getPrimaryItem(), listener);
                }
            });
        }
        if (listeners.size() == 1) {
            listeners.get(0).run();
        } else {
            BaseDialogFragment frag = new BaseDialogFragment();
            frag.items = muteOptions.toArray(new String[muteOptions.size()]);
            frag.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onItemClick(android.support.v4.app.DialogFragment dialog, int which) {
                    super.onItemClick(dialog, which);
                    listeners.get(which).run();
                }
            };
            frag.showSafely(activity, "mute_options");
        }
    }

    /**
     * Confirms hiding an author. The mute is limited to the section only when section is non-null
     * and isCoverStories() is true; otherwise the wording and the mute cover every section. The
     * message names the author through CoverHelper and the item's service by name, so item.service
     * must resolve to a config service.
     */
    public static void confirmMuteUser(final FlipboardActivity activity, final Section section, final FeedItem item, final View.OnClickListener listener) {
        final boolean inSection = section != null && section.isCoverStories();
        BaseDialogFragment frag = new BaseDialogFragment();
        frag.setTitleRes(R.string.confirm_mute_user_title);

        String authorName = CoverHelper.getAuthorName(item);
        final ConfigService service = flipboardManager.getConfigService(item.service);
        if (inSection) {
            frag.message = Format.format(activity.getResources().getString(R.string.confirm_mute_user_in_section_msg_format),
                    authorName, service.getName(), section.getTitle());
        } else {
            frag.message = Format.format(activity.getResources().getString(R.string.confirm_mute_user_everywhere_msg_format),
                    authorName, service.getName());
        }
        frag.setNegativeTextRes(R.string.cancel_button);
        frag.setPositiveTextRes(R.string.hide_confirm_button);
        frag.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                User user = FlipboardManager.sharedInstance.currentUser;
                // inSection was fixed when the dialog was built, so the scope shown in the text is
                // the scope applied.
                if (inSection) {
                    user.muteAuthor(item, section);
                } else {
                    user.muteAuthor(item, null);
                }

                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
        frag.showSafely(activity, "mute");
    }

    /**
     * Shows the block confirmation for the section's author. The caller's callbacks handle both
     * buttons, so nothing is blocked here. The title uses getString with a format argument, while
     * the message goes through Format.format; both use the author display name.
     */
    public static void showBlockUserDialog(FlipboardActivity activity, Section section, ForwardingDialogCallbacks callbacks) {
        BaseDialogFragment frag = new BaseDialogFragment();
        frag.title = activity.getString(R.string.block_user_alert_title, section.tocSection.authorDisplayName);
        frag.message = Format.format(activity.getResources().getString(R.string.block_user_alert_message), section.tocSection.authorDisplayName);
        frag.setNegativeTextRes(R.string.block_user_cancel_button);
        frag.setPositiveTextRes(R.string.block_user_confirm_button);
        frag.callback = callbacks;
        frag.showSafely(activity, "block");
    }

    /**
     * Confirms muting the item's sourceDomain for the current user, then calls a non-null listener
     * with a null view.
     */
    public static void confirmMuteSource(final FlipboardActivity activity, final FeedItem item, final View.OnClickListener listener) {
        BaseDialogFragment frag = new BaseDialogFragment();
        frag.setTitleRes(R.string.show_less_mute_source);
        frag.message = Format.format(activity.getResources().getString(R.string.confirm_mute_user_optional_msg_format), item.sourceDomain);
        frag.setNegativeTextRes(R.string.cancel_button);
        frag.setPositiveTextRes(R.string.hide_confirm_button);
        frag.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                User user = FlipboardManager.sharedInstance.currentUser;
                user.muteSource(item.sourceDomain);
                if (listener != null) {
                    listener.onClick(null);
                }
            }
        };
        frag.showSafely(activity, "mute_source");
    }

    /**
     * Shows the social card for the item. Skipped once the touch has moved or without a resumed
     * activity, and for googlereader items.
     */
    public static void showSocialCardDialog(FlipboardActivity activity, Section section, FeedItem item, FeedItem lastItem,
                                            UsageEvent$SocialCardNavFrom navFrom) {
        if (flipboardManager.hasTouchMoved()
                || activity == null
                || !activity.resumed) {
            return;
        }
        ConfigService service;
        // Items with social context and googlereader items use the config of the primary item's
        // service; all other items use the flipboard config.
        if (item.hasSocialContext() || item.isGoogleReaderItem()) {
            service = FlipboardManager.sharedInstance.getConfigService(item.getPrimaryItem().service);
        } else {
            service = FlipboardManager.sharedInstance.getConfigService("flipboard");
        }
        if (service.id.equals("googlereader")) {
            return;
        }
        SocialCardFragment frag = new SocialCardFragment();
        // The same item is used as both first and second item, while lastItem becomes the action
        // item.
        frag.mSecondItem = item;
        frag.mFirstItem = item;
        frag.mActionItem = lastItem;
        frag.mSection = section;
        frag.showShareBackground = true;
        frag.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, R.style.SocialCardDialogTheme);
        frag.navFrom = navFrom;
        frag.show(activity.getSupportFragmentManager(), "social_card");
    }

    /**
     * Counts shares per service and per user under the key from SettingsFragment.getFeedShownKey;
     * shouldShowFollowPrompt reads the same key. For example, a stored 3 becomes 4, which makes
     * the next prompt check eligible.
     */
    public static void incrementShareCount(String serviceId) {
        String key = SettingsFragment.getFeedShownKey(serviceId, flipboardManager.currentUser.uid);
        int count = flipboardManager.prefs.getInt(key, 0);
        flipboardManager.prefs.edit().putInt(key, count + 1).apply();
    }

    /**
     * Decides whether to offer following the company account after a share, using the counter kept
     * by incrementShareCount and the user's follow-prompt blacklist.
     */
    public static boolean shouldShowFollowPrompt(ConfigService service) {
        final String serviceId = service.id;
        final boolean notBlacklisted = serviceId != null && !FlipboardManager.sharedInstance.currentUser.followPromptBlacklist(serviceId);
        // show the follow prompt only
        //
        //   * when the share count is 0, 4 or 9
        //   * and only if the service has a company account to follow
        //   * and only if the service isn't Flipboard and the user has an account for it
        //
        final String feedShownKey = SettingsFragment.getFeedShownKey(serviceId, FlipboardManager.sharedInstance.currentUser.uid);
        // Counts 0, 4 and 9 pass; 5 or 10 do not. Once the counter goes past 9, the count rule
        // never holds again.
        int shareCount = FlipboardManager.sharedInstance.prefs.getInt(feedShownKey, 0);
        final boolean didntShowThisTime = shareCount == 0 || shareCount == 4 || shareCount == 9;
        // The single & evaluates every operand, so getAccount runs even when an earlier test has
        // already failed. The result is true only when all four conditions hold.
        return notBlacklisted & didntShowThisTime & service.flipboardCompanyAccountUserId != null
                & !("flipboard".equals(serviceId) || FlipboardManager.sharedInstance.currentUser.getAccount(serviceId) == null);
    }

    /**
     * Asks the user to follow the company account on the given network.
     *
     * @param service the network the user is currently using for sharing
     */
    public static void showFollowFlipboardDialog(final FlipboardActivity activity, final ConfigService service) {
        // The instagram service gets its own fixed text; other services fill the network format
        // with displayName().
        final String serviceId = service.id;
        final String message = "instagram".equals(serviceId) ?
                activity.getString(R.string.follow_flipboard_on_instagram)
                : String.format(activity.getString(R.string.follow_flipboard_on_network_format), service.displayName());
        BaseDialogFragment f = new BaseDialogFragment();
        f.message = message;
        f.setNegativeTextRes(R.string.no_thanks_button);
        f.setNeutralTextRes(R.string.maybe_later);
        f.setPositiveTextRes(R.string.social_button_follow);
        // Positive, negative and cancel each add the service to the follow-prompt blacklist. The
        // neutral button has no override in this class, so it does not blacklist here.
        f.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                // user accepted the prompt--let's make the API call to follow!
                FlapService.getFlapNetwork()
                        .followFlipboard(service.flipboardCompanyAccountUserId, serviceId)
                        .doOnNext(FlipboardManager.followCallback)
                        .subscribe(new SimpleSubscriber<Object>());
                // The follow request is fire-and-forget, with followCallback applied to each
                // emitted value. The blacklist is updated at once, without waiting for the
                // request.
                updateUserState();
            }

            @Override
            public void onNegative(android.support.v4.app.DialogFragment dialog) {
                // user declined--update the blacklist
                updateUserState();
            }

            @Override
            public void onCancel(android.support.v4.app.DialogFragment dialog) {
                // user canceled--update the blacklist
                updateUserState();
            }

            private void updateUserState() {
                User u = FlipboardManager.sharedInstance.currentUser;
                // Without a userState nothing is stored, and the prompt can appear again at the
                // next eligible count.
                if (u.userState != null) {
                    u.addToFollowPromptBlacklist(serviceId);
                }
            }
        };
        f.show(activity.getSupportFragmentManager(), "followFlipboardDialog");
    }

    /**
     * Asks the user to log in to the service, then opens the compose screen with the account.
     */
    public static void shareToServiceOrLogin(final ConfigService service, final FlipboardActivity activity, final FeedItem item, final Section section, final UsageEvent$SocialActionNavFrom navFrom) {
        // prompt the user to log in to the service
        showServiceLoginPrompt(activity, service, new FirstLaunchListener() {
            // popShareDialog is true when an account for the service exists after a successful
            // login. Only then does the compose screen open with that account.
            @Override
            public void onConfigResult(boolean popShareDialog, ConfigService configService) {
                if (popShareDialog) {
                    Account account = flipboardManager.currentUser.getAccount(configService.id);
                    SocialHelper.composePostToAccount(account, activity, item, section, navFrom);
                }
            }
        });
    }

    /**
     * Opens ComposeActivity to post the item with the given account.
     */
    public static void composePostToAccount(Account account, FlipboardActivity activity, FeedItem item, Section section, UsageEvent$SocialActionNavFrom navFrom) {
        // Unlike composePost, the whole share bundle is copied into the intent, and the result
        // comes back under request code 2.
        Bundle bundle = SocialHelper.buildShareBundle(item, section, navFrom);
        Intent intent = new Intent(activity, ComposeActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }

        intent.putExtras(bundle);
        // include post service id
        intent.putExtra("flipboard.extra.post.service.id", account.getService());

        if (section != null) {
            intent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        // open the Compose activity
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Shares via the item's service, asking the user to log in first if needed.
     */
    public static void shareToConfiguredService(final FlipboardActivity activity, final Section section, FeedItem feedItem, final UsageEvent$SocialActionNavFrom navFrom) {
        // An offline user gets an error toast before anything else. The item is then reduced to
        // its primary item, whose service decides which account is needed.
        if (!NetworkManager.instance.isOnline()) {
            ImageToast.showErrorToast(activity, activity.getResources().getString(R.string.network_not_available));
            return;
        }
        if (activity == null || !activity.resumed) {
            return;
        }
        final FeedItem item = feedItem.getPrimaryItem();
        final ConfigService service = flipboardManager.getConfigService(item.service);
        if (flipboardManager.currentUser.getAccount(service.id) == null) {
            BaseDialogFragment fr = new BaseDialogFragment();
            fr.setTitleRes(R.string.login_alert_title);
            fr.message = Format.format(activity.getString(R.string.login_alert_share_item_msg_format), service.getName());
            fr.setNegativeTextRes(R.string.cancel_button);
            fr.setPositiveTextRes(R.string.ok_button);
            fr.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onPositive(android.support.v4.app.DialogFragment dialog) {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", service.id);
                    intent.putExtra("viewSectionAfterSuccess", false);
                    intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
                    // On RESULT_OK from login the share choices are shown; a canceled login ends
                    // the flow silently.
                    activity.startActivityForResultWithCallback(intent, 201, new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {
                            if (resultCode == Activity.RESULT_OK) {
                                showShareChoices(activity, section, item, navFrom);
                            }
                        }
                    });
                }
            };
            fr.show(activity.getSupportFragmentManager(), "login");
        } else {
            showShareChoices(activity, section, item, navFrom);
        }
    }

    /**
     * Offers up to two actions from the service config: the primary title runs a ShareTask
     * directly, and the secondary title opens the compose screen. options and clickListeners grow
     * together so the chosen index maps to its listener. With exactly one action, it runs
     * immediately with a null dialog and index 0; with none, nothing is shown.
     */
    public static void showShareChoices(final FlipboardActivity activity, final Section section, final FeedItem item, final UsageEvent$SocialActionNavFrom navFrom) {
        final ConfigService service = flipboardManager.getConfigService(item.service);
        List<CharSequence> options = new ArrayList<CharSequence>();
        final List<DialogInterface.OnClickListener> clickListeners = new ArrayList<>();
        final ResultCallback2 listener = new ResultCallback2() {

            @Override
            public void notifySuccess(Object response) {
                // Success has a visible effect only when the service has a past-tense share title.
                // item.setShared() runs inside that same UI-thread block.
                String pastTenseTitle = service.pastTenseShareAlertTitle();
                if (pastTenseTitle != null) {
                    final String pastTense = pastTenseTitle;
                    flipboardManager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageToast toaster = activity.getMessageBanner();
                            toaster.showWithIcon(R.drawable.progress_check, pastTense);
                            item.setShared();
                        }
                    });
                }
            }

            @Override
            public void notifyFailure(String errorMessage) {
                log.w("failed to share %s: %s", item.id, errorMessage);
                String toastMessage;
                // The failure text follows shareActionType: retweet, reblog and repost have their
                // own strings, and any other value or null gives the generic share error.
                if (service.shareActionType != null) {
                    if (service.shareActionType.equals("retweet")) {
                        toastMessage = activity.getString(R.string.retweet_error_title);
                    } else if (service.shareActionType.equals("reblog")) {
                        toastMessage = activity.getString(R.string.reblog_error_title);
                    } else if (service.shareActionType.equals("repost")) {
                        toastMessage = activity.getString(R.string.repost_error_title);
                    } else {
                        toastMessage = activity.getString(R.string.share_error_title);
                    }
                } else {
                    toastMessage = activity.getString(R.string.share_error_title);
                }
                ImageToast.showErrorToast(activity, toastMessage);
            }
        };
        String primaryShareTitle = service.primaryShareButtonTitle();
        if (primaryShareTitle != null) {
            options.add(primaryShareTitle);
            clickListeners.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Flap flap = flipboardManager.getFlap();
                    User user = FlipboardManager.sharedInstance.currentUser;
                    // ShareTask receives the listener above, whose callbacks report the result of
                    // the share.
                    new ShareTask(flap, user, section, item, navFrom).setListener(listener);
                }
            });
        }

        String secondaryShareTitle = service.secondaryShareButtonTitle();
        if (secondaryShareTitle != null) {
            options.add(secondaryShareTitle);
            clickListeners.add(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SocialHelper.composePost(item, activity, section, navFrom);
                }
            });
        }

        if (clickListeners.size() == 1) {
            clickListeners.get(0).onClick(null, 0);
        } else if (options.size() > 1) {
            BaseDialogFragment frag = new BaseDialogFragment();
            frag.items = options.toArray(new CharSequence[options.size()]);
            frag.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onItemClick(android.support.v4.app.DialogFragment dialog, int which) {
                    clickListeners.get(which).onClick(dialog.getDialog(), which);
                }
            };
            frag.show(activity.getSupportFragmentManager(), "choose");
        }
    }

    /**
     * Asks the user to log in to the given service and reports whether an account exists afterwards.
     */
    public static void showServiceLoginPrompt(final FlipboardActivity activity, final ConfigService service, final FirstLaunchListener listener) {
        // Uses request code 0. The listener is called only on RESULT_OK and receives whether the
        // user now has an account for the service. Cancel and negative end the flow without
        // calling it.
        BaseDialogFragment fr = new BaseDialogFragment();
        fr.setTitleRes(R.string.login_alert_title);
        fr.message = Format.format(activity.getString(R.string.login_alert_generic_action_msg), service.getName());
        fr.setNegativeTextRes(R.string.cancel_button);
        fr.setPositiveTextRes(R.string.ok_button);
        fr.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onNegative(android.support.v4.app.DialogFragment dialog) {
            }

            @Override
            public void onPositive(android.support.v4.app.DialogFragment dialog) {
                Intent intent = new Intent(activity, ServiceLoginActivity.class);
                intent.putExtra("service", service.id);
                intent.putExtra("viewSectionAfterSuccess", false);
                intent.putExtra("extra_content_discovery_from_source", "usageSocialLoginOriginSocialAction");
                activity.startActivityForResultWithCallback(intent, 0, new ActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK) {
                            Account account = flipboardManager.currentUser.getAccount(service.id);
                            listener.onConfigResult(account != null, service);
                        }
                    }
                });
            }

            @Override
            public void onCancel(android.support.v4.app.DialogFragment dialog) {
            }
        };
        fr.showSafely(activity, "login");
    }

}
