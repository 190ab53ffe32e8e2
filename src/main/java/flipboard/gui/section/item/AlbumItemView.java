/*
 * Lays out an album card. bindSection picks a page template from the album's image count and
 * creates one FLImageView for each area the album fills. Measure and layout then size and place
 * those views by the template's fractional areas, inside the space left above the attribution. The
 * click listener given to the card is shared with every image view, whether it is set before or
 * after binding. Rebinding throws away the previous image views, so the card can be reused for
 * another album.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.SectionChildView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An album (inflated from item_album): its images placed in the areas of the page template with
 * the most areas that the album fills, above the album's attribution. Each image carries its own
 * item as tag, so the page's click listener opens that image.
 */
public class AlbumItemView extends ViewGroup implements DetailItem {
    View attribution;
    final List<FLImageView> imageViews = new ArrayList<>();
    /**
     * Set by the latest bindSection and null before that; measure and layout skip the images while
     * it is null.
     */
    private SectionPageTemplate albumTemplate;
    private FeedItem item;
    private OnClickListener imageClickListener;
    /**
     * Each image is shrunk by the full spacing and shifted by half of it, which leaves half a gap
     * on each side of its area.
     */
    private final int spacing;

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.item_space_mini);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The attribution may be missing, so measure and layout check it for null.
        attribution = findViewById(R.id.attribution);
    }

    /**
     * The template of the largest number of image areas, at most the album's size; "Backup" (one
     * area) when none fits.
     */
    static SectionPageTemplate chooseTemplate(int imageCount) {
        SectionPageTemplate best = null;
        for (SectionPageTemplate template : FlipboardApplication.instance.landscapeTemplates) {
            // Example with 5 images: among usable templates of 1, 3 and 6 items, 6 is too many and
            // 3 wins. A template with no types list counts as fit for images, a template marked
            // dontUseNormally is never chosen, and on a tie the earlier template is kept.
            if (!template.dontUseNormally && template.getNumberOfItems() <= imageCount
                    && (template.types == null || template.types.contains("image"))
                    && (best == null || template.getNumberOfItems() > best.getNumberOfItems())) {
                best = template;
            }
        }
        // bindSection also handles a null result here by showing no images.
        return best != null ? best : FlipboardApplication.instance.findTemplateByName("Backup");
    }

    public final SectionPageTemplate getAlbumTemplate() {
        return albumTemplate;
    }

    @Override
    public void bindSection(Section section, FeedItem item) {
        this.item = item;
        // The attribution child may be either kind of bindable view; a child of any other type is
        // left unbound.
        if (attribution instanceof SectionChildView) {
            ((SectionChildView) attribution).bindSection(section, item);
        } else if (attribution instanceof DetailItem) {
            ((DetailItem) attribution).bindSection(section, item);
        }
        // Images from an earlier bind are removed first, so binding the same view to a new album
        // does not pile up images.
        for (FLImageView imageView : imageViews) {
            removeView(imageView);
        }
        imageViews.clear();

        // A missing items list counts as an empty album.
        List<FeedItem> images = item.items != null ? item.items : Collections.<FeedItem>emptyList();
        albumTemplate = chooseTemplate(images.size());
        // No more images are shown than the template has areas; with 7 images and a 6-area
        // template, the seventh image is dropped.
        int count = albumTemplate != null ? Math.min(albumTemplate.getNumberOfItems(), images.size()) : 0;
        for (int i = 0; i < count; i++) {
            FeedItem image = images.get(i);
            FLImageView imageView = new FLImageView(getContext());
            // An image item without an image still gets a view, so it keeps its area and can still
            // be clicked.
            if (image.getImage() != null) {
                imageView.setImage(image.getImage());
            }
            imageView.setTag(image);
            // imageClickListener may still be null here; a later setOnClickListener also reaches
            // the images added now.
            imageView.setOnClickListener(imageClickListener);
            addView(imageView);
            imageViews.add(imageView);
        }
    }

    /**
     * The listener goes to the images as well, so a tap on an image opens that image.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        imageClickListener = l;
        for (FLImageView imageView : imageViews) {
            imageView.setOnClickListener(l);
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int imagesHeight = height;
        // The attribution is measured first, at full width and up to the full height, and the
        // images share whatever height is left.
        if (attribution != null && attribution.getVisibility() != GONE) {
            attribution.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            imagesHeight -= attribution.getMeasuredHeight();
        }
        if (albumTemplate != null) {
            // Orientation depends on the image area alone: with a 600 × 700 view and a 200 px
            // attribution, imagesHeight is 500, so the landscape areas are used.
            boolean portrait = width < imagesHeight;
            List<SectionPageTemplate$Area> areas = albumTemplate.getAreas(portrait);
            for (int i = 0; i < imageViews.size(); i++) {
                SectionPageTemplate$Area area = areas.get(i);
                // Example: an area 0.5 wide on a 600 px page with 8 px spacing is measured at 300
                // − 8 = 292 px. The max keeps very small areas from going negative.
                int w = Math.max(0, (int) (area.getWidth(portrait) * width) - spacing);
                int h = Math.max(0, (int) (area.getHeight(portrait) * imagesHeight) - spacing);
                imageViews.get(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        }
        // The view always takes the full spec size, whatever the measure mode.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int imagesHeight = height;
        if (attribution != null && attribution.getVisibility() != GONE) {
            imagesHeight -= attribution.getMeasuredHeight();
            // The attribution sits at the bottom, directly under the image area.
            attribution.layout(0, imagesHeight, width, height);
        }
        if (albumTemplate != null) {
            // Uses the same formula as onMeasure, so the areas picked here match the sizes the
            // images were measured with.
            boolean portrait = width < imagesHeight;
            List<SectionPageTemplate$Area> areas = albumTemplate.getAreas(portrait);
            for (int i = 0; i < imageViews.size(); i++) {
                SectionPageTemplate$Area area = areas.get(i);
                // With 8 px spacing, an area starting at 0.5 on a 600 px page begins at 304 px,
                // which centres the 292 px image in its 300 px cell with 4 px on each side.
                int x = (int) (area.getX(portrait) * width) + spacing / 2;
                int y = (int) (area.getY(portrait) * imagesHeight) + spacing / 2;
                FLImageView imageView = imageViews.get(i);
                imageView.layout(x, y, x + imageView.getMeasuredWidth(), y + imageView.getMeasuredHeight());
            }
        }
    }
}
