/*
 * Feeds a list with two row kinds, headers (type 0, disabled) and items (type 1), and also serves
 * as the list's click listener. An item with children pushes a new page with its own child adapter
 * onto the activity's ViewFlipper. Any other item ends the activity, returning its section id.
 * Paged loads call setSubsectionInfo and then addItemsAndReload, which skips keys seen before
 * using the static loadedPages set. That set is shared by every instance until resetCache clears
 * it.
 */
package flipboard.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of SubsectionActivity: group headers and subsection items. Tapping an item with children
 * opens them on a new page of the activity's flipper; tapping any other item returns its section
 * id ("sid") to the caller.
 */
final class SubsectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /** The page keys already added, shared by all lists until resetCache, so no page is added twice. */
    private static final Set<String> loadedPages = new HashSet<>();

    final SubsectionActivity activity;
    /**
     * This is the list passed in, changed in place by setItems and addItemsAndReload, so it must
     * support clear and addAll.
     */
    List<ContentDrawerListItem> items;
    /** The page key of the items added last, as the server gave it. */
    String subsectionInfo;

    SubsectionAdapter(SubsectionActivity activity, List<ContentDrawerListItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * The lock matches the one in addItemsAndReload, since the static set is shared across all
     * adapters.
     */
    static void resetCache() {
        synchronized (loadedPages) {
            loadedPages.clear();
        }
    }

    /**
     * The contents are replaced without notifyDataSetChanged, so the caller has to notify the list
     * itself.
     */
    final void setItems(List<ContentDrawerListItem> newItems) {
        items.clear();
        items.addAll(newItems);
    }

    final void setSubsectionInfo(String pageKey) {
        // The key stays until it is replaced, so a later page added under the same key is dropped.
        subsectionInfo = pageKey;
    }

    /**
     * Adds a loaded page unless a page with the same key was already added.
     */
    final void addItemsAndReload(List<ContentDrawerListItem> newItems) {
        // A null key skips the check, so such pages are always appended.
        if (subsectionInfo != null) {
            synchronized (loadedPages) {
                // Set.add returns false for a key already present: once "p2" has been added, a
                // second call with "p2" returns here, even from a different adapter.
                if (!loadedPages.add(subsectionInfo)) {
                    return;
                }
            }
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final ContentDrawerListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getViewTypeCount() {
        // Two view types keep recycling from ever handing a header layout to an item row, or an
        // item layout to a header.
        return 2;
    }

    @Override
    public final int getItemViewType(int position) {
        return getItem(position) instanceof ContentDrawerListItemHeader ? 0 : 1;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Headers are disabled, so they can't be clicked and onItemClick only ever sees items.
        return getItemViewType(position) == 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ContentDrawerListItem item = getItem(position);
        if (getItemViewType(position) == 0) {
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.content_drawer_row_header, null);
            }
            ((TextDisplay) convertView.findViewById(R.id.title)).setText(item.getTitle());
            return convertView;
        }
        ViewHolder holder;
        // The view holder caches the five lookups in the row's tag; a recycled type-1 row always
        // carries one, because only this branch creates those rows.
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.subsection_row, null);
            holder = new ViewHolder(this);
            holder.imageView = (FLImageView) convertView.findViewById(R.id.image);
            holder.primaryView = (TextDisplay) convertView.findViewById(R.id.title);
            holder.secondaryView = (TextDisplay) convertView.findViewById(R.id.description);
            holder.tertiaryView = (TextDisplay) convertView.findViewById(R.id.title_suffix);
            holder.quaternaryView = (TextDisplay) convertView.findViewById(R.id.unread_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String icon = item.getIcon();
        // Visibility is set in both branches because a recycled row may still show the previous
        // item's image.
        if (icon != null && !item.hideImageURL()) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImage(icon);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.primaryView.setText(item.getTitle());
        setOptionalText(holder.secondaryView, item.getDescription());
        setOptionalText(holder.tertiaryView, item.getTitleSuffix());
        int unread = item.getUnreadCount();
        // The badge shows only for a positive count: 3 shows "3", while 0 hides the view.
        setOptionalText(holder.quaternaryView, unread > 0 ? String.valueOf(unread) : null);
        return convertView;
    }

    private static void setOptionalText(TextDisplay view, String text) {
        // A null or empty text hides the view; a non-empty one makes it visible again, because a
        // recycled row may have been hidden.
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ContentDrawerListItem item = getItem(position);
        List<ContentDrawerListItem> children = item.getChildren();
        if (children != null && !children.isEmpty()) {
            View page = View.inflate(activity, R.layout.choose_account_item_list, null);
            ListView list = (ListView) page.findViewById(R.id.list_view);
            // The child adapter gets a copy of the children, so its in-place edits never reach the
            // parent item's list.
            SubsectionAdapter childAdapter = new SubsectionAdapter(activity, new java.util.ArrayList<>(children));
            list.setAdapter(childAdapter);
            list.setOnItemClickListener(childAdapter);
            // The empty placeholder is hidden because this list is known to have children.
            page.findViewById(R.id.empty_container).setVisibility(View.GONE);
            activity.viewFlipper.addView(page);
            // The animations are set before showNext so that this transition slides the new page
            // in from the end.
            activity.viewFlipper.setInAnimation(activity, R.anim.slide_in_from_end);
            activity.viewFlipper.setOutAnimation(activity, R.anim.stack_push);
            activity.viewFlipper.showNext();
            return;
        }
        Intent result = new Intent();
        if (item instanceof FeedItem) {
            FeedItem feedItem = (FeedItem) item;
            // The sid is the section's remoteid when the item has a section, otherwise the item's
            // own remoteid; items that are not a FeedItem return an intent without a sid.
            result.putExtra("sid", feedItem.section != null ? feedItem.section.remoteid : feedItem.remoteid);
            if (feedItem.groupId != null) {
                result.putExtra("extra_section_group_id", feedItem.groupId);
            }
        }
        activity.setResult(SubsectionActivity.RESULT_OK, result);
        activity.finish();
        // Called after finish, this replaces the exit animation with a fade.
        activity.overridePendingTransition(0, R.anim.fade_out);
    }
}
