/*
 * bindSection stores the section and subscribes to its sidebar groups. Each emission passes the
 * first group, or null when there are no groups, to showMagazines, which rebuilds the rows from
 * scratch. Each row carries its magazine as its tag, and onClick turns that tag into a new Section
 * opened with the source "profile".
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.item.DetailItem;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.util.SocialHelper;

import java.util.List;

import rx.functions.Action1;

/**
 * The profile page's summary on tablets (inflated from profile_summary_layout): the profile's
 * magazines from its first sidebar group, one row each, or a message when the profile is private
 * or has none. A tap on a row opens that magazine.
 */
public class ProfileSummaryItemView extends LinearLayout implements DetailItem, View.OnClickListener {
    FLTextView titleView;
    LinearLayout rowContainer;
    FLTextView emptyStateTextView;
    /**
     * Set only by a bindSection call with a non-null section; showMagazines reads it, so it must
     * not run before that.
     */
    Section section;
    private FeedItem item;

    public ProfileSummaryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (FLTextView) findViewById(R.id.title);
        rowContainer = (LinearLayout) findViewById(R.id.profile_summary_rows);
        emptyStateTextView = (FLTextView) findViewById(R.id.empty_state_text);
    }

    @Override
    public void bindSection(final Section section, FeedItem item) {
        this.item = item;
        // A null section keeps the item but leaves the views and the subscription untouched.
        if (section == null) {
            return;
        }
        this.section = section;
        // Each emission redraws the list, so a later sidebar update replaces the rows instead of
        // adding to them.
        section.getSidebarObservable().subscribe(new Action1<List<SidebarGroup>>() {
            @Override
            public void call(List<SidebarGroup> groups) {
                showMagazines(groups.isEmpty() ? null : groups.get(0));
            }
        });
    }

    void showMagazines(SidebarGroup group) {
        // Cleared first in every case, so the empty message never appears next to old rows.
        rowContainer.removeAllViews();
        // A private profile takes precedence over any magazines the group may hold.
        boolean privateProfile = section.matchesPageKey("privateProfile");
        if (privateProfile || group == null || group.items == null || group.items.isEmpty()) {
            titleView.setVisibility(View.GONE);
            emptyStateTextView.setVisibility(View.VISIBLE);
            if (privateProfile) {
                emptyStateTextView.setText(getResources().getString(R.string.profile_view_user_has_private_profile));
            } else {
                // Fallback name used when the profile link is missing or its title is empty; the
                // message format then receives the word User.
                String title = "User";
                FeedSectionLink profileSectionLink = section.getMeta().profileSectionLink;
                if (profileSectionLink != null && !StringUtil.isEmpty(profileSectionLink.title)) {
                    title = profileSectionLink.title;
                }
                emptyStateTextView.setText(Format.format(getResources().getString(R.string.profile_view_user_has_no_magazines_message_format), title));
            }
            return;
        }
        // Both visibilities are set here because the view may still be showing the empty message
        // from an earlier call.
        emptyStateTextView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(group.title);
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.item_space);
        for (FeedItem magazine : group.items) {
            FLTextView row = new FLTextView(getContext());
            row.setText(magazine.getTitle());
            row.setPadding(0, itemSpace, 0, itemSpace);
            row.setTag(magazine);
            row.setOnClickListener(this);
            rowContainer.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Rows get this listener together with a FeedItem tag in showMagazines, so the tag is the
        // magazine to open.
        FeedItem magazine = (FeedItem) v.getTag();
        Bundle args = new Bundle();
        args.putString("source", "profile");
        SocialHelper.openSection(new Section(magazine), getContext(), args);
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    public void setBlend(boolean blend) {
    }
}
