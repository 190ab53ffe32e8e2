/*
 * Base for education cards. The constructor inflates a shared layout into the view itself, binds
 * its five child views, and sends clicks on the background image and on the button to the
 * subclass's onClick. Subclasses supply refreshView, which setItem calls after it stores the new
 * item.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;

public abstract class GenericEducationView<E> extends FrameLayout implements View.OnClickListener {
    @Bind(R.id.edu_module_title)       public FLTextView titleTextView;
    @Bind(R.id.edu_module_body)        public FLTextView bodyTextView;
    @Bind(R.id.edu_module_background)  public FLImageView backgroundImageView;
    @Bind(R.id.edu_module_button)      public FLButton buttonView;
    @Bind(R.id.edu_module_header_icon) public ImageView headerIconView;

    public E item;

    public GenericEducationView(Context context) {
        this(context, null);
    }

    public GenericEducationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public GenericEducationView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        // View.inflate with this as root attaches the layout and returns this view, so binding it
        // fills the fields declared here. Those fields stay null until then, which is why the
        // click listeners are set only after binding.
        View moduleView = inflate(getContext(), R.layout.generic_education_view, this);
        ButterKnife.bind(moduleView);

        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    public final void setItem(E item) {
        this.item = item;
        refreshView();
    }

    public abstract void refreshView();
}
