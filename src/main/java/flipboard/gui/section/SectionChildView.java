/*
 * Contract for a child of a section page: most of its methods match those of an Android View, so a
 * container can measure, lay out and show or hide the child through this type, and bindSection and
 * setInverted supply its content and look.
 */
package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public abstract interface SectionChildView
{
  /**
   * Gives the child the section and the feed item it should display.
   */
  public abstract void bindSection(Section section, FeedItem item);
  
  public abstract int getMeasuredHeight();
  
  public abstract int getMeasuredWidth();
  
  public abstract int getVisibility();
  
  public abstract void layout(int left, int top, int right, int bottom);
  
  public abstract void measure(int widthMeasureSpec, int heightMeasureSpec);
  
  public abstract void setId(int id);
  
  public abstract void setInverted(boolean inverted);
  
  public abstract void setVisibility(int visibility);
}
