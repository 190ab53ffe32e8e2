/*
 * An entry decoded from downloaded image data, using the download's failure field as its
 * ImageSource. The constructor fixes a target size within the cache's pixel budget, four times
 * larger for allowLarge entries. decode reads the whole image at that size. scaleRegion serves
 * CroppedBitmap requests, using BitmapRegionDecoder for JPEG or PNG when the config allows it and
 * a full decode plus crop otherwise. Both retry once after an emergency purge on out-of-memory and
 * return null on other failures; eviction releases the download.
 */
package flipboard.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;

import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;

import java.io.IOException;
import java.io.InputStream;

final class DecodedBitmap extends CachedBitmap {

	final String key;
	final Download download;
	final BitmapCache cache;

	DecodedBitmap(BitmapCache cache, String key, Download download, boolean allowLarge) {
		super(cache);
		this.cache = cache;
		this.key = key;
		this.download = download;
		this.allowLarge = allowLarge;
		int width = download.failure.getWidth();
		int height = download.failure.getHeight();
		int max = allowLarge ? (cache.trimPixels * 4): cache.trimPixels;
		if (width * height > max) {
			// smallest sample factor that brings the pixel count within the budget
			int sampleSize = 2;
			// Example: a 2000x1500 source (3,000,000 pixels) with a budget of 1,000,000 stops at
			// sampleSize 2, giving 1000x750.
			for (; width * height / (sampleSize * sampleSize) > max; sampleSize++);
			width = width / sampleSize;
			height = height / sampleSize;
		}
		this.width = width;
		this.height = height;
	}

	/**
	 * JPEG data is reported as having no alpha without decoding; other or unknown types load the
	 * bitmap to ask it.
	 */
	@Override public final boolean hasAlpha2() {
		ImageSource source = this.download.failure;
		String contentType = source == null ? null: source.getContentType();
		return contentType == null || !contentType.equals("image/jpeg")? super.hasAlpha2(): false;
	}

	@Override final Object key() {
		return this.key;
	}

	private Bitmap decodeFull(ImageSource source) throws IOException {
		Bitmap bitmap = null;
		if (source.getWidth() != 0 && source.getHeight() != 0) {
			BitmapFactory.Options options = null;
			// inSampleSize is the integer ratio of source to target width: a 3000-wide source with
			// a 1200 target gives 2, so the decoder yields about 1500 wide and the result is then
			// scaled exactly to 1200.
			if (this.width > 0 && source.getWidth() != this.width) {
				options = new BitmapFactory.Options();
				options.inSampleSize = source.getWidth() / this.width;
			}
			InputStream stream = source.openStream();
			try {
				Bitmap full  = BitmapFactory.decodeStream(stream, null, options);
				if (full != null) {
					if (options != null && this.width != full.getWidth()) {
						bitmap = Bitmap.createScaledBitmap(full, this.width, this.height, true);
					} else {
						bitmap = full;
					}
				} else {
					BitmapCache.log.warn("failed to decode bitmap: %s", this);
				}
			} finally {
				stream.close();
			}
		} else {
			BitmapCache.log.warn("bogus image data %s", source);
			return BitmapCache.placeholder;
		}
		return bitmap;
	}

	private Bitmap decodeRegion(final ImageSource source, Rect crop, float scale) throws IOException {
		Bitmap bitmap;
		if (source.getWidth() == 0 || source.getHeight() == 0) {
			BitmapCache.log.warn("bogus image data %s", source);
			return BitmapCache.placeholder;
		} else if (crop.width() == 0 || crop.height() == 0) {
			BitmapCache.log.warn("bogus crop %d,%d,%dx%d, %s", crop.left, crop.top, crop.width(), crop.height(), source);
			return BitmapCache.placeholder;
		} else if (crop.left == 0 && crop.top == 0 && crop.width() == this.width && crop.height() == this.height) {
			bitmap = decodeFull(source);
			if (bitmap != null && scale != 1) {
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, this.width, this.height, matrix, true);
			}
		} else {
			final String contentType = source.getContentType();
			ConfigSetting config = FlipboardManager.sharedInstance.getConfigSetting();
			if (config.AllowBitmapRegionDecoder && contentType != null && (contentType.equals("image/jpeg") || contentType.equals("image/png"))) {
				BitmapFactory.Options options = null;
				if (this.width > 0 && source.getWidth() != this.width) {
					options = new BitmapFactory.Options();
					int sampleSize = source.getWidth() / this.width;
					options.inSampleSize = sampleSize;
					// Crop coordinates are in target-size space, so they are multiplied into
					// source pixels and scale divided to match. With sample 2, a 100x80 crop at
					// scale 1 becomes 200x160 at 0.5, and the sampled decode should already be
					// 100x80. A source narrower than the target gives sample 0, collapsing the
					// crop, which the next check catches.
					crop = new Rect(crop.left * sampleSize, crop.top * sampleSize, crop.right * sampleSize, crop.bottom * sampleSize);
					scale /= sampleSize; //scaling can be un-sampled
					if (crop.width() == 0 || crop.height() == 0) {
						BitmapCache.log.warn("bogus sampled crop %d,%d,%dx%d, sample=%d, %s", crop.left, crop.top, crop.width(), crop.height(), sampleSize, source);
						return BitmapCache.placeholder;
					}
				}
				InputStream stream = source.openStream();
				try {
					BitmapRegionDecoder region;
					try {
						region = BitmapRegionDecoder.newInstance(stream, false);
					} catch (IOException regionException) {
						BitmapCache.log.warn("BitmapRegionDecoder.newInstance failed: %s, %dx%d, crop=%d,%d,%dx%d",
								source, width, height, crop.left, crop.top, crop.width(), crop.height());
						bitmap = decodeFull(source);
						if (bitmap != null) {
							Matrix matrix = new Matrix();
							matrix.setScale(scale, scale);
							bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
						}
						return bitmap;
					}
					try {
						try {
							bitmap = region.decodeRegion(crop, options);
						} catch (NullPointerException npe) {
							// retry with default options
							bitmap = region.decodeRegion(crop, new BitmapFactory.Options());
						}
						// A null region result is returned as null rather than the placeholder;
						// the loading entry then stores the placeholder.
						if (bitmap == null) {
							BitmapCache.log.warn("failed to decode bitmap: %s", this);
							return null;
						}
						int width = (int)(crop.width() * scale);
						int height = (int)(crop.height() * scale);
						// The decoder may not honor the sample size exactly, so any size mismatch
						// is scaled to the expected size and logged.
						if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
							return bitmap;
						} else {
							Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
							BitmapCache.log.warn("scaled %dx%d (%dx%d) -> %dx%d (%dx%d)",
									bitmap.getWidth(), bitmap.getHeight(), crop.width(), crop.height(),
									scaled.getWidth(), scaled.getHeight(), width, height
								);
							bitmap = scaled;
						}
					} finally {
						// Recycling the region decoder is left to the config setting.
						if (config.RecycleBitmapRegionDecoder) {
							region.recycle();
						}
					}
				} finally {
					stream.close();
				}
			} else {
				bitmap = decodeFull(source);
				if (bitmap != null) {
					Matrix matrix = new Matrix();
					matrix.setScale(scale, scale);
					bitmap = Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height(), matrix, true);
				}
			}
		}
		return bitmap;
	}

	/**
	 * The target size is already set, so getWidth and getHeight do not load here. The rethrown
	 * second error is caught by the outer handler, so callers see null.
	 */
	@Override final Bitmap decode() {
		try {
			ImageSource source = this.download.failure;
			try {
				return decodeFull(source);
			} catch (OutOfMemoryError error1) {
				cache.emergencyPurge(getWidth() * getHeight());
				try {
					return decodeFull(source);
				} catch (OutOfMemoryError error2) {
					BitmapCache.logOutOfMemory(getWidth() * getHeight());
					throw error2;
				}
			}
		} catch (Throwable throwable) {
			return null;
		}
	}

	@Override final Bitmap scaleRegion(Rect crop, float scale) {
		try {
			ImageSource source = this.download.failure;
			try {
				return decodeRegion(source, crop, scale);
			} catch (OutOfMemoryError error1) {
				cache.emergencyPurge(crop.width() * crop.height());
				try {
					return decodeRegion(source, crop, scale);
				} catch (OutOfMemoryError error2) {
					BitmapCache.logOutOfMemory(crop.width() * crop.height());
					throw error2;
				}
			}
		} catch (Throwable throwable) {
			return null;
		}
	}

	/**
	 * Equality depends only on the download, not on key or allowLarge.
	 */
	@Override public final boolean equals(Object object) {
		if (object instanceof DecodedBitmap) {
			DecodedBitmap other = (DecodedBitmap)object;
			return this.download.equals(other.download);
		} else {
			return false;
		}
	}

	/**
	 * Dropping the bitmap means the next load decodes it again.
	 */
	@Override final synchronized void purge() {
	    if (this.bitmap != null) {
		this.bitmap = null;
	    }
	}

	@Override final void evict() {
		super.evict();
		this.download.release();
	}

}
