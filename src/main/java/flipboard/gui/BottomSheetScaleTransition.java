/*
 * Scales and shifts the content view behind a bottom sheet as the sheet opens, darkening the sheet
 * layout's background while it moves.
 */
package flipboard.gui;

import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.a;

import flipboard.app.R;
import flipboard.toolbox.ViewUtil;

/**
 * {@link a} implementation that will scale the
 * content view as the {@link BottomSheetLayout} is opened.
 */
public final class BottomSheetScaleTransition extends a {
	@Override
	public final void a(float distanceFromStartPosition, float totalSheetDistance, BottomSheetLayout bottomSheetLayout, View $contentView) {
		// Progress is the sheet's travel as a fraction and is capped at 1; e.g. 150 of 300 gives
		// 0.5.
		float progress = distanceFromStartPosition / totalSheetDistance;
		progress = Math.min(progress, 1.0f);
		// Linear scale from 1.0 down to 0.9; at progress 0.5 it is 1 - 0.5 + 0.45 = 0.95.
		float newScale = 1.0f - progress + 0.9f * progress;
		$contentView.setScaleX(newScale);
		$contentView.setScaleY(newScale);

		// The dark background and a hardware layer are used only mid-motion; at distance 0 or at
		// the layout's full height, both are cleared.
		if (distanceFromStartPosition != 0f && distanceFromStartPosition != bottomSheetLayout.getHeight()) {
			bottomSheetLayout.setBackgroundColor($contentView.getResources().getColor(R.color.gray_dark));
			ViewUtil.setLayerType($contentView, View.LAYER_TYPE_HARDWARE);
		} else {
			bottomSheetLayout.setBackgroundColor(0);
			ViewUtil.setLayerType($contentView, View.LAYER_TYPE_NONE);
		}

		// Moves the content up by half the height lost to scaling, e.g. height 1000 at scale 0.9
		// gives -50, then adds 20dp scaled by progress; at density 2 and progress 1 that is 40 -
		// 50 = -10 px.
		float nudgedUpTranslation = (-($contentView.getHeight() * (1f - newScale))) / 2f;
		float translateYDp = 20f * progress;
		float translateY = $contentView.getContext().getResources().getDisplayMetrics().density
				* translateYDp + nudgedUpTranslation;
		$contentView.setTranslationY(translateY);
	}
}
