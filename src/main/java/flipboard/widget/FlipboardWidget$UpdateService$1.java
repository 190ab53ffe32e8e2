/*
 * Background job that fills one app widget with a feed item, or with sample or logo views when
 * content can't be shown. It reads and writes shared state in the FlipboardWidgetManager
 * singleton: the items list of image loaders, the per-widget index in itemCounts, and
 * lastUpdateTime, lastBroadcastTime and waitingForNetwork, which steer later broadcasts. The
 * selection picks the current, previous or next item, whose images are awaited, cropped and
 * size-capped before the RemoteViews go out through AppWidgetManager. Whatever happens, run ends
 * with scheduleStop on the service, balancing the count taken in onStartCommand.
 */
package flipboard.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.abtest.testcase.BundledHomeFeedOnboarding;
import flipboard.activities.DetailActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.CachedBitmap;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$DetailItemNavFrom;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

final class FlipboardWidget$UpdateService$1 implements Runnable {
   /**
    * Captures the values parsed from the start intent in onStartCommand; run reads only these
    * fields and shared singletons.
    */
   FlipboardWidget$UpdateService$1(FlipboardWidget$UpdateService service, FlipboardWidget widget, int widgetId, boolean refresh, int selection) {
      this.service = service;
      this.widget = widget;
      this.widgetId = widgetId;
      this.refresh = refresh;
      this.selection = selection;
   }

   @Override
   public final void run() {
      // The service is the Context for resources, intents and the AppWidgetManager lookup
      // throughout run.
      Context context = this.service;
      try {
         FlipboardWidget widget = this.widget;
         AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
         FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
         int widgetId = this.widgetId;
         boolean shouldRefresh = this.refresh;
         int itemSelection = this.selection;

         // Only paging taps are logged: 2 is next and 1 is previous, as set by
         // FlipboardWidget.onReceive. MedLarge and Medium both report as "medium", so a next tap
         // on a Large widget submits type "large" with target_id "next".
         if ((itemSelection == 2) || (itemSelection == 1)) {
            FlipboardWidget$FLWidgetSize widgetSize = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
            String size;
            if (widgetSize == FlipboardWidget$FLWidgetSize.Small) {
               size = "small";
            } else if (widgetSize == FlipboardWidget$FLWidgetSize.Large) {
               size = "large";
            } else {
               size = "medium";
            }
            String name = itemSelection == 2 ? "next" : "previous";
            UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.widget)
                  .set(UsageEvent$CommonEventData.type, size)
                  .set(UsageEvent$CommonEventData.target_id, name)
                  .submit();
         }

         // Sample views replace content when isLoggedIn is false, or when isLoggedOut is true and
         // any of the first-launch or home-feed onboarding checks holds.
         User user = FlipboardManager.sharedInstance.currentUser;
         if (!user.isLoggedIn() ||
               (user.isLoggedOut()
                     && (FlipboardManager.sharedInstance.isFirstLaunch()
                     || !BundledHomeFeedOnboarding.takesNewUsersIntoHomeFeed()
                     || BundledHomeFeedOnboarding.isFirstLaunchInHomeFeed())
               )
               ) {
            // user needs to go through the onboarding before using widgets
            RemoteViews contentViews = widget.buildSampleViews(context, appWidgetManager, widgetId);
            appWidgetManager.updateAppWidget(widgetId, contentViews);

            // update content on next broadcast
            widgetManager.lastBroadcastTime = 0L;
         } else {
            // May be null; the share intent and the loadSectionItems branch check for that before
            // using it.
            Section section = widgetManager.getSection();

            if (widgetManager.hasItems()) {
               WidgetImageLoader loader = null;
               if (widgetManager.hasItems()) {
                  // itemCounts maps each widget id to its current index in the shared items list,
                  // so several widgets can page independently through the same loaders.
                  int itemCount = widgetManager.itemCounts.get(widgetId);
                  loader = widgetManager.items.get(itemCount);
               }

               // With selection 0 an existing loader is reused as is. A paging selection, or no
               // loader at the stored index, runs the switch; case 0 then leaves loader null,
               // which sends this update to the logo or sample fallback near the end of the
               // method.
               if (loader == null || itemSelection != 0) {
                  switch (itemSelection) {
                     case 2:
                        // next
                        loader = null;
                        if (!widgetManager.items.isEmpty()) {
                           // Moving forward wraps with a modulo: with 5 items and index 4, (4 + 1)
                           // % 5 gives 0, the first item. The new index is stored before the image
                           // wait, so the position is kept even if rendering later fails.
                           int newItemCount = (widgetManager.itemCounts.get(widgetId) + 1) %
                                 widgetManager.items.size();
                           widgetManager.itemCounts.put(widgetId, newItemCount);
                           WidgetImageLoader tmpLoader = widgetManager.items.get(newItemCount);
                           // The newly selected loader gets a 60 000 ms timeout here; a second
                           // wait with a timeout based on refresh follows below.
                           tmpLoader.waitForImages(60 * 1000);
                           loader = tmpLoader;
                        }
                        break;

                     case 1:
                        // previous
                        loader = null;
                        if (!widgetManager.items.isEmpty()) {
                           // Moving back wraps to the last index: with 5 items and index 0, -1
                           // becomes 4.
                           int newItemCount = (widgetManager.itemCounts.get(widgetId) - 1);
                           if (newItemCount < 0) {
                              newItemCount = (widgetManager.items.size() - 1);
                           }
                           widgetManager.itemCounts.put(widgetId, newItemCount);
                           WidgetImageLoader tmpLoader = widgetManager.items.get(newItemCount);
                           tmpLoader.waitForImages(60 * 1000);
                           loader = tmpLoader;
                        }
                        break;

                     // Reached only when no loader exists at the stored index, since selection 0
                     // with a loader skips the switch; loader stays null.
                     case 0:
                        // first load
                        break;

                     default:
                        break;
                  }
               }

               if (loader != null) {
                  RemoteViews contentViews;

                  try {
                     // buildContentViews comes from the concrete widget subclass; a
                     // RuntimeException there is logged and nulls loader, so the fallback at the
                     // end shows logo or sample views instead.
                     contentViews = widget.buildContentViews(context, appWidgetManager, widgetId);
                  } catch (RuntimeException ex) {
                     Log.mainLog.e("%-e", ex);
                     loader = null; // default screens
                     contentViews = null;
                  }

                  if (contentViews != null && loader != null) {
                     // A refreshing update also asks for user data older than 10 minutes (600 000
                     // ms) to be refreshed, and stamps lastUpdateTime, which onUpdate compares
                     // with the update interval and the no-items branch below compares with five
                     // minutes.
                     if (shouldRefresh) {
                        // refresh the user's data if it is stale
                        FlipboardManager.sharedInstance.currentUser.refreshIfStale(10 * 60 * 1000L); // 10 minutes
                        widgetManager.lastUpdateTime = System.currentTimeMillis();
                     }
                     // wait longer for images when refreshing
                     long timeout = shouldRefresh ? (30 * 3000L) : (10 * 3000L);
                     // The image wait is 30 * 3000 = 90 000 ms when refreshing and 10 * 3000 = 30
                     // 000 ms otherwise.
                     if (context != null) {
                        // feedItem is the story shown; authorItem is the referring item, the
                        // sharing post if any, which drives the referrer row. After the wait the
                        // image and avatar are looked up in the bitmap cache by URL, and either
                        // may be null.
                        FeedItem feedItem = loader.item;
                        FeedItem authorItem = loader.referringItem;
                        loader.waitForImages(timeout);
                        CachedBitmap imageBitmap = WidgetImageLoader.fetchCachedImage(loader.imageUrl);
                        CachedBitmap avatarBitmap = WidgetImageLoader.fetchCachedImage(loader.avatarUrl);

                        // no share button on the small widget
                        if (FlipboardWidget.getWidgetSize(appWidgetManager, widgetId) != FlipboardWidget$FLWidgetSize.Small) {
                           User currentUser = FlipboardManager.sharedInstance.currentUser;
                           // The flip-it button is hidden when the user has no magazines or
                           // magazines are disabled; otherwise it opens ShareActivity. Request
                           // code 0 with FLAG_UPDATE_CURRENT means each update rewrites the extras
                           // of one PendingIntent rather than adding another.
                           if (currentUser.getMagazines() == null || currentUser.getMagazines().isEmpty() ||
                                 FlipboardManager.isMagazineDisabled()) {
                              contentViews.setViewVisibility(R.id.flipit, View.GONE);
                           } else {
                              Intent shareIntent = new Intent(context, ShareActivity.class);
                              // The share text is the reference link SocialHelper puts in its
                              // share bundle, built against the user's cover stories section.
                              shareIntent.putExtra(Intent.EXTRA_TEXT, SocialHelper.buildShareBundle(feedItem, FlipboardManager.sharedInstance.currentUser.coverStoriesSection, UsageEvent$SocialActionNavFrom.widget).getString("flipboard.extra.reference.link"));
                              if (section != null) {
                                 shareIntent.putExtra("extra_section_id", section.tocSection.remoteid);
                              }
                              shareIntent.putExtra("flipboard.extra.navigating.from", UsageEvent$SocialActionNavFrom.widget.toString());
                              shareIntent.putExtra("flipboard.extra.magazine.share.item.section.id", feedItem.sectionID);
                              shareIntent.putExtra("flipboard.extra.magazine.share.item.partner.id", feedItem.partnerID);
                              contentViews.setViewVisibility(R.id.flipit, View.VISIBLE);
                              contentViews.setOnClickPendingIntent(R.id.flipit, PendingIntent.getActivity(context, 0, shareIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT));
                           }
                        }

                        // The finally below schedules bitmap release even if filling the views
                        // throws; such an exception still propagates, skipping updateAppWidget,
                        // and reaches the outer finally.
                        try {
                           String title = feedItem.title;
                           contentViews.setTextViewText(R.id.title, (title == null) ? "" : title);

                           // Size is read again here; it decides the author list, the logo
                           // drawable and the size tag sent in the launch and detail intents.
                           FlipboardWidget$FLWidgetSize size = FlipboardWidget.getWidgetSize(appWidgetManager, widgetId);
                           // set list in large widget
                           if (size == FlipboardWidget$FLWidgetSize.Large) {
                              // Only the Large layout gets the author list: at most four names
                              // plus an overflow line.
                              contentViews.setTextViewText(R.id.list, FlipboardWidget.buildAuthorList(section, context));
                           }

                           String widgetSize;
                           if (size == FlipboardWidget$FLWidgetSize.Small) {
                              widgetSize = "small";
                           } else if (size == FlipboardWidget$FLWidgetSize.Large) {
                              widgetSize = "large";
                           } else {
                              widgetSize = "medium";
                           }

                           // Cropping runs only with a focus point and when the shorter side
                           // exceeds 400 px; the crop is the largest square centred on the focus
                           // and clamped inside the bitmap. The focus is multiplied by the bitmap
                           // size, so it is a fraction of width or height.
                           if (imageBitmap != null) {
                              // if image is the wrong aspect ratio, crop to the given focal point in the remote image
                              PointF imageLocation = null;
                              Image image = feedItem.getImage();
                              if (image != null) {
                                 imageLocation = image.getFocus();
                              }
                              if (imageLocation != null) {
                                 Rect cropRect = null;
                                 if (imageBitmap.getWidth() > imageBitmap.getHeight() && imageBitmap.getHeight() > 400) {
                                    // crop to center on imageLocation.x X
                                    int cropLeft = (int) (imageLocation.x * imageBitmap.getWidth() - imageBitmap.getHeight() / 2);
                                    // Example for an 800x500 image: focus x 0.5 gives cropLeft 400
                                    // - 250 = 150, under the limit 800 - 500 = 300, so the crop is
                                    // (150, 0, 650, 500); focus x 0.9 gives 470, clamped to 300.
                                    // height / 2 is integer division.
                                    int right = imageBitmap.getWidth();
                                    // if we're less than a square from the next edge, crop at the next edge
                                    if (cropLeft > (right - imageBitmap.getHeight())) {
                                       cropLeft = (right - imageBitmap.getHeight());
                                    }
                                    if (cropLeft < 0) {
                                       cropLeft = 0;
                                    }
                                    cropRect = new Rect(cropLeft, 0, cropLeft + imageBitmap.getHeight(), imageBitmap.getHeight());
                                    // The cropped result replaces imageBitmap, so the size cap and
                                    // the later release apply to it.
                                    CachedBitmap scale = imageBitmap.scale(cropRect, 1.0F);
                                    imageBitmap = scale;
                                 } else if ((imageBitmap.getWidth() < imageBitmap.getHeight()) && (imageBitmap.getWidth() > 400)) {
                                    // crop to center on imageLocation.y Y
                                    int cropTop = (int) (imageLocation.y * imageBitmap.getHeight() - imageBitmap.getWidth() / 2);
                                    // Portrait mirror of the above: a 500x900 image with focus y
                                    // 0.2 gives 180 - 250 = -70, clamped to 0, so the crop is the
                                    // top 500x500 square.
                                    int bottom = imageBitmap.getHeight();
                                    // if we're less than a square from the next edge, crop at the next edge
                                    if (cropTop > (bottom - imageBitmap.getWidth())) {
                                       cropTop = (bottom - imageBitmap.getWidth());
                                    }
                                    if (cropTop < 0) {
                                       cropTop = 0;
                                    }
                                    cropRect = new Rect(0, cropTop, imageBitmap.getWidth(), imageBitmap.getWidth() + cropTop);
                                    CachedBitmap scale = imageBitmap.scale(cropRect, 1.0F);
                                    imageBitmap = scale;
                                 }
                              }

                              // Use FlipboardLogo for all widgets with pictures.
                              contentViews.setImageViewResource(R.id.logo, size == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_logo_small_selector : R.drawable.widget_logo_selector);
                              contentViews.setImageViewResource(R.id.widget_chevron_next, R.drawable.widget_chevron_selector);
                              contentViews.setImageViewResource(R.id.widget_chevron_previous, R.drawable.widget_chevron_previous_selector);

                              // limit the image to a byte budget bounded by the screen size
                              int bytesPerPixel = 4;
                              Bitmap.Config bitmapConfig;
                              // bytesPerPixel comes from the loaded bitmap's config and stays 4
                              // when load returns null.
                              Bitmap imageBm = imageBitmap.load();
                              if (imageBm != null) {
                                 bitmapConfig = imageBm.getConfig();
                                 bytesPerPixel = ViewUtil.getBytesPerPixel(bitmapConfig);
                              }
                              Bitmap copy;
                              int width = context.getResources().getDisplayMetrics().widthPixels;
                              int height = context.getResources().getDisplayMetrics().heightPixels;
                              // The budget is min(320, screen width) * min(480, screen height) * 4
                              // bytes; on a 1080x1920 screen that is 614 400. A 1000x800 image at
                              // 4 bytes per pixel needs 3 200 000, so scale = sqrt(3 200 000) /
                              // sqrt(614 400), about 2.28, and the copy is 438x350: dividing both
                              // sides keeps the aspect ratio and lands the area just under the
                              // budget.
                              int limit = Math.min(320, width) * Math.min(480, height) * 4;
                              if ((imageBitmap.getWidth() * imageBitmap.getHeight() * bytesPerPixel) > limit) {
                                 double scale = Math.sqrt(imageBitmap.getWidth() * imageBitmap.getHeight() * bytesPerPixel) / Math.sqrt(limit);
                                 int newWidth = (int) (imageBitmap.getWidth() / scale);
                                 int newHeight = (int) (imageBitmap.getHeight() / scale);
                                 copy = imageBitmap.scaleTo(newWidth, newHeight, true);
                              } else {
                                 // Images within budget are copied at full size; the views always
                                 // receive a copy, not imageBitmap itself.
                                 copy = imageBitmap.copy();
                              }

                              if (copy == null) {
                                 contentViews.setImageViewResource(R.id.image, R.drawable.appwidget_default);
                                 // no usable cached images, check again on next broadcast
                                 widgetManager.lastBroadcastTime = 0;
                              } else {
                                 contentViews.setImageViewBitmap(R.id.image, copy);

                                 Intent defaultIntent = LaunchActivity.getLaunchIntent(context);
                                 // The time-based action makes this Intent differ from earlier
                                 // ones, since PendingIntent matching ignores extras, so request
                                 // code 0 does not hand back an older PendingIntent with another
                                 // widget's extras.
                                 defaultIntent.setAction("launch" + System.currentTimeMillis());
                                 defaultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                                 defaultIntent.putExtra("launch_from", "widget");
                                 defaultIntent.putExtra(FlipboardWidget.extraWidgetType, widgetSize);
                                 defaultIntent.putExtra(FlipboardWidget.extraWidgetTapType, "logo");
                                 defaultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                 defaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                 // On tablets the launch intent also carries page 1.
                                 if (FlipboardApplication.instance.tablet) {
                                    defaultIntent.putExtra("page", 1);
                                 }

                                 // Flag 0 with request code 0; the unique action gives each update
                                 // its own PendingIntent for the logo tap.
                                 contentViews.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, 0, defaultIntent, 0));

                                 // The hint's visibility is set only when the config switch is on;
                                 // the preference defaults to true, so the hint shows until
                                 // show_widget_logo_hint is stored as false.
                                 if (FlipboardManager.sharedInstance.getConfigSetting().WidgetLogoHintEnabled) {
                                    boolean shouldShowHint = FlipboardManager.sharedInstance.prefs.getBoolean("show_widget_logo_hint", true);
                                    contentViews.setViewVisibility(R.id.logo_hint, shouldShowHint ? View.VISIBLE : View.GONE);
                                 }
                              }
                           } else {
                              // Without a cached image the logo and default picture are used, and
                              // lastBroadcastTime is zeroed as for a failed copy above.
                              contentViews.setImageViewResource(R.id.logo, size == FlipboardWidget$FLWidgetSize.Small ? R.drawable.widget_logo_small_selector : R.drawable.widget_logo_selector);
                              contentViews.setImageViewResource(R.id.image, R.drawable.appwidget_default);
                              // no usable cached image, check again on next broadcast
                              widgetManager.lastBroadcastTime = 0;
                           }
                           // try and load the avatar bitmap and set it up
                           if (avatarBitmap != null) {
                              Bitmap avatarBitmapScaledDown = null;
                              // scale avatars above 32x32 pixels down to at most 64 pixels per side
                              int limit = 32 * 32 * 4;
                              if ((avatarBitmap.getWidth() * avatarBitmap.getHeight()) > limit) {
                                 int maxSize = Math.max(avatarBitmap.getWidth(), avatarBitmap.getHeight());
                                 float scale = (float) maxSize / 64.0f;
                                 int newWidth = (int) ((float) avatarBitmap.getWidth() / scale);
                                 int newHeight = (int) ((float) avatarBitmap.getHeight() / scale);
                                 avatarBitmapScaledDown = avatarBitmap.scaleTo(newWidth, newHeight, true);
                              } else {
                                 avatarBitmapScaledDown = avatarBitmap.copy();
                              }
                              // A failed copy or scale falls back to the profile icon, the same as
                              // a missing avatar.
                              if (avatarBitmapScaledDown != null) {
                                 contentViews.setImageViewBitmap(R.id.avatar, avatarBitmapScaledDown);
                              } else {
                                 contentViews.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
                              }
                           } else {
                              contentViews.setImageViewResource(R.id.avatar, R.drawable.icon_profile_down);
                           }

                           if (feedItem.authorDisplayName != null) {
                              // row2
                              StringBuilder row = new StringBuilder();
                              row.append(feedItem.authorDisplayName);
                              if (feedItem.sourceURL != null) {
                                 row.append(", ");
                                 String domainName = UrlUtil.getDomain(feedItem.sourceURL);
                                 if (domainName.startsWith("www.")) {
                                    domainName = domainName.substring(4);
                                 }
                                 row.append((domainName));
                              }
                              contentViews.setTextViewText(R.id.author, row.toString());
                              // row3
                              if (authorItem != null) {
                                 // we have a sharer, set the source to include the sharer
                                 row = new StringBuilder();
                                 if (authorItem.authorDisplayName != null) {
                                    row.append(Format.format(context.getString(R.string.shared_by_format), authorItem.authorDisplayName));
                                 } else if (authorItem.authorUsername != null) {
                                    row.append(Format.format(context.getString(R.string.shared_by_format), authorItem.authorUsername));
                                 }
                                 if (row.length() > 0) {
                                    row.append(", ");
                                 }
                                 // dateCreated holds seconds; it is widened to long before
                                 // multiplying by 1000, so the millisecond value can't overflow
                                 // int.
                                 row.append(FlipboardWidget.formatTimestamp((long) authorItem.dateCreated * 1000L));
                                 contentViews.setTextViewText(R.id.referrer, row.toString());
                              } else {
                                 // no sharer, just set the date
                                 contentViews.setTextViewText(R.id.referrer, FlipboardWidget.formatTimestamp((long) feedItem.dateCreated * 1000L));
                              }
                           } else {
                              // Without an author name the sharer fills the referrer row with the
                              // plain name and time, and the sharer's text goes to the author row.
                              // When the title equals that text it moves to the author row and the
                              // title is cleared, so it is not shown twice.
                              if (authorItem != null) {
                                 StringBuilder row = new StringBuilder();
                                 if (authorItem.authorDisplayName != null) {
                                    row.append(authorItem.authorDisplayName);
                                 } else if (authorItem.authorUsername != null) {
                                    row.append(authorItem.authorUsername);
                                 }
                                 if (row.length() > 0) {
                                    row.append(", ");
                                 }
                                 row.append(FlipboardWidget.formatTimestamp((long) authorItem.dateCreated * 1000L));
                                 contentViews.setTextViewText(R.id.referrer, row.toString());

                                 if (feedItem.title != null && feedItem.title.equals(authorItem.text)) {
                                    contentViews.setTextViewText(R.id.title, "");
                                    contentViews.setTextViewText(R.id.author, feedItem.title);
                                 } else if (authorItem.text != null) {
                                    contentViews.setTextViewText(R.id.author, authorItem.text);
                                 } else {
                                    contentViews.setTextViewText(R.id.author, "");
                                 }
                              } else {
                                 // No author and no sharer: the author row is blanked.
                                 contentViews.setTextViewText(R.id.author, "");
                              }
                           }
                           // Tapping the body opens DetailActivity on this item and section.
                           // FLAG_CANCEL_CURRENT replaces any matching PendingIntent, so its
                           // extras are always the current ones.
                           Intent detailIntent = new Intent(context, DetailActivity.class);
                           detailIntent.setAction("launch" + System.currentTimeMillis());
                           detailIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});

                           detailIntent.putExtra("extra_opened_from_widget", true);

                           Bundle contentDiscoveryData = new Bundle(1);
                           contentDiscoveryData.putString("source", UsageEvent$DetailItemNavFrom.widget.toString());
                           detailIntent.putExtra("extra_content_discovery_from_source", contentDiscoveryData);

                           detailIntent.putExtra("sid", section.tocSection.remoteid);
                           detailIntent.putExtra("extra_current_item", feedItem.id);
                           detailIntent.putExtra(FlipboardWidget.extraWidgetType, widgetSize);
                           detailIntent.putExtra(FlipboardWidget.extraWidgetTapType, "main");
                           contentViews.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, detailIntent,
                                 PendingIntent.FLAG_CANCEL_CURRENT));

                           // The chevrons broadcast back to this widget's own provider class,
                           // which onReceive turns into an update with selection 1 or 2. Request
                           // code widgetId keeps each widget's PendingIntents apart, and
                           // FLAG_ONE_SHOT allows one use until the next update sets new ones.
                           Intent prevIntent = new Intent(context, widget.getClass());
                           prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                           prevIntent.setAction("action_previous_item");
                           contentViews.setOnClickPendingIntent(R.id.widget_chevron_previous,
                                 PendingIntent.getBroadcast(context, widgetId, prevIntent, PendingIntent.FLAG_ONE_SHOT));

                           Intent nextIntent = new Intent(context, widget.getClass());
                           nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId});
                           nextIntent.setAction("action_next_item");
                           // Only the next intent carries this boolean, which onReceive reads as
                           // refresh, so paging forward also runs the update-agreement check and a
                           // refreshing update.
                           nextIntent.putExtra("action_next_item", true);
                           contentViews.setOnClickPendingIntent(R.id.widget_chevron_next,
                                 PendingIntent.getBroadcast(context, widgetId, nextIntent, PendingIntent.FLAG_ONE_SHOT));
                        } finally {
                           // release the bitmaps after 10 seconds
                           FlipboardManager.sharedInstance.sharedTimer.schedule(new FlipboardWidget$1(widget, imageBitmap, avatarBitmap), 10000L);
                        }
                     }

                     // Reached whenever views were built, even when context is null and they hold
                     // only what buildContentViews set.
                     appWidgetManager.updateAppWidget(widgetId, contentViews);
                  }
               }

               // Any path that ends without a loader, either none at the stored index or a build
               // failure, shows the logo when online or the sample when offline, zeroes
               // lastBroadcastTime, and records in waitingForNetwork whether the device is
               // offline.
               if (loader == null) {
                  RemoteViews contentViews = null;
                  if (NetworkManager.instance.isOnline()) {
                     contentViews = widget.buildLogoViews(context, appWidgetManager, widgetId);
                  } else {
                     contentViews = widget.buildSampleViews(context, appWidgetManager, widgetId);
                  }
                  appWidgetManager.updateAppWidget(widgetId, contentViews);
                  // update content on next broadcast
                  widgetManager.lastBroadcastTime = 0L;
                  widgetManager.waitingForNetwork = !NetworkManager.instance.isOnline();
               }
            } else {
               // no items yet: show the logo when paging, otherwise the sample
               RemoteViews contentViews;
               // No items yet: the sample shows on a plain update and the logo when paging. Items
               // are reloaded only with a section and when the last update is at least 300 000 ms
               // (five minutes) old, so four minutes after an update nothing is reloaded.
               if (itemSelection != 2 && itemSelection != 1) {
                  contentViews = widget.buildSampleViews(context, appWidgetManager, widgetId);
               } else {
                  contentViews = widget.buildLogoViews(context, appWidgetManager, widgetId);
               }
               boolean updatedRecently = System.currentTimeMillis() - widgetManager.lastUpdateTime < 300000L;
               if (section != null && !updatedRecently) {
                  widgetManager.loadSectionItems();
               }
               appWidgetManager.updateAppWidget(widgetId, contentViews);
               widgetManager.lastBroadcastTime = 0L;
               widgetManager.waitingForNetwork = !NetworkManager.instance.isOnline();
            }
         }
      } finally {
         // Runs on every path, exceptions included, so each counted start is matched by one
         // decrement.
         this.service.scheduleStop();
      }
   }

   final FlipboardWidget$UpdateService service;
   final FlipboardWidget widget;
   /**
    * App widget id from the intent's "id" extra, -1 when missing.
    */
   final int widgetId;
   /**
    * Whether this update refreshes user data and uses the longer image wait.
    */
   final boolean refresh;
   /**
    * 0 keeps the current item, 1 moves to the previous, 2 to the next.
    */
   final int selection;
}
