/*
 * A frame that finds its author label after inflation; setAuthor shows that label with the given
 * name, or hides it for null. setAuthor must not be called before inflation finishes.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import flipboard.app.R;

/**
 * A magazine's cover thumbnail with its title and, once set, its author's name.
 */
public class MagazineThumbView extends FrameLayout {
    private FLLabelTextView authorView;

    public MagazineThumbView(Context context) {
        super(context);
    }

    public MagazineThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        authorView = (FLLabelTextView) findViewById(R.id.author);
    }

    public void setAuthor(String author) {
        authorView.setText(author);
        // A null author removes the label from the layout instead of leaving an empty gap.
        authorView.setVisibility(author != null ? VISIBLE : GONE);
    }
}
