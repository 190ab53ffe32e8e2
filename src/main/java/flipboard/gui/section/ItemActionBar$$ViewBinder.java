/*
 * Fills the annotated view fields of an ItemActionBar from its inflated children and attaches
 * click listeners that call back into the target. bind looks up each child by resource id, casts
 * it to the field's type and stores it on the target. Views with a handler also get one of the
 * numbered listener classes, each holding the target. unbind only clears the fields, so bind must
 * run again before any field is used.
 */
package flipboard.gui.section;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLTextView;

public class ItemActionBar$$ViewBinder<T extends ItemActionBar> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        View view;
        // Required lookups fail with the quoted field and method names as the description when the
        // id is missing from the source view.
        target.flipButton = (FLChameleonImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar_flip_button, "field 'flipButton'"), R.id.item_action_bar_flip_button, "field 'flipButton'");
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_share_button, "field 'shareButton' and method 'onShareClicked'");
        target.shareButton = (FLChameleonImageView) finder.castView(view, R.id.item_action_bar_share_button, "field 'shareButton'");
        view.setOnClickListener(new ItemActionBar$$ViewBinder$1(this, target));
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_like_button, "field 'likeButton' and method 'onSocialLikeClick'");
        target.likeButton = (FLChameleonImageView) finder.castView(view, R.id.item_action_bar_like_button, "field 'likeButton'");
        view.setOnClickListener(new ItemActionBar$$ViewBinder$2(this, target));
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_comment_button, "field 'commentButton' and method 'onSocialCommentClick'");
        target.commentButton = (FLChameleonImageView) finder.castView(view, R.id.item_action_bar_comment_button, "field 'commentButton'");
        view.setOnClickListener(new ItemActionBar$$ViewBinder$3(this, target));
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_topic_tag, "field 'relatedTopic'");
        target.relatedTopic = (FLTextView) finder.castView(view, R.id.item_action_bar_topic_tag, "field 'relatedTopic'");
        view.setOnClickListener(new ItemActionBar$$ViewBinder$4(this, target));
        // The underline view is optional: it stays null when the inflated layout does not contain
        // it.
        target.topicTagUnderlineView = (View) finder.findOptionalView(source, R.id.item_action_bar_topic_underline, null);
        view = (View) finder.findRequiredView(source, R.id.item_action_bar_activity_text, "field 'activityText' and method 'onSocialCommentClick'");
        target.activityText = (FLTextView) finder.castView(view, R.id.item_action_bar_activity_text, "field 'activityText'");
        view.setOnClickListener(new ItemActionBar$$ViewBinder$5(this, target));
        target.actionItemsContainer = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.item_action_bar_button_container, "field 'actionItemsContainer'"), R.id.item_action_bar_button_container, "field 'actionItemsContainer'");
        // The container is also optional; castView receives the possibly null view, and a listener
        // is attached only when the view exists.
        view = (View) finder.findOptionalView(source, R.id.item_action_bar_topic_tag_container, null);
        target.underlinedTopicTagContainer = (LinearLayout) finder.castView(view, R.id.item_action_bar_topic_tag_container, "field 'underlinedTopicTagContainer'");
        if (view != null) {
            view.setOnClickListener(new ItemActionBar$$ViewBinder$6(this, target));
        }
    }

    @Override
    public void unbind(T target) {
        target.flipButton = null;
        target.shareButton = null;
        target.likeButton = null;
        target.commentButton = null;
        target.relatedTopic = null;
        target.topicTagUnderlineView = null;
        target.activityText = null;
        target.actionItemsContainer = null;
        target.underlinedTopicTagContainer = null;
    }
}
