/*
 * Produces a drawable whose image arrives later from a download. The constructor queues the URL in
 * the download cache and registers an observer. When the download is ready, the observer loads the
 * bitmap, sizes the bounds and installs a bitmap shader on the shared paint. Until then, drawing
 * does nothing and the intrinsic size is unknown. On success and on every failure status, the
 * observer detaches itself and releases the download.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;

import flipboard.io.BitmapCache;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;

public final class AsyncBitmapDrawable extends Drawable {
	Paint paint = new Paint();
	private boolean circular;
	Bitmap bitmap;

	public AsyncBitmapDrawable(String imageURL) {
		// The two false flags are passed straight to the cache; the returned download is kept in a
		// final local so the anonymous observer can release it later.
		final Download download = DownloadCache.instance.enqueue(imageURL, false, false);
		download.addObserver(new DownloadTask() {
			@Override
			public void onMessage(Object o, Object s, Object ignore) {
				// The status argument arrives as a plain Object and is cast here; any status not
				// listed is ignored and leaves the observer attached.
				switch ((Download$Status) s) {
				case Ready:
					Bitmap bitmap = BitmapCache.instance.getDownloadEntry(download, false).load();
					AsyncBitmapDrawable.this.bitmap = bitmap;
					// Bounds take the bitmap's pixel size, so the view rect built below equals the
					// bitmap rect and the CENTER mapping works out to scale 1 with no offset.
					AsyncBitmapDrawable.this.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					RectF bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
					RectF viewRect = new RectF(0, 0, getBounds().width(), getBounds().height());
					Matrix matrix = new Matrix();
					matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER);
					BitmapShader shader = new BitmapShader(bitmap,
							Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
					shader.setLocalMatrix(matrix);
					paint.setAntiAlias(true);
					paint.setShader(shader);
					// Asks the host to redraw now that the paint has a shader to fill with.
					invalidateSelf();
				// Ready has no break and falls into this cleanup, so a successful load also
				// removes the observer and releases the download.
				case Timeout:
				case Failed:
				case NotFound:
					download.removeObserver(this);
					download.release();
					break;
				}
			}
		});
	}

	@Override
	public void draw(Canvas canvas) {
		if (hasBitmap()) {
			if (circular) {
				// Draws a circle centered in the bounds with radius half the width, which clips
				// the shader to a disc; e.g. 200x200 bounds give center (100,100) and radius 100.
				canvas.drawCircle(getBounds().width() / 2.0f, getBounds().height() / 2.0f, getBounds().width() / 2.0f, paint);
			} else {
				// Fills the whole canvas with the shader.
				canvas.drawPaint(paint);
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void setAlpha(int i) {
		paint.setAlpha(i);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reports OPAQUE only once a bitmap without an alpha channel is loaded; before loading, or
		// with alpha, it reports TRANSLUCENT.
		return hasBitmap() && !bitmap.hasAlpha() ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}

	@Override
	public int getIntrinsicHeight() {
		// Returns -1, the drawable convention for no intrinsic size, until the bitmap has loaded.
		return hasBitmap() ? bitmap.getHeight() : -1;
	}

	@Override
	public int getIntrinsicWidth() {
		return hasBitmap() ? bitmap.getWidth() : -1;
	}

	private boolean hasBitmap() {
		return bitmap != null;
	}
}
