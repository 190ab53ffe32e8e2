/*
 * Scrubber bar for paging through a section: a single row with the audio button at the far left,
 * then a centered group of left label, seek bar and right label, then the loading spinner, and the
 * compose button at the far right. The seek bar runs from 0 to 10000, and that range is mapped
 * onto numberOfPages pages in both directions: user drags report a new page to the listener,
 * releasing the bar asks the listener to refresh, and setPosition turns a page back into progress.
 * onFinishInflate must find every child before the first measure and layout, which read them
 * without null checks.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.ViewUtil;
import flipboard.util.Log;

public class SectionScrubber
  extends ViewGroup
  implements SeekBar.OnSeekBarChangeListener
{
  /**
   * Children looked up by id in onFinishInflate.
   */
  public FLLabelTextView leftLabel;
  private FLBusyView loadingSpinner;
  /**
   * Tallest child height from the last onMeasure, taken from the spinner, compose button, audio
   * button, right label and the seek bar's layout height; exposed through getMeasuredChildHeight.
   */
  private int measuredChildHeight;
  /**
   * Defaults to five until setNumberOfPages changes it.
   */
  int numberOfPages = 5;
  private SectionPageListener scrubberListener;
  public SeekBar seekBar;
  public View composeButton;
  public View audioButton;
  /**
   * Page last reported to the listener or set by setPosition; drag updates compare against it so
   * each page is reported once.
   */
  public int position;
  public FLLabelTextView rightLabel;
  
  public SectionScrubber(Context context)
  {
    super(context);
  }
  
  public SectionScrubber(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public SectionScrubber(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  /**
   * Only the left label's visibility is checked, and both labels are hidden together, so they act
   * as a pair.
   */
  public final void hideLabels()
  {
    if (leftLabel.getVisibility() != View.GONE)
    {
      leftLabel.setVisibility(View.GONE);
      rightLabel.setVisibility(View.GONE);
    }
  }
  
  @Override
  public boolean isOpaque()
  {
    return false;
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    leftLabel = ((FLLabelTextView)findViewById(R.id.section_scrubber_left_label));
    rightLabel = ((FLLabelTextView)findViewById(R.id.section_scrubber_right_label));
    seekBar = ((SeekBar)findViewById(R.id.section_scrubber));
    seekBar.setOnSeekBarChangeListener(this);
    // Progress then runs from 0 to 10000, giving fine steps however many pages there are.
    seekBar.setMax(10000);
    loadingSpinner = ((FLBusyView)findViewById(R.id.section_scrubber_spinner));
    composeButton = findViewById(R.id.section_scrubber_compose);
    audioButton = findViewById(R.id.section_scrubber_audio);
  }
  
  @Override
  public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
  {
    if (fromUser)
    {
      // Example with five pages: progress 6250 gives 4 / 10000 × 6250 = 2.5, which rounds to page
      // 3, and progress 5000 gives page 2.
      int page = (int)(double)Math.round(1.0D * (numberOfPages - 1) / 10000.0D * progress);
      // With no listener the page is neither reported nor stored in position.
      if ((scrubberListener != null) && (page != position))
      {
        position = page;
        scrubberListener.onSectionChanged(position);
      }
    }
  }
  
  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    int width = right - left;
    int height = bottom - top;
    int rowHeight = 0;
    // Every child is checked, including hidden ones, for the tallest measured height.
    for (int child = getChildCount() - 1; child >= 0; child--) {
      rowHeight = Math.max(getChildAt(child).getMeasuredHeight(), rowHeight);
    }
    // The compose button and spinner widths are reserved on both sides so the middle group stays
    // centered.
    int sideWidth = composeButton.getMeasuredWidth() + loadingSpinner.getMeasuredWidth();
    int[] bounds = centerVertically(audioButton, rowHeight, height);
    audioButton.layout(0, bounds[0], audioButton.getMeasuredWidth(), bounds[1]);
    // x centers the label–bar–label group between the reserved sides. Example: width 1000,
    // sideWidth 100, labels 50 each, seek bar 400 and item_space 10 give a group of 520 and x =
    // 100 + (800 - 520) / 2 = 240.
    int x = sideWidth + (width - sideWidth * 2 - (leftLabel.getMeasuredWidth() + seekBar.getMeasuredWidth() + rightLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space) * 2)) / 2;
    if (leftLabel.getVisibility() != View.GONE)
    {
      bounds = centerVertically(leftLabel, rowHeight, height);
      leftLabel.layout(x, bounds[0], leftLabel.getMeasuredWidth() + x, bounds[1]);
    }
    // x advances by the left label's measured width even when the label is hidden, so the seek bar
    // keeps the same place.
    x += leftLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);
    bounds = centerVertically(seekBar, rowHeight, height);
    seekBar.layout(x, bounds[0], seekBar.getMeasuredWidth() + x, bounds[1]);
    x += seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space);
    if (rightLabel.getVisibility() != View.GONE)
    {
      bounds = centerVertically(rightLabel, rowHeight, height);
      rightLabel.layout(x, bounds[0], rightLabel.getMeasuredWidth() + x, bounds[1]);
    }
    // The spinner follows the right label after a smaller gap instead of being pinned to an edge.
    x += rightLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    bounds = centerVertically(loadingSpinner, rowHeight, height);
    loadingSpinner.layout(x, bounds[0], loadingSpinner.getMeasuredWidth() + x, bounds[1]);
    if (composeButton.getVisibility() != View.GONE)
    {
      bounds = centerVertically(composeButton, rowHeight, height);
      // The compose button is pinned to the scrubber's right edge.
      composeButton.layout(width - composeButton.getMeasuredWidth(), bounds[0], width, bounds[1]);
    }
  }
  
  // Top and bottom of the view, centered in a row of the given height at the bottom of the scrubber
  private static int[] centerVertically(View view, int rowHeight, int height)
  {
    // Each view is centered within a row of rowHeight aligned to the bottom. Example: height 100,
    // rowHeight 40 and a view 20 tall give bottom 90 and top 70.
    int viewBottom = height - (rowHeight - view.getMeasuredHeight()) / 2;
    return new int[] { viewBottom - view.getMeasuredHeight(), viewBottom };
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    measuredChildHeight = 0;
    // Mode 0 is MeasureSpec.UNSPECIFIED, letting a child take its natural size.
    int unspecified = View.MeasureSpec.makeMeasureSpec(0, 0);
    // The right label is measured only when the left one is visible, matching how hideLabels
    // treats them as a pair.
    if (leftLabel.getVisibility() != View.GONE)
    {
      leftLabel.measure(unspecified, unspecified);
      rightLabel.measure(unspecified, unspecified);
    }
    if (composeButton.getVisibility() != View.GONE) {
      composeButton.measure(unspecified, unspecified);
    }
    // 1073741824 is MeasureSpec.EXACTLY; the spinner becomes a square as tall as the compose
    // button.
    int spinnerSpec = View.MeasureSpec.makeMeasureSpec(composeButton.getMeasuredHeight(), 1073741824);
    loadingSpinner.measure(spinnerSpec, spinnerSpec);
    int buttonsWidth = composeButton.getMeasuredWidth() + loadingSpinner.getMeasuredWidth();
    audioButton.measure(unspecified, unspecified);
    measuredChildHeight = Math.max(loadingSpinner.getMeasuredHeight(), composeButton.getMeasuredHeight());
    measuredChildHeight = Math.max(measuredChildHeight, audioButton.getMeasuredHeight());
    measuredChildHeight = Math.max(measuredChildHeight, rightLabel.getMeasuredHeight());
    int sideWidth = getResources().getDimensionPixelSize(R.dimen.item_space) * 2 + buttonsWidth;
    // availableWidth is what is left for the seek bar once both labels, both padded sides and the
    // small spinner gap are taken out.
    int availableWidth = width - leftLabel.getMeasuredWidth() - rightLabel.getMeasuredWidth() - sideWidth * 2 - getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    // The seek bar's height comes from its layout params, not from measuring.
    int seekBarHeight = seekBar.getLayoutParams().height;
    measuredChildHeight = Math.max(measuredChildHeight, seekBarHeight);
    // The bar is sized to one dot per page, capped at the available width. Example: a 20-pixel dot
    // and five pages give 100, which shrinks to 80 if only 80 pixels are available.
    int dotsWidth = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.scrub_graydot_single, null).getMinimumWidth() * numberOfPages;
    seekBar.measure(View.MeasureSpec.makeMeasureSpec(Math.min(dotsWidth, availableWidth), 1073741824), View.MeasureSpec.makeMeasureSpec(seekBarHeight, 1073741824));
    // The scrubber takes the full size it is offered; a parent can learn the height the children
    // need from getMeasuredChildHeight.
    setMeasuredDimension(width, View.MeasureSpec.getSize(heightMeasureSpec));
  }
  
  public int getMeasuredChildHeight()
  {
    return measuredChildHeight;
  }
  
  @Override
  public void onStartTrackingTouch(SeekBar bar) {}
  
  @Override
  public void onStopTrackingTouch(SeekBar bar)
  {
    // Lifting the finger, not each drag step, asks the listener to refresh.
    if (scrubberListener != null) {
      scrubberListener.onRefresh();
    }
  }
  
  public void setLoading(boolean loading)
  {
    FlipboardManager.sharedInstance.checkUiThread("SectionScrubber:setLoading");
    if (loading) {
      loadingSpinner.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the spinner's slot, so the row does not shift while
      // loading toggles.
      loadingSpinner.setVisibility(View.INVISIBLE);
    }
  }
  
  public void setNumberOfPages(int pages)
  {
    FlipboardManager.sharedInstance.checkUiThread("SectionScrubber:setNumberOfPages");
    if (pages != numberOfPages)
    {
      numberOfPages = pages;
      // The seek bar's width depends on the page count through the dot width, so it needs a new
      // layout.
      seekBar.requestLayout();
      // Progress is recomputed so the same page index sits at the right spot on the new scale.
      setPosition(position);
    }
  }
  
  public final void setPosition(int page)
  {
    FlipboardManager.sharedInstance.checkUiThread("SectionScrubber:setPosition");
    // Example with five pages: page 3 gives 3 / 4 × 10000 = 7500.
    float progress = 1.0F * page / (numberOfPages - 1) * seekBar.getMax();
    seekBar.setProgress(Math.round(progress));
    position = page;
  }
  
  public void setScrubberListener(SectionPageListener listener)
  {
    // May be null; both listener callbacks check for null first.
    scrubberListener = listener;
  }
  
  public final void updateAudioButton()
  {
    if (FLAudioManager.instance != null)
    {
      Log log = FLAudioManager.log;
      FLAudioManager audioManager = FLAudioManager.instance;
      Boolean.valueOf(FLAudioManager.instance.hasCurrentSong());
    }
    // 0 is View.VISIBLE and 4 is View.INVISIBLE, so without a current song the button hides but
    // keeps its space.
    if ((FLAudioManager.instance != null) && (FLAudioManager.instance.hasCurrentSong())) {
      ViewUtil.setVisibility(audioButton, 0);
    } else {
      ViewUtil.setVisibility(audioButton, 4);
    }
  }
}
