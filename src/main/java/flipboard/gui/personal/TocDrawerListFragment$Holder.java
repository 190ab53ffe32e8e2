/*
 * Keeps one drawer row's text and image views, which TocDrawerListFragment$Holder$$ViewBinder
 * assigns from the ids below.
 */
package flipboard.gui.personal;

import butterknife.Bind;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public class TocDrawerListFragment$Holder {
    @Bind(R.id.toc_row_text)
    FLTextView text;

    @Bind(R.id.toc_row_image)
    FLImageView image;
}
