/*
 * Widget subclass that answers each of FlipboardWidget's three view builders with a fixed small
 * layout, ignoring the widget manager and id.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;

/**
 * The one-row widget: whatever size it is given, it uses the small layouts.
 */
public class FlipboardWidgetSmall extends FlipboardWidget {

    public FlipboardWidgetSmall() {
    }

    @Override
    final RemoteViews buildContentViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // A fresh RemoteViews is built on each call.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
    }

    @Override
    final RemoteViews buildSampleBaseViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The sample and loading layouts are small too, matching the one-row widget.
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);
    }

    @Override
    final RemoteViews buildLogoBaseViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        return new RemoteViews(context.getPackageName(), R.layout.appwidget_loading_small);
    }
}
