/*
 * Wraps a bitmap that is already in memory so it can stand as a cache entry. load and decode just
 * return the held bitmap, and scale crops and scales it in place, replacing the bitmap and its
 * size.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

final class BitmapWrapper extends CachedBitmap {

	final BitmapCache cache;
	boolean scaled;

	BitmapWrapper(BitmapCache cache, Bitmap bitmap) {
		super(cache);
		this.cache = cache;
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	@Override public final Object key() {
		// Combines the bitmap's hash code with its size, so scaling in place changes the key.
		return this.bitmap == null ? "null": new StringBuilder("bm-")
			.append(this.bitmap.hashCode()).append("-")
			.append(this.width).append("x")
			.append(this.height).toString();
	}

	@Override public final Bitmap load() {
		return this.bitmap;
	}

	@Override final Bitmap decode() {
		return bitmap;
	}

	@Override public final boolean equals(Object object) {
		return false;
	}

	/**
	 * Only one in-place scale per instance: a second call logs and returns null, as does a null
	 * bitmap such as one left by release.
	 */
	@Override public final synchronized CachedBitmap scale(Rect crop, float scale) {
		if (this.scaled) {
			BitmapCache.log.warn("scaling already scaled bitmap: %s", this);
		} else if (this.bitmap == null) {
			BitmapCache.log.error("Trying to get a scaled version of null bitmap");
			return null;
		} else {
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale);
			this.bitmap = Bitmap.createBitmap(this.bitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
			this.width = this.bitmap.getWidth();
			this.height = this.bitmap.getHeight();
			this.scaled = true;
			return this;
		}
		return null;
	}

	/**
	 * Only drops the bitmap; no reference count or cache map entry is touched.
	 */
	@Override public final void release() {
		this.bitmap = null;
	}

}
