/*
 * Keeps bitmaps under a pixel budget, keyed by resource id or download key, with reference counts
 * and a doubly linked recency list. getEntry and getDownloadEntry hand out entries with their
 * count raised, and release gives them back. addPixels adds each entry's size and shrinks the list
 * once the total is over budget. Shrinking first evicts unreferenced entries from the tail and
 * then, if needed, unlinks tail entries regardless of references. Dropped entries are collected
 * under the lock and purged after it is released. An allocation that runs out of memory triggers
 * emergencyPurge and one retry.
 */
package flipboard.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import flipboard.app.FlipboardApplication;
import flipboard.util.Log;
import flipboard.util.Log$Level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BitmapCache
{
  public static final Log log = Log.getLog("bitmaps");
  public static BitmapCache instance;
  static final Bitmap placeholder = Bitmap.createBitmap(new int[] { -1 }, 0, 1, 1, 1, Bitmap.Config.RGB_565);
  final Context context;
  /**
   * Maps an Integer resource id or a String download key (prefixed "hires:" for high resolution)
   * to its entry; trimTo keeps referenced entries here even after unlinking them.
   */
  final Map<Object, CachedBitmap> entries;
  public Handler handler;
  /**
   * Running width*height total added through addPixels and subtracted whenever release, trimTo or
   * purgeUnreferenced takes an entry out of the list; guarded by this cache's monitor.
   */
  int pixelsInUse;
  final int maxPixels;
  final int trimPixels;
  /**
   * Most recently linked entry; tail is the oldest, and both trimming passes start from the tail.
   */
  private CachedBitmap head;
  private CachedBitmap tail;

  // adds an entry's pixels to the total and shrinks the cache back to 75% when over budget
  static void addPixels(BitmapCache cache, CachedBitmap entry)
  {
    int pixels = entry.width * entry.height;
    synchronized (cache)
    {
      cache.pixelsInUse = pixels + cache.pixelsInUse;
    }
    // Over budget, unreferenced entries go first, and referenced tail entries are dropped only if
    // the total is still above maxPixels; both aim at 75%, so a budget of 1,000,000 gives a target
    // of 750,000.
    if (cache.pixelsInUse > cache.maxPixels)
    {
      cache.purgeUnreferenced(cache.maxPixels * 75 / 100, false);
      if (cache.pixelsInUse > cache.maxPixels) {
        cache.trimTo(cache.maxPixels * 75 / 100, false);
      }
    }
    // The total can stay over budget when the list runs out before the target is reached.
    if (cache.pixelsInUse > cache.maxPixels) {
      Log.mainLog.warn("exceeding bitmap budget: %,d pixels of %,d (%d%%)", Integer.valueOf(cache.pixelsInUse), Integer.valueOf(cache.maxPixels), Integer.valueOf(cache.pixelsInUse * 100 / cache.maxPixels));
    }
  }
  
  /**
   * Registers itself as the shared instance and subscribes a memory listener that trims by
   * percentage. The budget is a tenth of the maximum heap, capped at 40,000,000, divided by 4 into
   * pixels: a heap limit of 268,435,456 gives 26,843,545, so maxPixels is 6,710,886 and trimPixels
   * 1,677,721.
   */
  public BitmapCache(Context context)
  {
    instance = this;
    Runtime runtime = Runtime.getRuntime();
    this.context = context;
    this.entries = new HashMap<Object, CachedBitmap>();
    // The 40,000,000 cap also keeps the value within int range for the cast below.
    long l = Math.min(runtime.maxMemory() / 10L, 40000000L);
    this.maxPixels = ((int)l / 4);
    this.trimPixels = (this.maxPixels / 4);
    Object[] args = new Object[4];
    args[0] = Long.valueOf(runtime.totalMemory());
    args[1] = Long.valueOf(runtime.maxMemory());
    args[2] = Integer.valueOf(this.maxPixels);
    args[3] = Integer.valueOf(this.trimPixels);
    FlipboardApplication.instance.addMemoryListener(new BitmapCache$1(this));
  }
  
  /**
   * Blocks the caller until the worker thread has created handler; the thread notifies on this
   * same monitor, and wait releases it so the thread can enter. If interrupted, it logs and
   * returns, and handler may still be null.
   */
  public final synchronized void startWorkerThread()
  {
    new BitmapCache$2(this, "bitmap-mgr").start();
    try
    {
      while (this.handler == null) {
        wait();
      }
    }
    catch (InterruptedException e)
    {
      Log.mainLog.warn("%-e", e);
    }
  }
  
  /**
   * On OutOfMemoryError, frees cache space sized for width*height pixels and tries once more; a
   * second failure is logged with heap figures and rethrown.
   */
  public final Bitmap createBitmap(int width, int height, Bitmap.Config config)
  {
    Bitmap bitmap;
    try
    {
      bitmap = Bitmap.createBitmap(width, height, config);
    }
    catch (OutOfMemoryError e)
    {
      emergencyPurge(width * height);
      try
      {
        bitmap = Bitmap.createBitmap(width, height, config);
      }
      catch (OutOfMemoryError retryError)
      {
        logOutOfMemory(width * height);
        throw retryError;
      }
    }
    return bitmap;
  }
  
  /**
   * Returns the entry for a resource id, creating and mapping it on first use, and counts one more
   * reference, which the caller then holds.
   */
  public final synchronized CachedBitmap getEntry(int resourceId)
  {
    Integer entryKey = Integer.valueOf(resourceId);
    CachedBitmap entry = this.entries.get(entryKey);
    if (entry == null)
    {
      entry = new ResourceBitmap(this, resourceId);
      this.entries.put(entryKey, entry);
    }
    entry.refCount += 1;
    return entry;
  }
  
  /**
   * High-resolution and normal versions of one download get separate keys. When an entry already
   * exists, the passed download is released because the existing entry serves the request;
   * otherwise the download is handed to the new entry.
   */
  public final synchronized CachedBitmap getDownloadEntry(Download download, boolean hires)
  {
    String entryKey = download.key;
    if (hires) {
      entryKey = "hires:" + entryKey;
    }
    CachedBitmap entry = this.entries.get(entryKey);
    if (entry == null)
    {
      entry = new DecodedBitmap(this, entryKey, download, hires);
      this.entries.put(entryKey, entry);
    }
    else
    {
      download.release();
    }
    entry.refCount += 1;
    return entry;
  }
  
  /**
   * Adds a reference to an entry the caller already has; null is returned unchanged.
   */
  public final synchronized CachedBitmap retain(CachedBitmap entry)
  {
    if (entry != null) {
      entry.refCount += 1;
    }
    return entry;
  }
  
  public final synchronized CachedBitmap wrap(Bitmap bitmap)
  {
    return new BitmapWrapper(this, bitmap);
  }
  
  /**
   * Inserts at the head, the most recent end; the first entry becomes both head and tail. The
   * entry must not already be linked, since its old neighbours are not touched.
   */
  final synchronized void linkLast(CachedBitmap entry)
  {
    if (this.head == null)
    {
      this.tail = entry;
      this.head = entry;
      return;
    }
    this.head.prev = entry;
    entry.next = this.head;
    this.head = entry;
  }
  
  /**
   * Handles the head, the tail, a middle entry or a sole entry by moving head or tail when a
   * neighbour is missing. Clearing prev and next afterwards is what lets release tell that an
   * entry is no longer linked.
   */
  final synchronized void unlink(CachedBitmap entry)
  {
    if (entry.prev == null) {
      this.head = entry.next;
    } else {
      entry.prev.next = entry.next;
    }
    if (entry.next == null) {
      this.tail = entry.prev;
    } else {
      entry.next.prev = entry.prev;
    }
    entry.prev = null;
    entry.next = null;
  }
  
  public final void release(CachedBitmap entry)
  {
    boolean linked;
    synchronized (this)
    {
      // An entry counts as linked when it has a neighbour or is the head, which covers a one-entry
      // list. Only when the last holder releases an entry with a loaded bitmap is it unlinked and
      // its pixels subtracted; purge then runs outside the lock.
      linked = (entry.refCount == 1) && (entry.bitmap != null) && ((entry.prev != null) || (entry.next != null) || (this.head == entry));
      if (linked)
      {
        unlink(entry);
        this.pixelsInUse -= entry.width * entry.height;
      }
    }
    if (linked) {
      entry.purge();
    }
  }
  
  /**
   * Forces a collection first so the logged free and available figures leave out reclaimable
   * garbage; available is the maximum heap minus the used part (total minus free).
   */
  static void logOutOfMemory(int pixels)
  {
    Runtime runtime = Runtime.getRuntime();
    runtime.gc();
    long available = runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    Log mainLog = Log.mainLog;
    Object[] args = new Object[5];
    args[0] = Integer.valueOf(pixels);
    args[1] = Long.valueOf(runtime.maxMemory());
    args[2] = Long.valueOf(runtime.totalMemory());
    args[3] = Long.valueOf(runtime.freeMemory());
    args[4] = Long.valueOf(available);
    if (mainLog.enabled) {
      mainLog.log(Log$Level.ERROR, "totally out of memory, needed %,d pixels, max=%,d, total=%,d, free=%,d available=%,d", args);
    }
  }
  
  /**
   * Drops every unreferenced entry (target 0), then trims referenced ones down to half the budget,
   * then forces a collection and finalization. Heap and pixel figures are logged before and after,
   * along with the time the collection took.
   */
  public final void emergencyPurge(int pixels)
  {
    Runtime runtime = Runtime.getRuntime();
    Object[] args = new Object[6];
    args[0] = Integer.valueOf(pixels);
    args[1] = Long.valueOf(runtime.totalMemory());
    args[2] = Long.valueOf(runtime.freeMemory());
    args[3] = Long.valueOf(runtime.maxMemory());
    args[4] = Integer.valueOf(this.pixelsInUse);
    args[5] = Integer.valueOf(this.maxPixels);
    Log.mainLog.warn("emergency bitmap purge, pixels.needed=%,d, heap.total=%,d, heap.free=%,d, heap.max=%,d, pixels.total=%,d, pixels.max=%,d", args);
    purgeUnreferenced(0, true);
    trimTo(this.maxPixels / 2, true);
    long l = System.currentTimeMillis();
    Runtime.getRuntime().gc();
    Runtime.getRuntime().runFinalization();
    l = System.currentTimeMillis() - l;
    args = new Object[6];
    args[0] = Long.valueOf(l);
    args[1] = Long.valueOf(runtime.totalMemory());
    args[2] = Long.valueOf(runtime.freeMemory());
    args[3] = Long.valueOf(runtime.maxMemory());
    args[4] = Integer.valueOf(this.pixelsInUse);
    args[5] = Integer.valueOf(this.maxPixels);
    Log.mainLog.warn("emergency gc, tm=%,dms, heap.total=%,d, heap.free=%,d, heap.max=%,d, pixels.total=%,d, pixels.max=%,d", args);
  }
  
  /**
   * Referenced entries are only unlinked and stay in entries; unreferenced ones are also removed
   * from the map and evicted. Every dropped entry is purged after the synchronized block ends.
   */
  public final void trimTo(int targetPixels, boolean verbose)
  {
    long start = System.currentTimeMillis();
    List<CachedBitmap> removed = new ArrayList<CachedBitmap>();
    int freed;
    synchronized (this)
    {
      freed = 0;
      // drop least recently linked entries, whether referenced or not
      while (this.pixelsInUse > targetPixels && this.tail != null)
      {
        // With 800,000 pixels in use, a target of 500,000 and tail entries of 200,000 then
        // 150,000, both entries are dropped, leaving 450,000.
        CachedBitmap entry = this.tail;
        removed.add(entry);
        int pixels = entry.width * entry.height;
        this.pixelsInUse -= pixels;
        freed = pixels + freed;
        unlink(entry);
        // Keeping referenced entries in the map lets later lookups by the same key still find
        // them.
        if (entry.refCount == 0)
        {
          this.entries.remove(entry.key());
          entry.evict();
        }
      }
    }
    for (CachedBitmap entry : removed) {
      entry.purge();
    }
    if ((verbose) || (log.enabled))
    {
      long elapsed = System.currentTimeMillis() - start;
      Object[] args = new Object[5];
      args[0] = Integer.valueOf(freed);
      args[1] = Integer.valueOf(this.pixelsInUse);
      args[2] = Integer.valueOf(this.maxPixels);
      args[3] = Integer.valueOf(this.pixelsInUse * 100 / this.maxPixels);
      args[4] = Long.valueOf(elapsed);
    }
  }
  
  /**
   * Drops only entries whose refCount is 0, removing each from the map, evicting it and purging it
   * after the lock is released; referenced entries are stepped over. Each pass stops as soon as
   * the total is at most targetPixels.
   */
  public final void purgeUnreferenced(int targetPixels, boolean verbose)
  {
    long start = System.currentTimeMillis();
    List<CachedBitmap> removed = new ArrayList<CachedBitmap>();
    int freed;
    synchronized (this)
    {
      freed = 0;
      // two passes from the tail, dropping only entries nobody references
      for (int pass = 0; pass < 2; pass++)
      {
        CachedBitmap entry = this.tail;
        while (entry != null && this.pixelsInUse > targetPixels)
        {
          if (entry.refCount == 0)
          {
            // prev is read before unlink clears the entry's links, so the walk can carry on toward
            // the head.
            CachedBitmap prev = entry.prev;
            removed.add(entry);
            int pixels = entry.width * entry.height;
            this.pixelsInUse -= pixels;
            freed += pixels;
            unlink(entry);
            this.entries.remove(entry.key());
            entry.evict();
            entry = prev;
            continue;
          }
          entry = entry.prev;
        }
      }
    }
    for (CachedBitmap entry : removed) {
      entry.purge();
    }
    if ((verbose) || (log.enabled))
    {
      long elapsed = System.currentTimeMillis() - start;
      Object[] args = new Object[5];
      args[0] = Integer.valueOf(freed);
      args[1] = Integer.valueOf(this.pixelsInUse);
      args[2] = Integer.valueOf(this.maxPixels);
      args[3] = Integer.valueOf(this.pixelsInUse * 100 / this.maxPixels);
      args[4] = Long.valueOf(elapsed);
    }
  }
  
  /**
   * Samples heap figures through logMemory around a collection, finalization and a second
   * collection.
   */
  public final synchronized void dumpHeapStats()
  {
    Runtime runtime = Runtime.getRuntime();
    logMemory("heap before         ");
    runtime.gc();
    logMemory("heap gc             ");
    runtime.runFinalization();
    logMemory("heap finalization   ");
    runtime.gc();
    logMemory("heap after          ");
  }
  
  private synchronized void logMemory(String label)
  {
    Runtime runtime = Runtime.getRuntime();
    Object[] args = new Object[5];
    args[0] = label;
    args[1] = Long.valueOf(runtime.maxMemory());
    args[2] = Long.valueOf(runtime.totalMemory());
    args[3] = Long.valueOf(runtime.freeMemory());
    // Available memory is max − (total − free): max 256,000,000, total 100,000,000 and free
    // 20,000,000 give 176,000,000.
    args[4] = Long.valueOf(runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory()));
  }
  
  /**
   * Purges all unreferenced entries first, then gathers per-entry reference counts and sizes from
   * the list, head first, and then from the map.
   */
  public final synchronized void dumpEntries()
  {
    int index = 0;
    purgeUnreferenced(0, true);
    Object[] args = new Object[4];
    args[0] = Integer.valueOf(this.entries.size());
    args[1] = Integer.valueOf(this.pixelsInUse);
    args[2] = Integer.valueOf(this.maxPixels);
    args[3] = Integer.valueOf(this.pixelsInUse * 100 / this.maxPixels);
    // Records listed entries so the second loop covers only map entries that are outside the list.
    Set<CachedBitmap> linked = new HashSet<CachedBitmap>();
    for (CachedBitmap entry = this.head; entry != null; entry = entry.next)
    {
      Object[] entryArgs = new Object[4];
      entryArgs[0] = Integer.valueOf(index);
      entryArgs[1] = Integer.valueOf(entry.refCount);
      entryArgs[2] = Integer.valueOf(entry.width * entry.height);
      entryArgs[3] = entry;
      linked.add(entry);
      index += 1;
    }
    for (CachedBitmap entry : this.entries.values())
    {
      if (!linked.contains(entry))
      {
        Object[] entryArgs = new Object[2];
        entryArgs[0] = Integer.valueOf(entry.refCount);
        entryArgs[1] = Integer.valueOf(entry.height * entry.width);
      }
    }
  }
}
