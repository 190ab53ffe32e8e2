/*
 * Holds one sorted map from integer keys to AdInfo.
 */
package flipboard.service;

import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * The ads an FLAdManager placed, keyed by twice their page (one less for an ad without an asset),
 * so that ranges of pages can be read in order.
 */
final class PageBitmap {
    /**
     * TreeMap keeps keys ascending, so subMap and headMap views return ads in key order.
     */
    final NavigableMap<Integer, AdInfo> ads = new TreeMap<>();
}
