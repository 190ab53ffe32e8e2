/*
 * Pager adapter that turns entries of the items list into page views, reusing views through a pool
 * keyed by item type. instantiateItem takes a pooled view for the position's type, lets
 * pageFactory fill it, passes the carousel page size to ScrollListener pages and adds the page to
 * the pager. destroyItem removes the page and returns it to the pool under the same type key.
 * pageFactory is used without a null check, so it must be set before the pager asks for pages.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import flipboard.toolbox.ObjectPool;

final class CarouselAdapter extends PagerAdapter {
    ItemViewAdapter pageFactory;
    final CarouselView carousel;
    final List items;
    private final ObjectPool<Integer> viewCache;

    private CarouselAdapter(CarouselView carousel) {
        this.items = new ArrayList();
        this.viewCache = new ObjectPool<>(10, 3);
        this.carousel = carousel;
    }

    // Package-visible entry point for the private constructor.
    CarouselAdapter(CarouselView carousel, byte unused) {
        this(carousel);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final Object instantiateItem(ViewGroup parent, int position) {
        Object item = getItem(position);
        // The pool key is the item type, so a view is handed back only for an item of the same
        // type.
        View view = this.viewCache.obtain(Integer.valueOf(this.pageFactory.getItemType(position)), View.class);
        // getView receives the pooled view as the one to reuse and returns the view actually
        // shown, which is what gets added and returned.
        view = this.pageFactory.getView(item, position, view, parent);
        if (view instanceof ScrollListener) {
            ((ScrollListener) view).onSizeChanged(this.carousel.pageWidth, this.carousel.pageHeight);
        }
        parent.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object view) {
        View contentView = (View) view;
        container.removeView(contentView);
        ObjectPool<Integer> pool = this.viewCache;
        ItemViewAdapter factory = this.pageFactory;
        getItem(position);
        // The type key is recomputed from the position, so an item must keep its type between
        // instantiate and destroy, or its view goes back under another type.
        Integer valueOf = Integer.valueOf(factory.getItemType(position));
        pool.recycle(valueOf, view);
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Each page object is its view, so a view matches only itself.
        return view == object;
    }
}
