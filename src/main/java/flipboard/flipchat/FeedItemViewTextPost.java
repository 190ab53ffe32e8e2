/*
 * A chat card for a text post, showing title, excerpt and topic tag. After inflation the views are
 * bound and the card handles its own taps; bind fills in one item, a tap opens that item on its
 * own in DetailActivity, and the flip button opens the share preview sheet.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

public class FeedItemViewTextPost extends RelativeLayout implements View.OnClickListener, FeedItemBinder {

    @Bind(R.id.topic_tag) TopicTagView topicTag;
    @Bind(R.id.title) FLTextView title;
    @Bind(R.id.excerpt) FLTextView excerpt;
    protected FeedItem item;
    protected Section section;

    public FeedItemViewTextPost(Context context) {
        super(context);
    }

    public FeedItemViewTextPost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewTextPost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewTextPost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until this runs the @Bind fields are null, so bind must come after inflation.
        ButterKnife.bind(this);

        setOnClickListener(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        topicTag.setSectionFromItem(section, item);
        title.setText(item.title);
        // The excerpt shows getStrippedExcerptText rather than a raw field of the item.
        excerpt.setText(item.getStrippedExcerptText());
    }

    @Override
    public void onClick(View view) {
        // Shadows the field: the detail screen gets a new Section made from the item, added to the
        // current user, whose remote id is the sid extra.
        Section section = new Section(item);
        FlipboardManager.sharedInstance.currentUser.addSection(section);

        Intent intent = new Intent(getContext(), DetailActivity.class);
        intent.putExtra("extra_item_ids", new String[]{item.id});
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("sid", section.tocSection.remoteid);
        getContext().startActivity(intent);
    }

    @OnClick(R.id.flip_button)
    void onFlipClicked() {
        // The context must be a FlipboardActivity, or the cast throws ClassCastException.
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, section, item, UsageEvent$SocialActionNavFrom.conversation);
    }
}
