/*
 * Shows one image per page for a list that is copied at construction. Each page gets a new
 * FLImageView on a black background, filled from toImage, and pages are added to and removed from
 * the container as the pager asks.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.model.Image;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageListAdapter<T> extends PagerAdapter {

	private final List<T> items = new ArrayList<T>();
	private SparseArray<View> views = new SparseArray<View>();

	public ImageListAdapter(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T item = items.get(position);
		FLImageView imageView = new FLImageView(container.getContext());
		imageView.setBackgroundResource(R.color.black);
		imageView.setFade(true);
		imageView.setImage(toImage(item));
		views.put(position, imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		views.remove(position);
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page is the view object itself, because instantiateItem returns the image view it
		// adds.
		return view == object;
	}

	public abstract Image toImage(T data);
}
