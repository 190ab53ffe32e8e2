/*
 * A chat card showing an image feed item with its topic tag. bind stores the section and item and
 * loads the image; tapping the card opens the item on its own in DetailActivity, and the flip
 * button opens the share preview sheet.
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
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

public class FeedItemViewImage extends RelativeLayout implements View.OnClickListener, FeedItemBinder {

    @Bind(R.id.topic_tag) TopicTagView topicTag;
    @Bind(R.id.image) FLImageView image;

    protected Section section;
    protected FeedItem item;

    public FeedItemViewImage(Context context) {
        super(context);
    }

    public FeedItemViewImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewImage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The @Bind fields stay null until this lookup, so bind may only run after inflation.
        ButterKnife.bind(this);

        setOnClickListener(this);
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        topicTag.setSectionFromItem(section, item);
        image.setImage(item.getImage());
    }

    @Override
    public void onClick(View view) {
        // This local shadows the field: it is a new Section built from the item, not the section
        // passed to bind, and it is added to the current user before its remote id is sent as sid.
        Section section = new Section(item);
        FlipboardManager.sharedInstance.currentUser.addSection(section);

        Intent intent = new Intent(getContext(), DetailActivity.class);
        // The id list holds only this item, so the detail screen gets a single item, which is also
        // the current one.
        intent.putExtra("extra_item_ids", new String[]{item.id});
        intent.putExtra("extra_current_item", item.id);
        // Passes the largest image URL available for the item; getImage must return non-null here
        // or this line throws.
        intent.putExtra("detail_image_url", item.getImage().getLargestAvailableUrl());
        intent.putExtra("sid", section.tocSection.remoteid);
        getContext().startActivity(intent);
    }

    @OnClick(R.id.flip_button)
    void onFlipClicked() {
        // Throws ClassCastException unless the context is a FlipboardActivity.
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, section, item, UsageEvent$SocialActionNavFrom.conversation);
    }
}
