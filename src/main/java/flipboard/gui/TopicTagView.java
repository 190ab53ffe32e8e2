/*
 * A tag view that shows a topic's title and opens the topic's section on tap. Construction
 * inflates the layout, binds the views and applies non-inverted colors; setInverted switches to
 * white text with the light border or the white_50 underline color. Whether an underline or a
 * border is used depends on CoverHelper.showBylines, read at construction and at each color
 * change.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.section.CoverHelper;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent$SectionNavFrom;

/**
 * Tag that represents a reference to a topic.
 * Clicking leads the user to the topic section.
 * 
 */
public class TopicTagView extends LinearLayout {
	@Bind(R.id.topic_tag_text) FLTextView topicTextView;
	@Bind(R.id.topic_tag_underline) View underlineView;

	private FeedSectionLink topic;

	private boolean inverted;
	
	public TopicTagView(Context context) {
		super(context);
		init(context);
	}

	public TopicTagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TopicTagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi (Build.VERSION_CODES.LOLLIPOP)
    public TopicTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.topic_tag, this);
		ButterKnife.bind(this);

		// In byline style the text wraps its content and an underline shows instead of a border.
		if (CoverHelper.showBylines) {
			topicTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			underlineView.setVisibility(VISIBLE);
		}

		// inverted is still false here, so the normal palette is applied first.
		applyColors(inverted);
	}
	
	public void setInverted(boolean show) {
		// Colors are re-applied only on a change.
		if(inverted != show) {
			inverted = show;
			applyColors(show);
		}
	}

	private void applyColors(boolean inverted) {
		if (inverted) {
			topicTextView.setTextColor(getResources().getColor(R.color.white));
		} else {
			int textColorRes = CoverHelper.showBylines ? CoverHelper.accentColorRes : R.color.topic_tag_text;
			topicTextView.setTextColor(getResources().getColor(textColorRes));
		}

		// Byline style colors the underline; otherwise the text gets a border background.
		if (CoverHelper.showBylines) {
			int underlineColorRes = inverted ? R.color.white_50 : CoverHelper.accentColorRes;
			underlineView.setBackgroundColor(getResources().getColor(underlineColorRes));
		} else {
			int borderRes = inverted ? R.drawable.topic_tag_border_light_selector : CoverHelper.tagBorderRes;
			topicTextView.setBackgroundResource(borderRes);
		}
	}

	public void setTopic(FeedSectionLink topic) {
		this.topic = topic;

		// A null topic or an empty title leaves the current text unchanged; the topic is still
		// stored for clicks.
		if (topic != null && !TextUtils.isEmpty(topic.title)) {
			topicTextView.setText(topic.title);
		}
	}

	@OnClick
	public void onClick() {
		HintManager.instance.logHintAction("topicButtonTapped");
		// Adds the section to the current user when the user lacks one with that remote id, then
		// launches it; the context must be a FlipboardActivity.
		Section section = new Section(topic);

		Bundle b = new Bundle();
		b.putString("source", UsageEvent$SectionNavFrom.topic_tag.name());
		if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
			FlipboardManager.sharedInstance.currentUser.addSection(section);
		}
		FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
		flipboardActivity.startActivity(section.createLaunchIntent(flipboardActivity, b));
	}

}
