package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.FirstRunActivity;
import flipboard.app.R;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FirstRunSection;

/**
 * <code>ViewGroup</code> class for doing the tabular layout of
 * the category tiles
 */
public class SelectCategoriesGrid extends ViewGroup {
    /**
     * Static and rebuilt by every constructor, so all grids share the most recently built filter.
     */
    private static ColorMatrixColorFilter grayFilter;

    /**
     * Constructor for SelectCategoriesGrid. Determines the layout
     * rows/columns from actual resource configuration
     * @param context      The current context
     * @param attrs        Attribute set
     */
    public SelectCategoriesGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Desaturates to gray, then scales alpha to 40% so unselected tiles look faded.
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrix allwhite = new ColorMatrix();
        allwhite.setScale(1, 1, 1, 0.4f);
        matrix.postConcat(allwhite);

        grayFilter = new ColorMatrixColorFilter(matrix);
        compactLayout = false;

        // All three layouts provide exactly 18 tiles (6x3, 3x6, 5x4 minus two).
        if (context.getResources().getConfiguration().smallestScreenWidthDp < 600) {
            // For small-screen devices, show 3x6 grid
            rows = 6;
            columns = 3;
            compactLayout = true;
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Larger devices and landscape orientation, show 6x3 grid
            rows = 3;
            columns = 6;
        } else {
            // Larger devices and portrait orientation, show 4x5 grid
            rows = 5;
            columns = 4;
        }
    }

    /**
     * Applies selection visualization style to a category tile
     * @param context      The current context
     * @param view         Base view for the category tile
     * @param label        Category title text view
     * @param model        Category model
     * @param selected     Model selection state
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void applySelection(Context context, View view, FLStaticTextView label, FirstRunSection model, boolean selected) {
        Resources resources = context.getResources();
        ImageView overlayImage = (ImageView) view.findViewById(R.id.first_run_tile_overlay);

        if (selected) {
            overlayImage.setImageResource(R.drawable.cat_checkmark);
            label.setTextColor(resources.getColor(R.color.text_white));
        } else {
            overlayImage.setImageDrawable(null);
            label.setTextColor(resources.getColor(R.color.black));
        }

        ImageView categoryImage = (ImageView) view.findViewById(R.id.first_run_tile_image);
        String drawableName = null;

        if (model.selectedImageName != null) {
            // Dashes become underscores and the last four characters, typically a file extension,
            // are dropped to form a drawable resource name; names shorter than four characters
            // make substring throw.
            drawableName = model.selectedImageName.replaceAll("-", "_").substring(0, model.selectedImageName.length() - 4);
        }

        if (drawableName != null) {
            View tileGradient = view.findViewById(R.id.tile_gradient);

            if (selected) {
                // On Jelly Bean and earlier the colour filter is applied with a software layer
                // while unselected, and hardware layering is dropped when selected.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    categoryImage.setLayerType(View.LAYER_TYPE_NONE, null);
                }

                categoryImage.setColorFilter(null);

                tileGradient.setBackgroundResource(R.drawable.gradient_top_half);
            } else {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    categoryImage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

                categoryImage.setColorFilter(grayFilter);
                tileGradient.setBackgroundResource(R.drawable.gradient_top_half_white);
            }

            // getIdentifier returns 0 when no drawable matches the name.
            categoryImage.setImageResource(context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName()));
        }
    }

    /**
     * Shows a new category tile in its selection state; a click on the tile toggles the selection
     * in the activity.
     */
    public static void setupTile(final FirstRunActivity activity, View view, FLStaticTextView label, FirstRunSection model, boolean selected) {
        applySelection(activity, view, label, model, selected);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View tile) {
                activity.onTileClicked(tile);
            }
        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        tileMargin = getResources().getDimensionPixelSize(R.dimen.category_chooser_tile_margin);

        int myWidth = MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = MeasureSpec.getSize(heightMeasureSpec);
        int count = getChildCount();

        // Each cell gets an equal share of the space left after the gaps between columns and rows;
        // e.g. 1000 px wide, 3 columns, 10 px margin gives (1000 - 20) / 3 = 326 px.
        int layoutWidth = (myWidth - tileMargin * (columns - 1)) / columns;
        int layoutHeight = (myHeight - tileMargin * (rows - 1)) / rows;

        int widthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(layoutHeight, MeasureSpec.EXACTLY);

        for (int n = 0; n < count; n++) {
            View child = getChildAt(n);
            child.measure(widthSpec, heightSpec);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Centres the whole grid using the first child's size; every child is assumed to share
        // that size.
        int leftmost = ((r - l) - columns * getChildAt(0).getMeasuredWidth() - (columns - 1) * tileMargin) / 2;
        int topmost = ((b - t) - rows * getChildAt(0).getMeasuredHeight() - (rows - 1) * tileMargin) / 2;

        for (int n = 0; n < count; n++) {
            // Children are placed row by row, left to right.
            int column = n % columns;
            int row = n / columns;
            int left = leftmost + column * (getChildAt(n).getMeasuredWidth() + tileMargin);
            int top = topmost + row * (getChildAt(n).getMeasuredHeight() + tileMargin);
            int right = left + getChildAt(n).getMeasuredWidth();
            int bottom = top + getChildAt(n).getMeasuredHeight();

            getChildAt(n).layout(left, top, right, bottom);
        }
    }

    private int tileMargin;
    private int columns;
    private int rows;
    boolean compactLayout;
}
