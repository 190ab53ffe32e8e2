/*
 * A hover source uses this callback pair to report a pen entering and leaving one of its views.
 */
package flipboard.samsung.spen;

import android.view.View;

/**
 * Told when a pen starts or stops hovering a view (a TOC tile or a section preview).
 */
public interface SPenHoverListener {
    void onHoverEnter(View view);

    void onHoverExit(View view);
}
