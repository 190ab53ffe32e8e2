/*
 * A chat card for an image post: image, title over a bottom gradient, and topic tag.
 * onFinishInflate binds the views, makes the card clickable and gives the gradient its drawable
 * once; bind then fills in one item and shows the gradient only when there is a title. Tapping
 * opens the item in DetailActivity, and the flip button opens the share sheet.
 */
package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.SocialHelper;

public class FeedItemViewImagePost extends RelativeLayout implements View.OnClickListener, FeedItemBinder {

    @Bind(R.id.topic_tag) TopicTagView topicTag;
    @Bind(R.id.title) FLTextView title;
    @Bind(R.id.image) FLImageView image;
    @Bind(R.id.gradient) View gradient;
    protected FeedItem item;
    protected Section section;

    public FeedItemViewImagePost(Context context) {
        super(context);
    }

    public FeedItemViewImagePost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedItemViewImagePost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FeedItemViewImagePost(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        setOnClickListener(this);

        // The gradient is built once here from the gradient_base color with Gravity.BOTTOM and is
        // reused by every later bind.
        gradient.setBackgroundDrawable(CoverHelper.getGradientDrawable(getResources().getColor(R.color.gradient_base),
                Gravity.BOTTOM));
    }

    @Override
    public final void bind(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        topicTag.setSectionFromItem(section, item);
        title.setText(item.title);
        image.setImage(item.getImage());

        // TextUtils.isEmpty treats null and "" alike: a post with title "" gets GONE, so no
        // gradient is drawn behind an empty title.
        if (TextUtils.isEmpty(item.title)) {
            gradient.setVisibility(View.GONE);
        } else {
            gradient.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // A fresh Section made from the item, shadowing the field, is added to the current user;
        // its remote id becomes the sid extra.
        Section section = new Section(item);
        FlipboardManager.sharedInstance.currentUser.addSection(section);

        Intent intent = new Intent(getContext(), DetailActivity.class);
        // Unlike the plain image card, no image URL is passed, only the item ids and sid.
        intent.putExtra("extra_item_ids", new String[]{item.id});
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("sid", section.tocSection.remoteid);
        getContext().startActivity(intent);
    }


    @OnClick(R.id.flip_button)
    void onFlipClicked() {
        SocialHelper.showSharePreviewSheet((FlipboardActivity) getContext(), this, section, item, UsageEvent$SocialActionNavFrom.conversation);
    }
}
