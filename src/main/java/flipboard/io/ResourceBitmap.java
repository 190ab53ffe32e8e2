/*
 * An entry for an app resource image keyed by its resource id. decode fetches it as a
 * BitmapDrawable from the cache context's resources, and purge drops the bitmap so the next load
 * decodes it again.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class ResourceBitmap extends CachedBitmap {

	final int resId;
	final BitmapCache cache;

	ResourceBitmap(BitmapCache cache, int resId) {
		super(cache);
		this.cache = cache;
		this.resId = resId;
	}

	@Override final Object key() {
		return this.resId;
	}

	@Override final Bitmap decode() {
		BitmapDrawable drawable = (BitmapDrawable)android.support.v4.content.res.ResourcesCompat.getDrawable(this.cache.context.getResources(), this.resId, null);
		return drawable == null ? null: drawable.getBitmap();
	}

	@Override final void purge() {
		this.bitmap = null;
	}

}
