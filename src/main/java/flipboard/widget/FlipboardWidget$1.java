/*
 * Timer task that releases the two cached bitmaps it is given, skipping whichever is null; the
 * update runnable schedules it with the widget's image and avatar ten seconds after filling the
 * views.
 */
package flipboard.widget;

import flipboard.io.CachedBitmap;

import java.util.TimerTask;

final class FlipboardWidget$1 extends TimerTask {
   FlipboardWidget$1(FlipboardWidget widget, CachedBitmap firstPage, CachedBitmap secondPage) {
      this.widget = widget;
      this.firstPage = firstPage;
      this.secondPage = secondPage;
   }

   @Override
   public final void run() {
      if(this.firstPage != null) {
         this.firstPage.release();
      }

      if(this.secondPage != null) {
         this.secondPage.release();
      }

   }

   final CachedBitmap secondPage;
   final CachedBitmap firstPage;
   final FlipboardWidget widget;
}
