/*
 * Connects a RateMeItemView to its layout. bind finds each view by id, stores six of them in the
 * target's fields, and gives the support, yes and no views debouncing click listeners that call
 * the matching target method. unbind sets all six fields to null, but the listeners stay on the
 * views.
 */
package flipboard.gui.section.item;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the rate-me card's views and sends clicks on its yes, no and support buttons to rateMe,
 * noThanks and support. Every view is required.
 */
public class RateMeItemView$$ViewBinder<T extends RateMeItemView> implements ViewBinder<T> {
    @Override public void bind(Finder finder, final T target, Object source) {
        View view;
        // The support button is stored as supportText and cast to that field's type, while
        // messageView, yesButton and noButton are stored as plain views without a cast.
        view = finder.findRequiredView(source, R.id.rate_me_support_button, "field 'supportText' and method 'support'");
        target.supportText = finder.castView(view, R.id.rate_me_support_button, "field 'supportText'");
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a double tap calls support only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.support();
            }
        });
        // The two after text views and the message get no listener; they are only stored.
        view = finder.findRequiredView(source, R.id.rate_me_after_top, "field 'afterTopTextView'");
        target.afterTopTextView = finder.castView(view, R.id.rate_me_after_top, "field 'afterTopTextView'");
        view = finder.findRequiredView(source, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
        target.afterBottomTextView = finder.castView(view, R.id.rate_me_after_bottom, "field 'afterBottomTextView'");
        view = finder.findRequiredView(source, R.id.rate_me_message, "field 'messageView'");
        target.messageView = view;
        view = finder.findRequiredView(source, R.id.rate_me_yes_button, "field 'yesButton' and method 'rateMe'");
        target.yesButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.rateMe();
            }
        });
        view = finder.findRequiredView(source, R.id.rate_me_no_button, "field 'noButton' and method 'noThanks'");
        target.noButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.noThanks();
            }
        });
    }

    @Override public void unbind(T target) {
        target.supportText = null;
        target.afterTopTextView = null;
        target.afterBottomTextView = null;
        target.messageView = null;
        target.yesButton = null;
        target.noButton = null;
    }
}
