/*
 * Header view for a section page. ButterKnife binds its composite toolbar when inflation finishes,
 * and the toolbar then gets a custom title layout and a per-toolbar setup step. The setters reveal
 * parts of the inflated layout: setHeaderItemView shows the franchise label with an optional link,
 * and setTopicItemView shows the topic header for a section.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.CompositeFLToolbar;
import flipboard.gui.actionbar.CompositeFLToolbar$6;
import flipboard.gui.section.header.TopicHeaderView;
import flipboard.service.Section;

import java.util.List;

public class SectionHeaderView
  extends LinearLayout
{
  /**
   * Set by ButterKnife in onFinishInflate; null before then.
   */
  @Bind(R.id.composite_toolbar)
  CompositeFLToolbar compositeToolbar;
  
  public SectionHeaderView(Context context)
  {
    super(context);
  }
  
  public SectionHeaderView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public SectionHeaderView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Binding has to come first, otherwise compositeToolbar is still null in the next two calls.
    ButterKnife.bind(this);
    compositeToolbar.setCustomTitleView(R.layout.section_title_view);
    // The same CompositeFLToolbar$6 action is applied to each toolbar that the composite holds.
    compositeToolbar.forEachToolbar(new CompositeFLToolbar$6(compositeToolbar));
  }
  
  public CompositeFLToolbar getCompositeToolbar()
  {
    return compositeToolbar;
  }
  
  public View getView()
  {
    // The header is its own view, so callers get this layout itself.
    return this;
  }
  
  /**
   * Shows the franchise label above the page: its title, a promotion line when there is one, and
   * a link to the franchise's own section when sectionId is known. Link clicks are reported with
   * clickValue and clickTrackingUrls.
   */
  public void setHeaderItemView(String headerTitle, String title, String sectionId, String promoteText, String clickValue, List<String> clickTrackingUrls)
  {
    ((TextView) findViewById(R.id.actionbar_franchise_title)).setText(headerTitle);
    // The promotion line shows only when promoteText is non-null; an empty string still leaves it
    // visible.
    TextView promoteView = (TextView) findViewById(R.id.actionbar_franchise_promote_text);
    promoteView.setText(promoteText);
    promoteView.setVisibility(promoteText != null ? VISIBLE : GONE);
    findViewById(R.id.actionbar_franchise_label_container).setVisibility(VISIBLE);
    View moreContainer = findViewById(R.id.actionbar_franchise_more_container);
    // Without a section id there is nowhere to link to, so the "more" container is hidden.
    if (sectionId != null)
    {
      moreContainer.setVisibility(VISIBLE);
      // title is carried so the click can create a section with a name when the user has none with
      // this id.
      moreContainer.setOnClickListener(new SectionHeaderView$1(this, sectionId, title, clickValue, clickTrackingUrls));
    }
    else
    {
      moreContainer.setVisibility(GONE);
    }
  }
  
  /**
   * Shows the topic header with the section's title and follower count.
   */
  public void setTopicItemView(Section section)
  {
    // The topic header is made visible before it receives the section.
    TopicHeaderView topicHeader = (TopicHeaderView) findViewById(R.id.topic_header);
    topicHeader.setVisibility(VISIBLE);
    topicHeader.setItem(section);
  }
}
