/*
 * Builds a tile with a centered label and a full-size border overlay. Tapping it either closes an
 * enclosing search panel that is showing or opens a content-drawer category. setCount stores a
 * count and requests layout, and onMeasure then picks the label text from that count, so the label
 * is refreshed on each measure pass. The same count chooses which category a tap opens.
 */
package flipboard.gui.toc;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLStaticTextView;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;

public final class TocMoreTile extends FLRelativeLayout implements View.OnClickListener, TextureEntry {
    protected FLStaticTextView title;
    private int count;

    public TocMoreTile(Context context) {
        super(context);

        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(getResources().getColor(R.color.more_tile_background));

        title = new FLStaticTextView(context, null);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(p);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is raw pixels: the tile title
        // dimension minus 2dp converted to pixels.
        title.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.toc_tile_title_size) - ViewUtil.dpToPx(2.0F, context));
        title.setTextColor(getResources().getColor(R.color.more_tile_text));
        title.setId(1);
        title.setPadding(0, 0, 10, 0);
        addView(title);

        // Added after the title, so it is drawn over the whole tile, on top of the label.
        View border = new View(context);
        border.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        border.setBackgroundResource(R.drawable.tile_border);
        addView(border);

        setOnClickListener(this);
    }

    /**
     * The text is not set here; requestLayout leads to onMeasure, which formats the label from the
     * new count.
     */
    final void setCount(int count) {
        this.count = count;
        requestLayout();
    }

    @Override
    public final void onClick(View v) {
        FlipboardManager flap = FlipboardManager.sharedInstance;
        // Clicks are ignored entirely once the touch has moved.
        if (!flap.hasTouchMoved()) {
            SearchPanel search = ViewUtil.findParentOfType(this, SearchPanel.class);
            // A showing search panel takes priority: the tap only hides it and no category opens.
            if (!(search != null && search.isShowing())) {
                // Any positive count opens the toc category, for example 3, while zero or a
                // negative count opens favorites.
                String target = count > 0 ? "content_drawer_category_toc" : "content_drawer_category_favorites";
                // getContext() must be an Activity here, or the cast throws ClassCastException.
                ContentDrawerTabletActivity.openCategory((Activity) getContext(), target);
            } else {
                search.hide();
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is set before super.onMeasure so the label is measured with its current
        // wording.
        if (count > 0) {
            title.setText(Format.format(getResources().getString(R.string.toc_n_more_format), count));
        } else {
            title.setText(getResources().getString(R.string.more_button));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
