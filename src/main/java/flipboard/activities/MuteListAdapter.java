/*
 * Builds a flat list of header, source-domain and author items from activity.stateHolder.data. Up
 * to three groups appear in order, each only when non-empty and each after its own header: muted
 * source domains, authors hidden everywhere, and authors hidden in cover stories. Author groups
 * are sorted with AuthorComparator. For example, two domains and one author occupy positions 0
 * (header), 1–2 (domains), 3 (header) and 4 (author). getView picks the layout from the item's
 * class and attaches a check listener that receives the item and its checkbox.
 */
package flipboard.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.ConfigService;
import flipboard.model.UserState;
import flipboard.model.UserState$MutedAuthor;
import flipboard.service.Section;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class MuteListAdapter extends ArrayAdapter<Object> {
    final MuteActivity activity;
    List<AuthorItem> authorItems;
    /**
     * authorItems and sectionAuthorItems stay null when their group is empty, while
     * sourceDomainItems always starts as an empty list.
     */
    List<AuthorItem> sectionAuthorItems;
    List<SourceDomainItem> sourceDomainItems = new ArrayList<>();

    MuteListAdapter(MuteActivity activity) {
        // The resource ids are 0 because getView inflates its own layouts.
        super(activity, 0, 0);
        this.activity = activity;
        if (!activity.stateHolder.data.mutedSourceDomains.isEmpty()) {
            add(new HeaderItem(this, activity.getString(R.string.settings_muted_authors_title)));
            for (String mutedSource : activity.stateHolder.data.mutedSourceDomains) {
                SourceDomainItem sourceDomainItem = new SourceDomainItem(this, mutedSource);
                sourceDomainItems.add(sourceDomainItem);
                add(sourceDomainItem);
            }
        }
        if (activity.stateHolder.data.mutedAuthors.size() > 0) {
            add(new HeaderItem(this, activity.getString(R.string.hidden_everywhere)));
            authorItems = buildAuthorItems(activity.stateHolder.data.mutedAuthors);
        }
        List<UserState$MutedAuthor> mutedCoverStoriesAuthors = activity.stateHolder.data.mutedAuthorsForSectionIdentifiers.get(Section.COVER_STORIES_REMOTEID);
        if (mutedCoverStoriesAuthors != null && mutedCoverStoriesAuthors.size() > 0) {
            add(new HeaderItem(this, Format.format(activity.getString(R.string.hidden_in_section_format), activity.getString(R.string.cover_stories_section_name))));
            sectionAuthorItems = buildAuthorItems(mutedCoverStoriesAuthors);
        }
    }

    /**
     * Sorts first, then appends to the adapter, so the list order follows AuthorComparator rather
     * than the stored order; the sorted list is also returned for the caller's field.
     */
    private List<AuthorItem> buildAuthorItems(List<UserState$MutedAuthor> mutedAuthors) {
        List<AuthorItem> tmpAuthorItems = new ArrayList<>(mutedAuthors.size());
        for (UserState$MutedAuthor author : mutedAuthors) {
            AuthorItem item = new AuthorItem(this, author);
            tmpAuthorItems.add(item);
        }
        Collections.sort(tmpAuthorItems, new AuthorComparator(this));
        for (AuthorItem item : tmpAuthorItems) {
            add(item);
        }
        return tmpAuthorItems;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Only author rows report as enabled; headers and source-domain rows are not selectable as
        // list items, though their checkboxes still take clicks.
        return getItem(position) instanceof AuthorItem;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        View row = null;
        // A row is inflated on every call and the recycled view is ignored, so no state leaks
        // between item kinds.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        Object item = getItem(position);
        if (item instanceof HeaderItem) {
            row = inflater.inflate(R.layout.content_drawer_row_header, viewGroup, false);
            ((TextDisplay) row.findViewById(R.id.title)).setText(((HeaderItem) item).title);
        } else if (item instanceof AuthorItem) {
            final AuthorItem authorItem = (AuthorItem) item;
            row = inflater.inflate(R.layout.mute_list_row, viewGroup, false);
            final ConfigService service = activity.manager.getConfigService(authorItem.author.serviceName);
            FLImageView serviceIcon = (FLImageView) row.findViewById(R.id.service_icon);
            // The icon is set only when both the icon view and the service's 64-pixel URL exist.
            if (serviceIcon != null && service.icon64URL != null) {
                serviceIcon.setImage(service.icon64URL);
            }
            ((TextDisplay) row.findViewById(R.id.author_name)).setText(authorItem.getDisplayName());
            final CheckBox check = (CheckBox) row.findViewById(R.id.checkmark);
            // The box reflects the item's own checked flag rather than stored state, so toggles
            // survive rebinding while the adapter lives.
            check.setChecked(((AuthorItem) item).checked);
            check.setOnClickListener(new AuthorCheckListener(this, authorItem, check));
        } else if (item instanceof SourceDomainItem) {
            final SourceDomainItem sourceDomainItem = (SourceDomainItem) item;
            row = inflater.inflate(R.layout.mute_list_row, viewGroup, false);
            // Domain rows reuse the author row layout without the service icon.
            row.findViewById(R.id.service_icon).setVisibility(View.GONE);
            ((TextDisplay) row.findViewById(R.id.author_name)).setText(sourceDomainItem.domain);
            final CheckBox check = (CheckBox) row.findViewById(R.id.checkmark);
            check.setChecked(sourceDomainItem.checked);
            check.setOnClickListener(new SourceCheckListener(this, sourceDomainItem, check));
        }

        return row;
    }
}
