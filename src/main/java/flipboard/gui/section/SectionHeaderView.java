package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.CompositeFLToolbar;
import flipboard.gui.actionbar.CompositeFLToolbar$6;

/**
 * Section header whose content is a composite toolbar bound from the inflated layout.
 */
public class SectionHeaderView
  extends LinearLayout
{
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
    // Binding must come before the toolbar is used, or compositeToolbar is still null.
    ButterKnife.bind(this);
    compositeToolbar.setCustomTitleView(R.layout.section_title_view);
    // Applies the same setup to every toolbar inside the composite toolbar.
    compositeToolbar.forEachToolbar(new CompositeFLToolbar$6(compositeToolbar));
  }
  
  public CompositeFLToolbar getCompositeToolbar()
  {
    return compositeToolbar;
  }
  
  public View getView()
  {
    return this;
  }
}
