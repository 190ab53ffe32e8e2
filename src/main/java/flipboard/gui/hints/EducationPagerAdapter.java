/*
 * Supplies four fixed education pages to a ViewPager. Each page is an EducationWithBackground:
 * page 0 gets a styled text background and pages 1 to 3 get a remote image. Its main child, a
 * ContributorGetStartedView, gets a per-page message. The page view doubles as the pager's key
 * object, so instantiateItem adds and returns the same view that destroyItem later removes.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

public final class EducationPagerAdapter extends PagerAdapter {
    private final Context context;

    public EducationPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public final int getCount() {
        // Must match the cases in instantiateItem; any position from 4 upward reaches the default
        // branch and throws.
        return 4;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // Keys are the page views themselves, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater from = LayoutInflater.from(context);
        EducationWithBackground view;
        ContributorGetStartedView main;
        int text;

        switch (position) {
            case 0:
                // attachToRoot is false so the view can be configured first; it is added to the
                // container explicitly further down.
                view = (EducationWithBackground) from.inflate(R.layout.education_contributor_with_text, container, false);
                // Relies on this layout's background child being an FLTextView; the image layouts
                // below rely on an FLImageView instead.
                FLTextView backgroundText = (FLTextView) view.background;
                backgroundText.setText(R.string.group_mag_edu_background_text);
                backgroundText.setHorizontallyScrolling(true);
                backgroundText.setTypeface(Typeface.DEFAULT_BOLD);
                // A multiplier of 0.8 with no extra spacing packs lines to 80 percent of normal
                // height.
                backgroundText.setLineSpacing(0, 0.8f);
                text = R.string.group_mag_edu_text;
                break;
            case 1:
                view = (EducationWithBackground) from.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card02.jpg");
                text = R.string.group_mag_inspiration1;
                break;
            case 2:
                view = (EducationWithBackground) from.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card03.jpg");
                text = R.string.group_mag_inspiration2;
                break;
            case 3:
                view = (EducationWithBackground) from.inflate(R.layout.education_contributor_with_image, container, false);
                ((FLImageView) view.background).setImage("http://cdn.example/assets/group-edu/EDU-Whats-New-Group-Mags-Card04.jpg");
                text = R.string.group_mag_inspiration3;
                break;
            default:
                throw new IllegalArgumentException("Trying to create view for non-existent position " + position);
        }

        // The message field is already bound here, because the child's onFinishInflate ran during
        // inflate.
        main = (ContributorGetStartedView) view.main;
        main.message.setText(text);

        // PagerAdapter requires the page to be added here; destroyItem undoes this.
        container.addView(view);

        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
