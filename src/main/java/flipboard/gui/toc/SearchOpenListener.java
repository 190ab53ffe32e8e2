package flipboard.gui.toc;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import flipboard.activities.SearchTabletActivity;

/**
 * Click handler that opens search from the TOC page. It slides the handle out, slides the search
 * box's slider right by the handle's width, and stretches the box by that same width, both over
 * 300 ms. When the stretch ends it hides the box and the handle and starts SearchTabletActivity.
 */
final class SearchOpenListener implements View.OnClickListener {

	final TOCPage page;

	SearchOpenListener(TOCPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View view) {
		TOCPage.slideHandleOut(page);
		TOCSearchBoxContainer searchBox = page.searchBox;
		int offset = page.handleView.getMeasuredWidth();

		// Only the end callback acts; it runs once the box's scale animation finishes.
		Animation.AnimationListener listener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				page.searchBox.setVisibility(View.INVISIBLE);
				page.handleView.setVisibility(View.INVISIBLE);
				Intent intent = new Intent(page.getContext(), SearchTabletActivity.class);
				page.getContext().startActivity(intent);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		};

		TranslateAnimation slide = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
			TranslateAnimation.ABSOLUTE, offset, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		slide.setDuration(300);
		searchBox.slider.startAnimation(slide);

		// The factor widens the box by exactly the handle's width. For example, a 400 px box and a
		// 100 px handle give 500 / 400 = 1.25. The pivot at the left edge keeps the left side
		// fixed while the right side grows.
		float scale = (float) (searchBox.box.getMeasuredWidth() + offset) / searchBox.box.getMeasuredWidth();
		ScaleAnimation scaler = new ScaleAnimation(1, scale, 1, 1,
			ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
		scaler.setDuration(300);
		searchBox.box.startAnimation(scaler);
		scaler.setAnimationListener(listener);
	}

}
