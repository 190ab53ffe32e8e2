/*
 * Started service that runs each widget update as a background task. Every start increments
 * pendingCount under the service lock, and each path shown, whether the update runs, fails to
 * start or has no intent, ends in scheduleStop, whose task decrements the count and stops the
 * service at zero.
 */
package flipboard.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public class FlipboardWidget$UpdateService extends Service {
   @Override
   public IBinder onBind(Intent intent) {
      return null;
   }

   @Override
   public void onCreate() {
   }

   @Override
   public void onDestroy() {
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      synchronized(this) {
         ++this.pendingCount;
      }

      // START_STICKY can bring a null intent on restart; it was counted, so it is stopped too.
      if(intent == null) {
         this.scheduleStop();
      } else {
         int appWidgetId = intent.getIntExtra("id", -1);
         String widgetClass = intent.getStringExtra("widget");
         boolean refresh = intent.getBooleanExtra("refresh", false);
         int selection = intent.getIntExtra("item_selection", 0);

         try {
            // The provider class named in the intent is instantiated by reflection only to reach
            // its build methods.
            FlipboardWidget widget = (FlipboardWidget)Class.forName(widgetClass).newInstance();
            FlipboardManager.sharedInstance.runInBackground("FlipboardWidget:UpdateService:onStartCommand",
                  new FlipboardWidget$UpdateService$1(this, widget, appWidgetId, refresh, selection));
         } catch (Throwable e) {
            Log.mainLog.e("%-e", e);
            this.scheduleStop();
         }
      }

      return Service.START_STICKY;
   }

   void scheduleStop() {
      FlipboardManager.sharedInstance.runInBackground("FlipboardWidget:UpdateService:done", new FlipboardWidget$UpdateService$2(this));
   }

   int pendingCount;
}
