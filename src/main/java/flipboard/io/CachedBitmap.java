/*
 * A reference-counted cache entry for a bitmap owned by a BitmapCache. load returns the held
 * bitmap or has one thread decode it while others wait, then links the entry last in the cache's
 * list and adds its pixels to the cache's count. scale shares cropped regions through the cache's
 * entries map so equal requests reuse one CroppedBitmap. release drops a reference and evicts the
 * entry once the count reaches zero and no bitmap is held. Subclasses supply key and decode.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import flipboard.toolbox.Format;
import flipboard.util.Log;

public abstract class CachedBitmap {

	final BitmapCache cache;
	/**
	 * refCount is only changed under the cache's lock; width and height both 0 means the size is
	 * not known yet.
	 */
	int width, height, refCount;
	Bitmap bitmap;
	CachedBitmap prev, next;
	boolean allowLarge, loading;

	public CachedBitmap(BitmapCache cache) {
		this.cache = cache;
	}

	abstract Object key();

	public Bitmap load() {
		Bitmap bitmap;
		// Loops because a woken waiter must recheck: if the bitmap arrived it returns it,
		// otherwise the other load failed and this thread becomes the loader.
		for(;;) {
			synchronized (this) {
				if ((bitmap = this.bitmap) != null) {
					cache.unlink(this);
					cache.linkLast(this);
					return bitmap;
				} else if (loading) {
					try {
						wait();
					} catch (InterruptedException interruption) {
						// An interrupted waiter gives up with null instead of decoding.
						return null;
					}
				} else {
					loading = true;
					break;
				}
			}
		}
		// The decode runs after leaving the synchronized block, so other threads can take this
		// entry's lock meanwhile, unless the caller already holds it as draw, scaleTo and copy do.
		try {
			Bitmap freshBitmap = decode();
			if (freshBitmap == null) {
				Log.mainLog.warn("failed to create bitmap for: %s", this);
				// A failed decode stores the placeholder, so later loads return it without
				// retrying.
				freshBitmap = BitmapCache.placeholder;
			}
			synchronized (this) {
				bitmap = freshBitmap;
				this.bitmap = freshBitmap;
				// The size is taken from the bitmap only when unset, so a target size fixed by a
				// subclass constructor is kept.
				if (this.width == 0 || this.height == 0) {
					this.width = bitmap.getWidth();
					this.height = bitmap.getHeight();
				}
				cache.linkLast(this);
				BitmapCache.addPixels(cache, this);
			}
		} finally {
			// Runs even if decode throws, so waiters are never left blocked and one of them
			// retries.
			synchronized (this) {
				loading = false;
				notifyAll();
			}
		}
		return bitmap;
	}

	public final int getWidth() {
		if (this.width == 0 && this.height == 0) {
			load();
		}
		return this.width;
	}

	public final int getHeight() {
		if (this.width == 0 && this.height == 0) {
			load();
		}
		return this.height;
	}

	public final boolean isLoaded() {
		return bitmap != null;
	}

	public boolean hasAlpha2() {
		return load().hasAlpha();
	}

	public CachedBitmap scale(Rect crop, float scale) {
		synchronized (cache) {
			// test is a probe: CroppedBitmap equality uses source, rect and scale, so an equal
			// entry is found and reused. On reuse this caller's reference on the source is
			// released, since each cropped entry releases its source once when evicted.
			CroppedBitmap test = new CroppedBitmap(cache, this, crop, scale);
			CroppedBitmap entry = (CroppedBitmap)cache.entries.get(test);
			if (entry != null) {
				release();
				entry.refCount += 1;
			} else {
				cache.entries.put(test, test);
				test.refCount += 1;
				entry = test;
			}
			return entry;
		}
	}

	@Override public int hashCode() {
		return key().hashCode();
	}

	public void release() {
		CachedBitmap discard = null;
		synchronized (cache) {
			// Releasing with no references only logs, plus cache stats when logging is on; the
			// count stays as is.
			if (refCount <= 0) {
				Exception error = new RuntimeException("refcount error: " + this);
				Object[] params = { error };
				Log.mainLog.warn("%-e", params);
				if (BitmapCache.log.enabled) {
					DownloadCache.instance.logStats();
					BitmapCache.instance.dumpEntries();
				}
			} else {
				if (--refCount == 0) {
					// For allowLarge entries still holding a bitmap, the last release calls purge
					// and takes the entry out of the cache's list and pixel count.
					if (this.allowLarge && this.bitmap != null) {
						purge();
						cache.unlink(this);
						cache.pixelsInUse -= this.width * this.height;
					}
					// Only an entry without a bitmap leaves the map; its evict runs after the
					// cache lock is released.
					if (this.bitmap == null) {
						cache.entries.remove(key());
						discard = this;
					}
				}
			}
		}
		if (discard != null) {
			discard.evict();
		}
	}

	void purge() {}
	void evict() {
		purge();
	}

	abstract Bitmap decode();

	/**
	 * Decodes the whole bitmap, then crops and scales it: a 100x50 crop at scale 0.5 gives 50x25.
	 * On out-of-memory the cache is purged by the crop's pixel count and the call retried once;
	 * bad crop arguments give the placeholder.
	 */
	Bitmap scaleRegion(Rect crop, float scale) {
		Bitmap basis = decode();
		if (basis == null) {
			return BitmapCache.placeholder;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap scaledBitmap;
		try {
			try {
				scaledBitmap = Bitmap.createBitmap(basis, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
			} catch (OutOfMemoryError error1) {
				cache.emergencyPurge(crop.width() * crop.height());
				try {
					scaledBitmap = Bitmap.createBitmap(basis, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
				} catch (OutOfMemoryError error2) {
					BitmapCache.logOutOfMemory(crop.width() * crop.height());
					throw error2;
				}
			}
		} catch (IllegalArgumentException exception) {
			Log.mainLog.warn("scale: %s, scale=%f, crop=%d,%d,%dx%d", basis, scale, crop.left, crop.top, crop.width(), crop.height());
			Log.mainLog.warn("%-e", exception);
			scaledBitmap = BitmapCache.placeholder;
		}
		return scaledBitmap;
	}

	String keyString() {
		return key().toString();
	}

	public final synchronized void draw(Canvas canvas, Rect crop, RectF dest, Paint paint) {
		Bitmap bitmap = load();
		canvas.drawBitmap(bitmap, crop, dest, paint);
	}

	public final synchronized Bitmap scaleTo(int width, int height, boolean filter) {
		Bitmap bitmap = load();
		return bitmap == null ? bitmap: Bitmap.createScaledBitmap(bitmap, width, height, filter);
	}

	public final synchronized Bitmap copy() {
		Bitmap bitmap = load();
		return bitmap == null ? bitmap: Bitmap.createBitmap(bitmap);
	}

	void describe(StringBuilder buffer) {
		if (this.width > 0 || this.height > 0) {
			buffer.append(',');
			buffer.append(this.width);
			buffer.append('x');
			buffer.append(this.height);
		}
	}

	@Override public String toString() {
		StringBuilder buffer = new StringBuilder();
		String name = getClass().getName();
		// Keeps the text after the last '$'; with no '$' the index is 0 and the full class name is
		// kept.
		buffer.append(name.substring(name.lastIndexOf('$') + 1)).append("[").append(Format.format("0x%08x,", hashCode()));
		buffer.append(this.refCount).append(",");
		if (this.bitmap == null) {
			buffer.append("purged,");
		} else if (this.bitmap.isRecycled()) {
			buffer.append("RECYCLED,");
		}
		buffer.append(keyString());
		describe(buffer);
		return buffer.append(']').toString();
	}

}
