/*
 * Memory listener that reads the message as a percentage and trims the bitmap cache to the
 * remainder, so a message of 30 trims to 70% of maxPixels.
 */
package flipboard.io;

import flipboard.toolbox.MessageListener;

final class BitmapCache$1
  implements MessageListener
{
  final BitmapCache bitmapCache;

  BitmapCache$1(BitmapCache bitmapCache)
  {
    this.bitmapCache = bitmapCache;
  }
  
  @Override
  public final void onMessage(Object sender, Object message, Object arg)
  {
    Integer percent = (Integer)message;
    this.bitmapCache.trimTo((100 - percent.intValue()) * this.bitmapCache.maxPixels / 100, false);
  }
}
