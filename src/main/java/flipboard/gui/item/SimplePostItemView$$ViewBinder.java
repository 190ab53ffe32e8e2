/*
 * Connects a SimplePostItemView to its inflated layout: bind looks up the four child views by id,
 * attaches the two click handlers and reads the inline image width, and unbind drops the view
 * references. It runs when SimplePostItemView.initView calls ButterKnife.bind after inflating its
 * layout.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.section.AttributionSmall;

// Referenced classes of package flipboard.gui.item:
// SimplePostItemView

public class SimplePostItemView$$ViewBinder<T extends SimplePostItemView>
    implements ViewBinder<T>
{

    @Override
    public void bind(Finder finder, T simplepostitemview, Object obj)
    {
        // findRequiredView fails when the id is absent, and castView fails when the view has
        // another type, so a layout without these ids stops binding here.
        simplepostitemview.imageView = (FLImageView)finder.castView((View)finder.findRequiredView(obj, R.id.simple_post_item_image, "field 'imageView'"), R.id.simple_post_item_image, "field 'imageView'");
        simplepostitemview.titleTextView = (FLStaticTextView)finder.castView((View)finder.findRequiredView(obj, R.id.simple_post_item_title, "field 'titleTextView'"), R.id.simple_post_item_title, "field 'titleTextView'");
        simplepostitemview.attributionView = (AttributionSmall)finder.castView((View)finder.findRequiredView(obj, R.id.simple_post_item_attribution, "field 'attributionView'"), R.id.simple_post_item_attribution, "field 'attributionView'");
        simplepostitemview.touchFeedbackView = (View)finder.findRequiredView(obj, R.id.simple_post_item_touch_feedback, "field 'touchFeedbackView'");

        // The first listener goes on the item view itself, so a tap anywhere on it opens detail;
        // the second goes only on the flip button found by its id.
        simplepostitemview.setOnClickListener(new SimplePostItemView$$ViewBinder$1(this, simplepostitemview));

        ((View)finder.findRequiredView(obj, R.id.item_action_bar_flip_button, "method 'onFlipClicked'")).
                setOnClickListener(new SimplePostItemView$$ViewBinder$2(this, simplepostitemview));

        simplepostitemview.inlineImageWidth = finder.getContext(obj).getResources().getDimensionPixelSize(R.dimen.section_simple_post_inline_image_width);
    }

    @Override
    public void unbind(T simplepostitemview)
    {
        simplepostitemview.imageView = null;
        simplepostitemview.titleTextView = null;
        simplepostitemview.attributionView = null;
        simplepostitemview.touchFeedbackView = null;
    }
}
