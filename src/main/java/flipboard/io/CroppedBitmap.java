/*
 * An entry for a cropped and scaled region of another entry, made by CachedBitmap.scale. Its size
 * is fixed at construction, and decoding asks the source for that region through scaleRegion.
 * Equality and hash combine source, rect and scale so the cache map finds an existing equal
 * region, and eviction releases the source.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Rect;

import flipboard.toolbox.ViewUtil;

final class CroppedBitmap extends CachedBitmap {

	final BitmapCache cache;
	final CachedBitmap source;
	final Rect rect;
	final float scale;

	CroppedBitmap(BitmapCache cache, CachedBitmap source, Rect rect, float scale) {
		super(cache);
		this.cache = cache;
		this.source = source;
		this.rect = rect;
		this.scale = scale;
		// Truncated: a 101x51 rect at scale 0.5 gives 50x25.
		width = (int)(rect.width() * scale);
		height = (int)(rect.height() * scale);
	}

	@Override final Object key() {
		return this;
	}

	/**
	 * Logs show the source's key, naming the image that was cropped.
	 */
	@Override final String keyString() {
		return this.source.keyString();
	}

	/**
	 * A region cannot be cropped again: this logs and returns null.
	 */
	@Override public final CachedBitmap scale(Rect crop, float scale) {
		BitmapCache.log.warn("scaling bitmap that cant be scaled: %s", this);
		return null;
	}

	@Override final Bitmap decode() {
		return this.source.scaleRegion(this.rect, this.scale);
	}

	@Override public final boolean equals(Object object) {
		if (object instanceof CroppedBitmap) {
			CroppedBitmap other = (CroppedBitmap)object;
			return this.source.equals(other.source) && this.scale == other.scale && this.rect.equals(other.rect);
		} else {
			return false;
		}
	}

	@Override public final int hashCode() {
		return this.source.hashCode() ^ ViewUtil.hashRect(this.rect) ^ Float.floatToIntBits(this.scale);
	}

	@Override final void describe(StringBuilder buffer) {
		super.describe(buffer);
		buffer.append(',');
		buffer.append(this.rect.left);
		buffer.append(',');
		buffer.append(this.rect.top);
		buffer.append(',');
		buffer.append(this.rect.width());
		buffer.append('x');
		buffer.append(this.rect.height());
		if (this.scale != 1) {
			buffer.append(',');
			buffer.append(this.scale);
		}
		if (this.source != null) {
			buffer.append(',');
			buffer.append(this.source.toString());
		} else {
			buffer.append(",null");
		}
	}

	@Override final synchronized void purge() {
	    if (this.bitmap != null) {
		this.bitmap = null;
	    }
	}

	@Override final void evict() {
		super.evict();
		this.source.release();
	}

}
