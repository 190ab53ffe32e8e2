/*
 * Shows a publisher or author attribution line for a feed item, with a relative timestamp beside
 * it. With an author section link, it builds the text from the link title and the author display
 * name, and it links the text unless the current section already matches that link. Without such a
 * link, it falls back to CoverHelper's attribution text. The whole view hides when no text
 * results. Views are bound by ButterKnife in onFinishInflate, so bindSection must run after
 * inflation.
 */
package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLRelativeLayout;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.util.FLTextUtil;
import flipboard.util.TimeFormatter;

public class AttributionPublisher extends FLRelativeLayout implements SectionChildView {
    @Bind({R.id.publisher_text})
    FLTextView publisherTextView;
    @Bind({R.id.publisher_timeSpan})
    FLTextView timeSpanTextView;

    public AttributionPublisher(Context context) {
        super(context);
    }

    public AttributionPublisher(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public AttributionPublisher(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override // android.view.View
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override // flipboard.gui.section.SectionChildView
    public final void bindSection(Section section, FeedItem feedItem) {
        FeedSectionLink authorSectionLink = feedItem.getAuthorSectionLink();
        if (authorSectionLink != null) {
            String title = authorSectionLink.title;
            // a title that points at the image host is not shown
            if (title != null && title.contains("static.media.example")) {
                title = null;
            }
            String authorDisplayName = feedItem.getAuthorDisplayName();
            boolean hasTitle = !TextUtils.isEmpty(title);
            boolean hasAuthor = !TextUtils.isEmpty(authorDisplayName);
            // A title and an author that are both present and different are combined through
            // publisher_author_attribution_format. Otherwise the title is used if present, else
            // the author name. A null name hides the view, while an empty name still shows it with
            // blank text.
            String attribution = (!hasTitle || !hasAuthor || title.equals(authorDisplayName)) ? hasTitle ? title : authorDisplayName : Format.format(getResources().getString(R.string.publisher_author_attribution_format), title, authorDisplayName);
            if (attribution == null) {
                setVisibility(8);
            } else {
                setVisibility(0);
                // Inside the linked section itself no link is added, and the author name replaces
                // the combined text when one exists.
                if (section.matchesLink(authorSectionLink)) {
                    FLTextView textView = this.publisherTextView;
                    if (hasAuthor) {
                        attribution = authorDisplayName;
                    }
                    textView.setText(attribution);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("source", "sectionLink");
                    bundle.putString("linkType", "author");
                    // The source span covers the title's length, or nothing when the title was
                    // dropped or missing.
                    this.publisherTextView.setText(FLTextUtil.toLinkedTextWithColor(CoverHelper.createSourceSpan(attribution, title != null ? title.length() : 0), feedItem.sectionLinks, bundle, getResources().getColor(R.color.text_link_darker_blue)));
                }
            }
            // This time handling runs even when the view has just been hidden.
            if (feedItem.hasServiceItem() || feedItem.hideTimelineDate()) {
                this.timeSpanTextView.setVisibility(8);
                return;
            }
            // dateCreated is in seconds; multiplying by 1000 gives the milliseconds passed to
            // TimeFormatter.
            this.timeSpanTextView.setText(TimeFormatter.formatRelativeTime(getContext(), feedItem.dateCreated * 1000L).toString());
            this.timeSpanTextView.setVisibility(0);
            return;
        }
        // Without an author link, the time span's visibility is left as it was.
        CharSequence attributionText = CoverHelper.getAttributionText(feedItem);
        if (attributionText != null) {
            this.publisherTextView.setText(attributionText);
            setVisibility(0);
            return;
        }
        setVisibility(8);
    }

    /**
     * Inversion has no effect on this view.
     */
    @Override // flipboard.gui.section.SectionChildView
    public void setInverted(boolean z) {
    }

    public void setTimeSpanVisible(boolean z) {
        this.timeSpanTextView.setVisibility(z ? 0 : 8);
    }
}
