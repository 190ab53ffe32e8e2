/*
 * Callback that receives the ZoomLayout and the int code of a zoom phase.
 */
package flipboard.activities;

interface ZoomStateListener {
    void onZoomStateChanged(ZoomLayout zoomLayout, int i);
}
