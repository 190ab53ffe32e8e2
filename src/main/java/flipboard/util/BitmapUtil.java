/*
 * Turns a bitmap into a centered square, rotates it upright using the EXIF orientation read from
 * imagePath, and returns it. The crop keeps the middle of the longer side. A nonzero rotation
 * redraws the square into a new bitmap, rotating about its center, and recycles the square it drew
 * from. A null path or unreadable EXIF means no rotation.
 */
package flipboard.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class BitmapUtil {
    public static Bitmap toSquareUpright(Bitmap bitmap, String imagePath) {
        int degree = 0;
        if (imagePath != null) {
            ExifInterface exif;
            try {
                exif = new ExifInterface(imagePath);
                // A missing tag defaults to 1 (normal). Mirrored orientations match no case and
                // leave degree at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                }
            } catch (IOException e) {
                Log.mainLog.warn("%-e", e);
            }
        }

        // crop to square
        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Bitmap unrotatedBitmap;
        if(bitmap.getWidth() > min){
            // A 400x300 bitmap gives min 300 and a crop starting at x = 50.
            unrotatedBitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - min) / 2, 0, min, min);
        } else if (bitmap.getHeight() > min){
            unrotatedBitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - min) / 2, min, min);
        } else {
            unrotatedBitmap = bitmap;
        }


        // rotate upright
        Bitmap rotatedBitmap;
        if (degree != 0) {
            // Because the image is square, rotating it by 90, 180 or 270 degrees about its center
            // keeps it inside the same min by min bounds.
            rotatedBitmap = Bitmap.createBitmap(min, min, unrotatedBitmap.getConfig());

            Canvas c = new Canvas(rotatedBitmap);
            Matrix matrix = new Matrix();
            matrix.setRotate(degree, (float)min / 2, (float)min / 2);

            c.drawBitmap(unrotatedBitmap, matrix, new Paint());

            // When the input was already square, unrotatedBitmap is the caller's bitmap itself, so
            // that bitmap is recycled here whenever a rotation applies.
            unrotatedBitmap.recycle();
        } else {
            rotatedBitmap = unrotatedBitmap;
        }

        // compress to ByteArrayOutputStream
        ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
        rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArray);

        return rotatedBitmap;
    }

}
