/*
 * Both layer references are looked up once in onFinishInflate, after the layout's children exist.
 * Before that call, or when an id is absent from the layout, they stay null. Both fields are
 * public, so other classes may read them.
 */
package flipboard.gui.hints;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * Education card of two layers: a background (a text or an image) under the main content.
 */
public class EducationWithBackground extends FrameLayout {
    public View background;
    public View main;

    public EducationWithBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        background = findViewById(R.id.education_background);
        main = findViewById(R.id.education_main);
    }
}
