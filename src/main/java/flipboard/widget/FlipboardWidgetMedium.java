/*
 * Chooses layouts for this widget provider by the size reported for each instance. Content, sample
 * and loading views each map sizes to small, medium or large layouts, and the sample views adjust
 * a label and an image by release and locale.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.R;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FlipboardWidgetMedium extends FlipboardWidget {

public FlipboardWidgetMedium()
{
}

/**
 * Large gets the large layout and Small the small one; every other size, MedLarge included, gets
 * the medium one.
 */
@Override
final RemoteViews buildContentViews(Context context, AppWidgetManager appwidgetmanager, int i)
{
    FlipboardWidget$FLWidgetSize size = getWidgetSize(appwidgetmanager, i);
    RemoteViews remoteviews;
    if (size == FlipboardWidget$FLWidgetSize.Large)
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_large);
    } else
    if (size == FlipboardWidget$FLWidgetSize.Small)
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_small);
    } else
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_medium);
    }
    return remoteviews;
}

/**
 * Large and MedLarge share the large sample, whose social label string depends on the China
 * release flag; a US default locale also swaps the sports image to baseball. Small gets the
 * one-tile sample. Other sizes get the medium sample, whose label changes only in the China
 * release.
 */
@Override
final RemoteViews buildSampleBaseViews(Context context, AppWidgetManager appwidgetmanager, int i)
{
    RemoteViews remoteviews;
    FlipboardWidget$FLWidgetSize size = getWidgetSize(appwidgetmanager, i);
    if (size == FlipboardWidget$FLWidgetSize.Large || size == FlipboardWidget$FLWidgetSize.MedLarge)
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_large);
        if (FlipboardManager.isChinaRelease)
        {
            remoteviews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
        } else
        {
            remoteviews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_facebook));
        }
        if ("us".equalsIgnoreCase(Locale.getDefault().getCountry()))
        {
            remoteviews.setImageViewResource(R.id.appwidget_cat_image_sports, R.drawable.sports_baseball);
        }
    } else
    if (size == FlipboardWidget$FLWidgetSize.Small)
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_one_tile_small);
    } else
    {
        remoteviews = new RemoteViews(context.getPackageName(), R.layout.appwidget_sample_medium);
        if (FlipboardManager.isChinaRelease)
        {
            remoteviews.setTextViewText(R.id.appwidget_cat_text_social, context.getString(R.string.appwidget_v2_cat_weibo));
        }
    }
    return remoteviews;
}

/**
 * Small instances get the small loading layout; all other sizes share the regular one.
 */
@Override
public final RemoteViews buildLogoBaseViews(Context context, AppWidgetManager appwidgetmanager, int i)
{
    int j;
    if (getWidgetSize(appwidgetmanager, i) == FlipboardWidget$FLWidgetSize.Small)
    {
        j = R.layout.appwidget_loading_small;
    } else
    {
        j = R.layout.appwidget_loading;
    }
    return new RemoteViews(context.getPackageName(), j);
}
}
