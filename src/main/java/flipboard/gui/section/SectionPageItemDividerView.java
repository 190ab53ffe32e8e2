/*
 * Draws thin divider lines between the areas of a section page. init must supply the page
 * template, its feed items and one view per area before the view is drawn. onDraw pairs each
 * divider view with the template area at the same index for the current orientation, then draws a
 * vertical line on the right of any area that stops short of the page's right edge and a
 * horizontal line under any area that stops short of the bottom. Area positions and sizes are
 * fractions of the page, where 1.0 is the far edge.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;

import java.util.List;

public class SectionPageItemDividerView
  extends View
{
  /**
   * Built by every constructor through initPaint.
   */
  private Paint dividerPaint;
  List<View> dividerViews;
  List<FeedItem> feedItems;
  boolean ignoreMedia;
  SectionPageTemplate template;
  
  public SectionPageItemDividerView(Context context)
  {
    super(context);
    initPaint();
  }
  
  public SectionPageItemDividerView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initPaint();
  }
  
  public SectionPageItemDividerView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initPaint();
  }
  
  /**
   * Sets what the dividers are drawn for: the page's template, its items and their views, one per
   * area. With ignoreMedia, phone pages get no dividers.
   */
  public final void init(SectionPageTemplate template, List<FeedItem> feedItems, List<View> dividerViews, boolean ignoreMedia)
  {
    this.template = template;
    this.feedItems = feedItems;
    this.dividerViews = dividerViews;
    this.ignoreMedia = ignoreMedia;
  }
  
  private void initPaint()
  {
    dividerPaint = new Paint();
    dividerPaint.setColor(getResources().getColor(R.color.lightgray));
    dividerPaint.setStyle(Paint.Style.STROKE);
    // A stroke width of zero draws a hairline one pixel wide at any scale.
    dividerPaint.setStrokeWidth(0.0F);
  }
  
  private static float roundTo3Places(float value)
  {
    // factor is 1000, so a value such as 0.6666667 becomes round(666.6667) / 1000 = 0.667.
    // Rounding lets a sum like 0.33333334 + 0.6666666 settle on 1.0, so an area that ends at the
    // edge does not test as just below 1.0 and get a stray divider.
    int factor = (int)Math.pow(10.0D, 3.0D);
    return (float)Math.round(factor * value) / factor;
  }
  
  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
    boolean portrait;
    // Orientation 1 is Configuration.ORIENTATION_PORTRAIT; anything else uses the landscape areas.
    if (getResources().getConfiguration().orientation == 1) {
      portrait = true;
    } else {
      portrait = false;
    }
    int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
    for (int i = 0; i < dividerViews.size(); i++)
    {
      // The template must have at least as many areas for this orientation as there are divider
      // views, since they are matched by index.
      SectionPageTemplate$Area area = (SectionPageTemplate$Area)template.getAreas(portrait).get(i);
      View view = dividerViews.get(i);
      // The test only runs when there are two or more items, and it looks at the first item alone;
      // when it passes on a phone, every iteration is skipped, so the page gets no dividers.
      if ((feedItems != null) && (feedItems.size() > 1))
      {
        FeedItem item = feedItems.get(0);
        if ((FlipboardApplication.instance.isPhone()) && ((ignoreMedia) || (item.isImage()) || (item.isVideo()))) {
          continue;
        }
      }
      float y = area.getY(portrait);
      float x = area.getX(portrait);
      float rightEdge = roundTo3Places(area.getWidth(portrait) + x);
      int left = view.getLeft();
      int right = view.getRight();
      int top = view.getTop();
      float bottomEdge = roundTo3Places(area.getHeight(portrait) + y);
      int bottom = view.getBottom();
      // Areas that do not reach the page edge get a divider on that side
      if (rightEdge < 1.0F) {
        // The vertical line runs down the view's right side over its full height.
        canvas.drawLine(right, top, right, bottom, dividerPaint);
      }
      if (bottomEdge < 1.0F) {
        // The bottom line is inset by itemSpace on any side where the area touches the page edge.
        // Example: x = 0 and width 1.0 give a line from left + itemSpace to right - itemSpace, and
        // no vertical line is drawn.
        canvas.drawLine((x > 0.0F ? 0 : itemSpace) + left, bottom, right - (rightEdge < 1.0F ? 0 : itemSpace), bottom, dividerPaint);
      }
    }
  }
}
