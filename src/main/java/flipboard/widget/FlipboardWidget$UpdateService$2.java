/*
 * Background step that decrements the service's pending-start count under the service lock and
 * stops the service once the count reaches zero.
 */
package flipboard.widget;

final class FlipboardWidget$UpdateService$2 implements Runnable {
   FlipboardWidget$UpdateService$2(FlipboardWidget$UpdateService service) {
      this.service = service;
   }

   @Override
   public final void run() {
      synchronized(this.service) {
         if(--this.service.pendingCount == 0) {
            this.service.stopSelf();
         }

      }
   }

   final FlipboardWidget$UpdateService service;
}
