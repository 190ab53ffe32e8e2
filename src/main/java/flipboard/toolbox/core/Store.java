/*
 * Marker interface with no methods, implemented by DefaultStore.
 */
package flipboard.toolbox.core;

public interface Store {
        //同时也是个空接口
}
