/*
 * Click handler that Butter Knife's debouncing listener base calls for taps on the whole
 * SimplePostItemView; it forwards to the view's onClick, which opens the item's detail screen.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

// Referenced classes of package flipboard.gui.item:
// SimplePostItemView$$ViewBinder

final class SimplePostItemView$$ViewBinder$1 extends DebouncingOnClickListener
{

    final SimplePostItemView$$ViewBinder binder;
    final SimplePostItemView view;

    @Override
    public final void doClick(View view1)
    {
		view.onClick();
    }

    SimplePostItemView$$ViewBinder$1(SimplePostItemView$$ViewBinder viewbinder, SimplePostItemView simplepostitemview)
    {
        binder = viewbinder;
        view = simplepostitemview;
    }
}
