/*
 * Worker thread that runs a background-priority looper, installs the cache's handler on it, and
 * then wakes startWorkerThread, which waits on the cache until that handler is set.
 */
package flipboard.io;

import android.os.Handler;
import android.os.Looper;

final class BitmapCache$2
  extends Thread
{
  final BitmapCache bitmapCache;

  BitmapCache$2(BitmapCache bitmapCache, String name)
  {
    super(name);
    this.bitmapCache = bitmapCache;
  }
  
  @Override
  public final void run()
  {
    android.os.Process.setThreadPriority(10);
    Looper.prepare();
    this.bitmapCache.handler = new Handler();
    synchronized (this.bitmapCache)
    {
      this.bitmapCache.notify();
    }
    Looper.loop();
  }
}
