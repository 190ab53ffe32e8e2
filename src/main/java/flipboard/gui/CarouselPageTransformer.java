/*
 * Shifts each page that implements ScrollListener sideways as it scrolls and passes its scroll
 * position on to it.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

final class CarouselPageTransformer implements ViewPager.PageTransformer {
    final CarouselView carouselView;

    CarouselPageTransformer(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void transformPage(View view, float position) {
        if (view instanceof ScrollListener) {
            // The shift is two thirds of the page's extra width, against the scroll direction:
            // width 900, pageWidth 600, position 0.5 gives 300*2/3*-0.5 = -100.
            view.setTranslationX((view.getWidth() - carouselView.pageWidth) * 2 / 3 * -position);
            ((ScrollListener) view).onProgress(position);
        }
    }
}
