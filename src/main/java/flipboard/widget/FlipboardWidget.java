/*
 * Abstract app widget provider whose subclasses supply three RemoteViews layouts. onReceive turns
 * next and previous chevron broadcasts into ordinary update broadcasts after recording
 * itemSelection and refresh on the instance; super.onReceive then calls onUpdate, which starts
 * UpdateService once per widget id with those values as extras. The static helpers for size
 * buckets, author lists and timestamps, and the sample and logo builders, are called from the
 * update runnable on the service side.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FlipboardWidget extends AppWidgetProvider {
	static flipboard.util.Log log = flipboard.util.Log.getLog("widget");

	/**
	 * SimpleDateFormat is not thread-safe, so formatTimestamp locks each instance while
	 * formatting. The patterns give text such as "Tue 03:45 PM" and "03:45 PM" in the default
	 * locale.
	 */
	private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE hh:mm a");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");

	/**
	 * Intent extra keys for the widget size bucket and the tapped area, shared with the update
	 * runnable's intents.
	 */
	static String extraWidgetType = "extra_widget_type";
	static String extraWidgetTapType = "extra_widget_tap_type";

	/**
	 * Set in onReceive from the next-item extra and read by onUpdate, which may also turn it on
	 * from the update interval; it reaches UpdateService in the refresh extra.
	 */
	boolean refresh;

	/**
	 * 0 plain update, 1 previous, 2 next; set in onReceive before super.onReceive calls onUpdate.
	 */
	int itemSelection;

	public FlipboardWidget() {
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// The widget count is recounted when the first widget is placed and whenever widgets are
		// deleted.
		FlipboardWidgetManager.getInstance().refreshWidgetCount();
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
		// Without an explicit refresh, one is due when lastUpdateTime is older than the interval,
		// which defaults to 4 hours (14 400 000 ms) when the manager reports 0 or less; with that
		// default and a last update 5 hours ago, refresh becomes true. The result is stored in the
		// field.
		if (!refresh) {
			long updateInterval = widgetManager.getUpdateInterval();
			if (updateInterval <= 0) {
				updateInterval = 60 * 60 * 4 * 1000;
			}
			refresh = (widgetManager.lastUpdateTime < (System.currentTimeMillis() - updateInterval));
		} else {
			// An explicit refresh stamps lastBroadcastTime instead.
			widgetManager.lastBroadcastTime = System.currentTimeMillis();
		}
		for (int i = 0; i < appWidgetIds.length; i++) {
			int appWidgetId = appWidgetIds[i];
			// start intent service for widget content loading
			Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
			intent.putExtra("id", appWidgetId);
			intent.putExtra("widget", getClass().getName());
			intent.putExtra("refresh", refresh);
			intent.putExtra("item_selection", itemSelection);
			// Each id gets its own service start; UpdateService counts them and stops only after
			// all finish.
			context.startService(intent);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
		// start loading the widget again with new size information
		Intent intent = new Intent(context, FlipboardWidget$UpdateService.class);
		intent.putExtra("id", appWidgetId);
		intent.putExtra("widget", getClass().getName());
		// A size change redraws the current item; no refresh extra is set, so the service reads
		// false.
		intent.putExtra("item_selection", 0);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Normalizing these actions to ACTION_APPWIDGET_UPDATE lets AppWidgetProvider.onReceive
		// call onUpdate with the ids in EXTRA_APPWIDGET_IDS; the chevron intents carry only their
		// own widget id, so only that widget updates.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "action_next_item".equals(action) || "action_previous_item".equals(action)) {
			// normalize action to update
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

			// The next button sets this boolean extra, so paging forward also refreshes.
			refresh = intent.getBooleanExtra("action_next_item", false);
			if (refresh) {
				FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();

				// check that the user has agreed to widget updates
				Boolean userCompletedAgreement = false;
				// Updates start only once the widget_updates preference has been stored and no
				// data-use dialog is pending; otherwise settings open at that preference. The
				// update broadcast still proceeds either way.
				if (!widgetManager.prefs.contains("widget_updates") || FlipboardManager.sharedInstance.shouldShowDataUseDialog) {
					// launch settings to configure widget updates
					FlipboardNavigator.openSettings(widgetManager.context, 0, "pref_widget_updates");
				} else {
					userCompletedAgreement = true;
				}

				if (userCompletedAgreement) {
					widgetManager.startUpdates();
				}
			}
			// action still holds the value read before normalization, so the switch sees the
			// chevron action.
			switch (action) {
				case "action_next_item":
					itemSelection = 2;
					break;
				case "action_previous_item":
					itemSelection = 1;
					break;
				default:
					itemSelection = 0;
					break;
			}
		} else if (intent.getAction().contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
			// resize broadcasts need no extra handling
		}
		// Must come after the fields are set, since it dispatches to onUpdate, which reads them.
		super.onReceive(context, intent);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		FlipboardWidgetManager.getInstance().refreshWidgetCount();
	}

	/**
	 * Returns up to four upper-cased author names, one per line, from the section's primary items
	 * after loading them; a fifth name adds a line with the cover_stories_provenance_and_more
	 * string. Seven authors give four names plus that line, three give three lines, none gives an
	 * empty string. Repeated names are kept.
	 */
	static String buildAuthorList(Section section, Context context) {
		List<String> authorNames = new ArrayList<>();
		section.loadItems();
		for (FeedItem item : section.items) {
			// collect up to five names so we know whether more than four exist
			FeedItem feedItem = item.getPrimaryItem();
			if (feedItem != null && feedItem.authorDisplayName != null) {
				authorNames.add(feedItem.authorDisplayName.toUpperCase());
			}
			if (authorNames.size() == 5) {
				break;
			}
		}
		StringBuilder list = new StringBuilder();
		for (int i = 0; i < Math.min(4, authorNames.size()); i++) {
			if (i > 0) {
				list.append('\n');
			}
			list.append(authorNames.get(i));
		}
		if (authorNames.size() > 4) {
			list.append('\n');
			list.append(context.getResources().getString(R.string.cover_stories_provenance_and_more));
		}
		return list.toString();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static FlipboardWidget$FLWidgetSize getWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId) {
		FlipboardWidget$FLWidgetSize widgetSize = FlipboardWidget$FLWidgetSize.Medium;

		// getAppWidgetOptions only exists on API 16 and up
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
			if (options != null) {
				int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
				int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

				String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
				String model = android.os.Build.MODEL.toLowerCase();
				if (manufacturer != null && manufacturer.equals("sony") && model != null &&
						(model.startsWith("c660") || model.startsWith("c650"))) {
					// these Sony models always use the medium-large layout
					widgetSize = FlipboardWidget$FLWidgetSize.MedLarge;
				} else {
					if (minWidth > 380 && minHeight > 420) {
						widgetSize = FlipboardWidget$FLWidgetSize.Large;
					} else if (minWidth > 300 && minHeight > 200) {
						widgetSize = FlipboardWidget$FLWidgetSize.MedLarge;
					} else if (minHeight < 130) {
						widgetSize = FlipboardWidget$FLWidgetSize.Small;
					}
				}
			}
		}
		return widgetSize;
	}

	/**
	 * Picks the format by comparing the day-of-month of now and of the timestamp: differing days
	 * get weekday and time, a matching day only the time.
	 */
	static String formatTimestamp(long millis) {
		Date now = new Date();
		Date created = new Date(millis);
		if (now.getDate() != created.getDate()) {
			synchronized (fullDateFormat) {
				return fullDateFormat.format(created);
			}
		} else {
			synchronized (timeFormat) {
				return timeFormat.format(created);
			}
		}
	}

	/**
	 * Sample layout from the subclass, made tappable to open LaunchActivity tagged with the size
	 * and tap type "sample"; the tagline and tap arrow are shown. MedLarge and Medium both map to
	 * "medium".
	 */
	final RemoteViews buildSampleViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = buildSampleBaseViews(context, appWidgetManager, appWidgetId);
		Intent intent = new Intent(context, LaunchActivity.class);
		// unique action so each pending intent is distinct
		intent.setAction("launch" + System.currentTimeMillis());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
		intent.putExtra("launch_from", "widget");
		FlipboardWidget$FLWidgetSize widgetSize = FlipboardWidget.getWidgetSize(appWidgetManager, appWidgetId);
		String size;
		if (widgetSize == FlipboardWidget$FLWidgetSize.Small) {
			size = "small";
		} else if (widgetSize == FlipboardWidget$FLWidgetSize.Large) {
			size = "large";
		} else {
			size = "medium";
		}
		intent.putExtra(extraWidgetType, size);
		intent.putExtra(extraWidgetTapType, "sample");
		PendingIntent pendingIntent =
				PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.widget, pendingIntent);
		views.setViewVisibility(R.id.tagline, View.VISIBLE);
		views.setViewVisibility(R.id.tap_arrow, View.VISIBLE);
		return views;
	}

	/**
	 * Logo layout where only the logo is tappable; request code appWidgetId with FLAG_ONE_SHOT
	 * gives each widget its own PendingIntent, usable once until the views are rebuilt.
	 */
	final RemoteViews buildLogoViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = buildLogoBaseViews(context, appWidgetManager, appWidgetId);
		FlipboardWidget$FLWidgetSize widgetSize = FlipboardWidget.getWidgetSize(appWidgetManager, appWidgetId);
		String size;
		if (widgetSize == FlipboardWidget$FLWidgetSize.Small) {
			size = "small";
		} else if (widgetSize == FlipboardWidget$FLWidgetSize.Large) {
			size = "large";
		} else {
			size = "medium";
		}
		Intent intent = LaunchActivity.getLaunchIntent(context);
		// unique action so each pending intent is distinct
		intent.setAction("launch" + System.currentTimeMillis());
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{appWidgetId});
		intent.putExtra("launch_from", "widget");
		intent.putExtra(extraWidgetType, size);
		intent.putExtra(extraWidgetTapType, "logo");
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (FlipboardApplication.instance.tablet) {
			intent.putExtra("page", 1);
		}
		PendingIntent pendingIntent =
				PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_ONE_SHOT);
		views.setOnClickPendingIntent(R.id.logo, pendingIntent);
		return views;
	}

	/**
	 * A RuntimeException thrown from this method makes the update runnable fall back to logo or
	 * sample views.
	 */
	abstract RemoteViews buildContentViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	abstract RemoteViews buildSampleBaseViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

	abstract RemoteViews buildLogoBaseViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);
}
