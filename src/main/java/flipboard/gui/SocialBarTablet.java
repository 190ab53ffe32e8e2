/*
 * Fills a social-item layout from feedItem in three bands: a flip attribution line shown only for
 * items re-flipped on flipboard, a status line naming the original author or source, and an
 * activity line of counts with a like icon. Callers set feedItem, configService, primaryItem and
 * section before bindView; the primaryItem field is the item whose counts are shown. The
 * attribution and status views carry their FeedItem as a tag, and onClick reads that tag to open
 * the social card for it. Commentary changes re-run bindView on this view, and detaching drops
 * this view as an observer of primaryItem and originalItem.
 */
package flipboard.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.HasCommentaryItem;
import flipboard.model.HasCommentaryItem$CommentaryChangedObserver;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;
import flipboard.util.TimeFormatter;

/**
 * Lays out the various views that compose a social object.
 *
 */
public class SocialBarTablet extends LinearLayout implements View.OnClickListener, HasCommentaryItem$CommentaryChangedObserver {

    public static final Log log = Log.getLog("social-bar");
    
    /**
     * The item being shown; bindView dereferences it, so it must be set first.
     */
    public FeedItem feedItem;

    /**
     * Service config for the status-line service icon and the like icon; when null, neither is
     * made visible by bindView.
     */
    public ConfigService configService;

    public FeedItem originalItem;
    
	/**
	 * Drawn alone in place of the whole layout while toolbarVisible is true, so it must be set
	 * before that flag is turned on.
	 */
	public FLToolbar toolbar;
	public boolean toolbarVisible;

	/** The item whose commentary this shows, which it observes. May be null. */
	public FeedItem primaryItem;

    /**
     * Passed to the social card dialog that onClick opens.
     */
    public Section section;

    @SuppressLint("NewApi")
    public SocialBarTablet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public SocialBarTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialBarTablet(Context context) {
        super(context);
    }

	/**
	 * Binds into view, a root holding all the ids looked up below; onCommentaryChanged passes this
	 * view itself. The local primaryItem comes from feedItem and hides the field of the same name,
	 * which is read only for the activity counts.
	 */
	public final void bindView(View view) {
		FeedItem primaryItem = feedItem.getPrimaryItem();

		//////
		//Line 1: [Attribution] Flipping author (flipboard only)
		//1. Author avatar icon
		//2. Author name
		//3. service icon
		//4. magazine name
		if (primaryItem != primaryItem.getOriginal() && primaryItem.service.equals("flipboard")) {
			// Reached only when the primary item is not its own original and comes from the
			// flipboard service; otherwise the attribution view's visibility is left as it was.
			View attributionView = view.findViewById(R.id.attribution_flipped);
			ViewUtil.setVisibility(attributionView, VISIBLE);
			FLImageView avatarView = (FLImageView) attributionView.findViewById(R.id.status_author_icon);
			FLLabelTextView authorNameTextView = (FLLabelTextView) attributionView.findViewById(R.id.flipped_author_name);
			FLImageView serviceImageView = (FLImageView) attributionView.findViewById(R.id.flipped_service_icon);
			FLLabelTextView serviceDisplayTextView = (FLLabelTextView) attributionView.findViewById(R.id.flipped_subtitle);
            // Use the author's image, or the default avatar when there is none.
			if (primaryItem.authorImage != null && primaryItem.authorImage.getImage() != null) {
				avatarView.setImage(primaryItem.authorImage.getImage());
			} else {
				avatarView.setBitmap(R.drawable.avatar_default);
			}

			authorNameTextView.setText(primaryItem.getAuthorDisplayName());

            // The icon comes from the primary item's own service config, not the configService
            // field; with no config or no icon16URL the image is left unset.
            ConfigService config = FlipboardManager.sharedInstance.getConfigService(primaryItem.service);
			if (config != null) {
				if (config.icon16URL != null) {
					serviceImageView.setImage(config.icon16URL);
				}
			}

			FeedSectionLink magazineSectionLink = primaryItem.getMagazineSectionLink();
			if (magazineSectionLink!= null && magazineSectionLink.title != null) {
				serviceDisplayTextView.setText(magazineSectionLink.title);
			}

			// The tag tells onClick which item's social card to open.
			attributionView.setTag(primaryItem);
			attributionView.setOnClickListener(this);
		}

		//////
		//Line 2: [Status] Originating author
		//1. Service icon
		//2. Author icon
		//3. Author name
		FeedItem original = feedItem.getPrimaryItem().getOriginal();
		// Tagged with the original item, so a tap opens the social card for the originating
		// author.
		View statusLine = view.findViewById(R.id.status_container_original);
		statusLine.setTag(original);
		statusLine.setOnClickListener(this);

        FLImageView statusIconView = (FLImageView) statusLine.findViewById(R.id.status_author_icon);
		// Items with social context show the author's avatar and the service icon; others show the
		// author section's image, or no icon, and a source name instead.
		boolean showServiceIcon = this.feedItem.hasSocialContext();
		TextDisplay avatarTextView = (TextDisplay) view.findViewById(R.id.status_author);
		String name = original.getAuthorDisplayName();
		if (showServiceIcon) {
			if (original.authorImage != null && original.authorImage.getImage() != null) {
				statusIconView.setImage(original.authorImage.getImage());
			} else {
				statusIconView.setBitmap(R.drawable.avatar_default);
			}

		} else {
			// The name falls back in order: author section link title, host display name, then the
			// domain of sourceURL; if none applies, the author display name stays.
			FeedSectionLink originalSectionLink = this.feedItem.getAuthorSectionLink();
			if (originalSectionLink != null && originalSectionLink.image != null
					&& originalSectionLink.image.getImage() != null) {
				ViewUtil.setVisibility(statusIconView, View.VISIBLE);
				statusIconView.setImage(originalSectionLink.image.getImage());
			} else {
				ViewUtil.setVisibility(statusIconView, View.GONE);
			}

			if (originalSectionLink != null) {
				name = originalSectionLink.title;
			} else if (original.hostDisplayName != null) {
				name = original.hostDisplayName;
			} else if (original.sourceURL != null) {
				name = UrlUtil.getDomain(original.sourceURL);
			}
		}
		// A null name leaves whatever text the view already had.
		if (name != null)
			avatarTextView.setText(name);


        //service icon
		FLImageView serviceIconView = (FLImageView) view.findViewById(R.id.service_icon);
		// The service icon appears only with social context and a configService holding an
		// icon16URL; every other path ends with it GONE.
		if (showServiceIcon) {
			ViewUtil.setVisibility(serviceIconView, VISIBLE);
			boolean showServiceIcon2 = true;
			if (configService != null) {
				if (configService.icon16URL != null) {
					serviceIconView.setImage(configService.icon16URL);
				} else {
					showServiceIcon2 = false;
				}
			} else {
				showServiceIcon2 = false;
			}
			if (!showServiceIcon2) {
				ViewUtil.setVisibility(serviceIconView, GONE);
			}
		} else {
			ViewUtil.setVisibility(serviceIconView, GONE);
		}

		/////
		// Status text: the audio description or the original's plain text,
		// linked to its sections when there are any.
		TextView authorTextView = (TextView) view.findViewById(R.id.author_text);

		// Only the first inline item is considered, and only if it has an audio URL.
		FeedItem inlineItem = null;
		if (feedItem.inlineItems != null && feedItem.inlineItems.size() > 0) {
			if (feedItem.inlineItems.get(0).audioURL != null) {
				inlineItem = feedItem.inlineItems.get(0);
			}
		}

		// The feed item itself is checked first, so its description wins over the inline item's
		// when it is audio; the original's plain text is the last resort.
		FeedItem feedPrimaryItem = feedItem;
		String text;
		if (feedPrimaryItem.isAudio()) {
			text = feedPrimaryItem.description;
		} else if (inlineItem != null && inlineItem.isAudio()) {
			text = inlineItem.description;
		} else {
			text = original.getPlainText();
		}

		if (text != null && text.length() > 0) {
			// Capped at 1000 characters before linking, so link spans are built on the truncated
			// text.
			text = StringUtil.truncate(text, 1000);
			// Section links turn into tappable spans, with a bundle marking the source as a
			// magazine section link.
			if (feedPrimaryItem.sectionLinks != null && feedPrimaryItem.sectionLinks.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putString("source", "sectionLink");
				bundle.putString("linkType", "magazine");
				CharSequence spannedText = FLTextUtil.toLinkedText(text, feedPrimaryItem.sectionLinks, bundle);
				authorTextView.setText(spannedText);
			} else {
				authorTextView.setText(text);
			}
		} else {
			authorTextView.setVisibility(GONE);
		}

		StringBuilder activityLine = new StringBuilder();
		// dateCreated is in seconds; multiplying by 1000L gives milliseconds in long arithmetic,
		// e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, well beyond int range.
		activityLine.append(TimeFormatter.formatTimeAgo(getContext(), original.dateCreated * 1000L));

		// When present, the visibility name follows the time after the list separator string.
		if (feedItem.visibilityDisplayName != null) {
			activityLine.append(getResources().getString(R.string.list_tags_separator));
			activityLine.append(feedItem.visibilityDisplayName);
		}
		((TextDisplay)view.findViewById(R.id.status_age)).setText(activityLine.toString());

		//Bottom line: activity
		//1. Text containing commentary counts or brief summary
		//2. Service-specific like icon
		TextDisplay commentary = (TextDisplay) view.findViewById(R.id.provenance);
		FLChameleonImageView likeIcon = (FLChameleonImageView) view.findViewById(R.id.provenance_image);
		// Counts come from the primaryItem field, not the local of the same name.
		String activitiString = CoverStoryTextFormatter.getActivityCounts(getContext(), this.primaryItem);
		// No counts hides both the text and the like icon; with counts, the icon is shown only if
		// configService is set.
		if (TextUtils.isEmpty(activitiString)) {
			commentary.setVisibility(GONE);
			likeIcon.setVisibility(GONE);
			commentary.setText(null);
		} else {
			commentary.setText(activitiString);
			commentary.setVisibility(View.VISIBLE);
			if (configService != null) {
				likeIcon.setImageResource(FlipboardUtil.getSocialLikeIconRes(configService));
				FlipboardUtil.styleAttributionView(likeIcon, false, false);
				likeIcon.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The context must be a FlipboardActivity. The tapped view's tag, set in bindView, is the
		// item the card opens from, and feedItem goes along as the item shown.
		FlipboardActivity flipboardActivity = (FlipboardActivity) getContext();
		FeedItem fromItem = (FeedItem) v.getTag();
		SocialHelper.showSocialCardDialog(flipboardActivity, section, fromItem, feedItem, UsageEvent$SocialCardNavFrom.detail_button);
	}

	@Override
	public void onCommentaryChanged(HasCommentaryItem commentaryHaver) {
		// Rebinds the whole layout, so every band reflects the new counts.
		bindView(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Both observed items are released here; either may be null.
		if (primaryItem != null)
			primaryItem.removeObserver(this);
		if (originalItem != null)
			originalItem.removeObserver(this);
		super.onDetachedFromWindow();
	}

	public final void setToolbarVisible(boolean visible) {
		// Only a real change triggers a redraw.
		if (toolbarVisible != visible) {
			toolbarVisible = visible;
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// While the toolbar is visible, only it is drawn, moved to its own position; the rest of
		// the layout is skipped until the flag clears.
		if (toolbarVisible) {
			canvas.save();
			canvas.translate(toolbar.getLeft(), toolbar.getTop());
			toolbar.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas);
		}
	}
}
