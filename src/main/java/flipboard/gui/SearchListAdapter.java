/*
 * Feeds a list of mixed search rows from one list of SearchResultItem entries. getItemViewType
 * maps each item's feedType, ignoring case, to one of nine row types. getView then inflates a
 * layout for that type or reuses a recycled one, keeping its child views in a holder stored as the
 * view tag. The add, insert, sort, remove and clear methods call checkUiThread before changing the
 * list and notifyDataSetChanged after. Header and loading rows are not clickable.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.SearchResultItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An adapter for search suggestions / results
 */
public final class SearchListAdapter extends BaseAdapter implements Filterable {
    /**
     * List position is also the item id. The public methods below call checkUiThread and notify
     * the list, which direct edits to this field do not.
     */
    final List<SearchResultItem> items = new ArrayList<SearchResultItem>();
    private Context context;
    private LayoutInflater inflater;

    public SearchListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // row types
    private static final int TYPE_TOPIC = 0;
    /**
     * These values must stay between 0 and getViewTypeCount() - 1, because the list recycles views
     * by type index.
     */
    private static final int TYPE_MAGAZINE = 1;
    private static final int TYPE_SOURCE_OR_PROFILE = 2;
    private static final int TYPE_SEE_ALL = 3;
    private static final int TYPE_SECTION_HEADER_SEARCH = 4;
    private static final int TYPE_SERVICE_HEADER = 5;
    private static final int TYPE_OTHER = 6;
    private static final int TYPE_SEE_MORE_RESULTS = 7;
    private static final int TYPE_LOADING = 8; // loading indicator

    @Override
    public int getViewTypeCount() {
        // Equals the number of row types, 0 to 8. A new type needs this raised and a new constant
        // below 9 + 1.
        return 9;
    }

    @Override
    public int getItemViewType(int position) {
        // A position out of range, or a feedType matching none of the constants, gives -1, the
        // adapter value for a view type that is not recycled.
        if (position < items.size() && !items.isEmpty()) {
            String type = items.get(position).feedType;
            if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_TOPIC)) {
                return TYPE_TOPIC;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MAGAZINE)) {
                return TYPE_MAGAZINE;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_SOURCE) ||
                    type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_PROFILE)) {
                return TYPE_SOURCE_OR_PROFILE;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_MORE)) {
                return TYPE_SEE_ALL;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
                return TYPE_SECTION_HEADER_SEARCH;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_HEADER_TOP)) {
                return TYPE_SERVICE_HEADER;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT)) {
                return TYPE_OTHER;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                return TYPE_SEE_MORE_RESULTS;
            } else if (type.equalsIgnoreCase(SearchResultItem.FEED_TYPE_LOADING)) {
                return TYPE_LOADING;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted, removed or sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // For a position past the end, the recycled view is returned unchanged, which may be null.
        if (position < items.size() && !items.isEmpty()) {
            SearchResultItem item = items.get(position);
            int type = getItemViewType(position);
            View view = null;

            switch (type) {
                case TYPE_LOADING: {
                    view = convertView;
                    if (view == null) {
                        view = View.inflate(context, R.layout.content_drawer_row_loading, null);
                    }
                    break;
                }
                case TYPE_OTHER: {
                    view = convertView;
                    SearchResultHolder holder = null;
                    if (view != null) {
                        // A recycled row still holds the previous item's icon, so the icon is
                        // reset before it is rebound.
                        holder = (SearchResultHolder) view.getTag();
                        holder.listIcon.reset();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_search_result, null);
                        holder = new SearchResultHolder();
                        view.setTag(holder);
                        holder.topText = (RowTextView) view.findViewById(R.id.toptext);
                        holder.topTextSuffix = (RowTextView) view.findViewById(R.id.toptext_suffix);
                        holder.bottomText = (RowTextView) view.findViewById(R.id.bottomtext);
                        holder.verifiedImage = (FLImageView) view.findViewById(R.id.verified_image);
                        holder.listIcon = (FLImageView) view.findViewById(R.id.listview_icon);
                    }

                    final RowTextView topText = holder.topText;
                    final RowTextView bottomText = holder.bottomText;
                    final FLImageView listIcon = holder.listIcon;
                    listIcon.setAlign(FLImageView$Align.FILL);

                    // findViewById returns null when the layout lacks an id, so each text view is
                    // checked before use.
                    if (topText != null) {
                        topText.setText(item.title);
                    }
                    if (bottomText != null) {
                        // A null or empty description hides the second line instead of leaving a
                        // blank gap.
                        if (item.description != null && !item.description.equals("")) {
                            ViewUtil.setVisibility(bottomText, View.VISIBLE);
                            bottomText.setText(item.description);
                        } else {
                            ViewUtil.setVisibility(bottomText, View.GONE);
                        }
                    }
                    if (item.imageURL != null) {
                        // Results whose category contains "users" get a round-clipped icon; all
                        // others get a square one.
                        if (item.category != null && item.category.contains("users")) {
                            listIcon.setClipRound(true);
                        } else {
                            listIcon.setClipRound(false);
                        }
                        ViewUtil.setVisibility(listIcon, View.VISIBLE);

                        // A value starting with "R.drawable" names a bundled drawable looked up in
                        // the app's package. A lookup result of 0 means no such resource, and then
                        // no bitmap is set.
                        if (item.imageURL.startsWith("R.drawable")) {
                            int resId = context.getResources().getIdentifier(item.imageURL, "drawable", FlipboardManager.sharedInstance.appContext.getPackageName());
                            if (resId != 0) {
                                listIcon.setBitmap(resId);
                            }
                        } else {
                            listIcon.setImage(item.imageURL);
                        }

                        // favicons get a smaller icon size
                        ViewGroup.LayoutParams params = listIcon.getLayoutParams();
                        if (item.isFavicon) {
                            params.width = context.getResources().getDimensionPixelSize(R.dimen.small_icon_size);
                            params.height = context.getResources().getDimensionPixelSize(R.dimen.small_icon_size);
                        } else {
                            params.width = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                            params.height = context.getResources().getDimensionPixelSize(R.dimen.row_icon_size);
                        }
                    } else {
                        ViewUtil.setVisibility(listIcon, View.GONE);
                    }
                    final RowTextView topTextSuffix = holder.topTextSuffix;
                    if (topTextSuffix != null) {
                        final String suffix = item.titleSuffix;
                        // A null suffix is still written, so a recycled row does not keep the last
                        // item's suffix.
                        if (suffix != null) {
                            topTextSuffix.setText(suffix);
                        } else {
                            topTextSuffix.setText(null);
                        }
                    }

                    break;
                }

                case TYPE_SERVICE_HEADER: {
                    // header
                    view = convertView;
                    RowHolder holder = null;
                    if (view != null) {
                        holder = (RowHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_search_header, null);
                        holder = new RowHolder();
                        holder.title = (RowTextView) view.findViewById(R.id.title);
                        holder.icon = (FLImageView) view.findViewById(R.id.icon);
                        view.setTag(holder);
                    }

                    // The header title is always uppercased. It must not be null here.
                    holder.title.setText(item.title.toUpperCase());

                    // get service icon
                    ConfigService service = FlipboardManager.sharedInstance.getConfigService(item.service);
                    // A missing service config or icon hides the icon view rather than showing a
                    // stale one.
                    if (service != null && service.getIcon() != null) {
                        holder.icon.setImage(service.getIcon());
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.GONE);
                    }

                    if (item.bannerColor != null) {
                        try {
                            // The color string is trimmed before parsing, so "#FF0000 " still
                            // parses. Color.parseColor throws IllegalArgumentException for an
                            // unknown color, and that case falls back to the default banner style.
                            view.setBackgroundColor(Color.parseColor(item.bannerColor.trim()));
                            holder.title.setTextColor(FlipboardManager.sharedInstance.appContext.getResources().getColor(R.color.white));
                        } catch (IllegalArgumentException iae) {
                            iae.printStackTrace();

                            // original ui
                            applyBannerStyle(view, holder);
                        }
                    } else {
                        // original ui
                        applyBannerStyle(view, holder);
                    }
                    break;
                }

                case TYPE_SECTION_HEADER_SEARCH: {
                    // header
                    view = convertView;
                    RowHolder holder = null;
                    if (view != null) {
                        holder = (RowHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.content_drawer_row_header, null);
                        holder = new RowHolder();
                        holder.title = (RowTextView) view.findViewById(R.id.title);
                        // The margin is applied only when the layout is first inflated; recycled
                        // views keep it.
                        holder.title.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.row_header_text_smaller));
                        view.setTag(holder);
                    }

                    // A null title leaves the text view untouched.
                    if(item.title != null) {
                        holder.title.setText(item.title.toUpperCase());
                    }
                    break;
                }

                case TYPE_TOPIC: {
                    // topic buttons
                    TopicHolder holder = null;
                    view = convertView;
                    if (view != null) {
                        holder = (TopicHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.topic_search_result, null);
                        holder = new TopicHolder();
                        holder.text = (FLLabelTextView) view.findViewById(R.id.topic_tag);
                        view.setTag(holder);
                    }

                    holder.text.setText(item.title.toUpperCase());
                    break;
                }

                // Unknown types, which return -1 from getItemViewType, also fall into this branch
                // and get the source or profile layout.
                case TYPE_SOURCE_OR_PROFILE:
                default: {
                    // source or profile
                    SourceProfileHolder holder = null;
                    view = convertView;
                    if (view != null) {
                        holder = (SourceProfileHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.source_profile_search_result, null);
                        holder = new SourceProfileHolder();
                        holder.image = (FLImageView) view.findViewById(R.id.result_icon);
                        holder.title = (UsernameTextView) view.findViewById(R.id.title_text);
                        holder.subtitle = (FLLabelTextView) view.findViewById(R.id.sub_title_text);
                        view.setTag(holder);
                    }

                    holder.image.setImage(item.imageURL);
                    holder.title.setText(item.title);
                    holder.title.setVerifiedType(item.verifiedType);
                    // A null description is shown as empty text, so a recycled row loses the old
                    // description.
                    holder.subtitle.setText(item.description != null ? item.description : "");
                    break;
                }

                case TYPE_MAGAZINE: {
                    // magazine
                    MagazineHolder holder = null;
                    view = convertView;
                    if (view != null) {
                        holder = (MagazineHolder) view.getTag();
                    } else {
                        view = inflater.inflate(R.layout.magazine_search_result, null);
                        holder = new MagazineHolder();
                        holder.image = (FLImageView) view.findViewById(R.id.magazine_image);
                        holder.title = (FLLabelTextView) view.findViewById(R.id.title_text);
                        holder.author = (FLLabelTextView) view.findViewById(R.id.author_name);
                        holder.description = (FLTextView) view.findViewById(R.id.desc_text);
                        holder.metrics = (FLLabelTextView) view.findViewById(R.id.magazine_metrics);
                        view.setTag(holder);
                    }

                    holder.image.setImage(item.imageURL);
                    holder.title.setText(item.title);
                    holder.description.setText(item.description != null ? item.description : "");
                    // The author name is placed in the localized byline format; with no author the
                    // line is blank.
                    holder.author.setText(item.magazineAuthor != null ? String.format(this.context.getString(R.string.toc_magazine_byline), item.magazineAuthor) : "");
                    holder.metrics.setText(item.metricsDisplay != null ? item.metricsDisplay : "");
                    break;
                }

                case TYPE_SEE_MORE_RESULTS:
                case TYPE_SEE_ALL: {
                    // see all
                    SeeAllHolder holder = null;
                    view = convertView;
                    if (view != null) {
                        holder = (SeeAllHolder) view.getTag();
                    } else {
                        view = View.inflate(context, R.layout.search_see_all, null);
                        holder = new SeeAllHolder();
                        holder.text = (FLLabelTextView) view.findViewById(R.id.see_all_text);
                        view.setTag(holder);
                    }

                    // Collapsed rows must be SearchCategoryItem instances, since the item is cast
                    // to read how many children it holds. Example: 4 children give the "show n
                    // more" format with 4.
                    if (type == TYPE_SEE_MORE_RESULTS) {
                        SearchCategoryItem cat = (SearchCategoryItem) item;
                        final String moreFormat = cat.owner.getContext().getString(R.string.show_n_more_results_format);
                        holder.text.setText(Format.format(moreFormat, cat.children.size()));
                    } else {
                        String seeAll = context.getString(R.string.see_all_search_results);
                        // The see-all text puts the item's title into its format string.
                        holder.text.setText(String.format(seeAll, item.title));
                    }
                    break;
                }
            }

            return view;
        }

        return convertView;
    }


    /**
     * Applies the default header gradient and title color. It is used both with no bannerColor and
     * with one that fails to parse, so a recycled header never keeps an earlier banner color.
     */
    private static void applyBannerStyle(View view, RowHolder holder) {
        view.setBackgroundResource(R.drawable.content_guide_row_header_gradient);
        holder.title.setTextColor(FlipboardManager.sharedInstance.appContext.getResources().getColor(R.color.content_drawer_title));
    }

    @Override
    public boolean isEnabled(int position) {
        // Loading rows and both header types are disabled. Every other type, including -1, is
        // clickable.
        int type = getItemViewType(position);
        if (type != TYPE_LOADING
                && type != TYPE_SERVICE_HEADER
                && type != TYPE_SECTION_HEADER_SEARCH) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void addItem(SearchResultItem item) {
        // Each change runs checkUiThread with a label naming the operation, then notifies the
        // list.
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:add_item");
        items.add(item);
        notifyDataSetChanged();
    }

    public void insertItem(int index, SearchResultItem item) {
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:add_index_item");
        // List.add(index, ...) throws IndexOutOfBoundsException when index is negative or greater
        // than the size.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void addItems(List<SearchResultItem> items) {
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:addAll_items");
        // Appends the given items in order after the current ones.
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public void sortSegment(Comparator<SearchResultItem> comp, int indexStart) {
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:sortSegment");
        // Sorts only the tail from indexStart through a subList view, so rows before it stay in
        // place. Example: with 5 items and indexStart 2, positions 2 to 4 are reordered. An
        // indexStart at or past the size does nothing and sends no notification.
        if (items.size() > indexStart) {
            List<SearchResultItem> list = items.subList(indexStart, items.size());
            Collections.sort(list, comp);
            notifyDataSetChanged();
        }
    }

    public int removeItem(SearchResultItem item) {
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:remove_item");
        // Removes the first item equal to the given one and returns its former index, or -1 with
        // no notification when it is absent.
        int indexOfRemoved = items.indexOf(item);
        if (indexOfRemoved >= 0) {
            items.remove(indexOfRemoved);
            notifyDataSetChanged();
        }
        return indexOfRemoved;
    }

    public void clear() {
        FlipboardManager.sharedInstance.checkUiThread("SearchListAdapter:clear");
        // Empties the list and notifies, so every row is removed from the view.
        items.clear();
        notifyDataSetChanged();
    }
}
