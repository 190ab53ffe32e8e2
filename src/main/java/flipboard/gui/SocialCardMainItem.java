/*
 * A card for one feed item that inflates its own layout, keeps its image and two text views, and
 * on tap opens that item in DetailActivity. A tap does nothing until feedItem is set.
 */
package flipboard.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

public class SocialCardMainItem extends FLRelativeLayout {

	public FeedItem feedItem;

	public Section section;

	public FLImageView itemImage;

	public FLStaticTextView topTextView;
	
	public FLLabelTextView bottomTextView;

	public SocialCardMainItem(Context context) {
		this(context, null);
	}

	public SocialCardMainItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SocialCardMainItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so the layout's views become children of this view.
		inflater.inflate(R.layout.social_card_main_item, this, true);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Looks up the views added by the constructor's inflate.
		itemImage = (FLImageView) findViewById(R.id.item_image);
		topTextView = (FLStaticTextView) findViewById(R.id.toptext);
		bottomTextView = (FLLabelTextView) findViewById(R.id.bottomtext);
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (feedItem != null) {
					FeedItem item = feedItem;
					// A section is built from the item; its remote id names it both in the intent
					// and in the user's section list.
					Section section = new Section(item);
					
					Bundle bundle = new Bundle();
					bundle.putString("source", "authorPopover");
					Intent intent = new Intent(getContext(), DetailActivity.class);
					intent.putExtra("sid", section.tocSection.remoteid);
					intent.putExtra("extra_current_item", item.id);

					// Adds the section to the current user only when no section with that remote
					// id exists, so repeated taps add it once.
					if (FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(section.tocSection.remoteid) == null) {
						FlipboardManager.sharedInstance.currentUser.addSection(section);
					}

					getContext().startActivity(intent);
				}
			}
		});
	}

}
