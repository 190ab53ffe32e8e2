package flipboard.toolbox.cache;

/**
 * A CacheStore kept in memory or on disk.
 */
public interface Cache extends CacheStore {
}
