/*
 * Backs a list of the user's sections, filtered and ordered by the owning fragment's current
 * filter, with one row per section showing its title and an image. filterSections must be called
 * with the full section list whenever that list or the filter changes. It rebuilds the held list
 * and notifies the list view, and getCount, getItem and getView all read that held list. Until the
 * first call the held list is empty, so no rows are shown.
 */
package flipboard.gui.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class TocDrawerAdapter extends BaseAdapter {
    final TocDrawerListFragment fragment;
    List<Section> sections;

    private TocDrawerAdapter(TocDrawerListFragment fragment) {
        this.sections = Collections.emptyList();
        this.fragment = fragment;
    }

    TocDrawerAdapter(TocDrawerListFragment tocDrawerListFragment, byte b) {
        this(tocDrawerListFragment);
    }

    @Override // android.widget.Adapter
    public final Object getItem(int position) {
        return getSection(position);
    }

    /**
     * Rebuilds the held list from allSections according to fragment.filter. ALL keeps every
     * non-cover-stories section, PEOPLE keeps titled Flipboard profiles that are not cover
     * stories, and TOPICS keeps titled topics. Any other filter value throws.
     */
    public final void filterSections(List<Section> allSections) {
        ArrayList arrayList = new ArrayList();
        switch (this.fragment.filter) {
            case ALL:
                for (Section section : allSections) {
                    if (!section.isCoverStories()) {
                        arrayList.add(section);
                    }
                }
                break;
            case PEOPLE:
                for (Section section2 : allSections) {
                    if (!section2.isCoverStories() && section2.isFlipboardProfile() && section2.getTitle() != null) {
                        arrayList.add(section2);
                    }
                }
                break;
            case TOPICS:
                for (Section section3 : allSections) {
                    if (section3.isTopic() && section3.getTitle() != null) {
                        arrayList.add(section3);
                    }
                }
                break;
            default:
                throw new IllegalStateException("Unknown filter: " + this.fragment.filter);
        }
        // Only PEOPLE and TOPICS are sorted by title, and both filters drop sections without a
        // title, so compareTo never receives null. ALL keeps the order of allSections.
        if (this.fragment.filter == TocDrawerListFragment$Filter.PEOPLE || this.fragment.filter == TocDrawerListFragment$Filter.TOPICS) {
            Collections.sort(arrayList, new Comparator<Section>() {
                @Override // java.util.Comparator
                public final int compare(Section section, Section section2) {
                    return section.getTitle().compareTo(section2.getTitle());
                }
            });
        }
        this.sections = arrayList;
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public final int getCount() {
        return this.sections.size();
    }

    private Section getSection(int position) {
        return this.sections.get(position);
    }

    @Override // android.widget.Adapter
    public final long getItemId(int position) {
        // Ids are list positions, so after the list is refiltered the same id names a different
        // section.
        return (long) position;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getViewTypeCount() {
        return 1;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public final int getItemViewType(int position) {
        return 0;
    }

    @Override // android.widget.Adapter
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TocDrawerListFragment$Holder holder;
        Section section = getSection(position);
        // A recycled row already carries its holder as its tag. Its image is reset before the new
        // section's image is set.
        if (convertView != null) {
            holder = (TocDrawerListFragment$Holder) convertView.getTag();
            holder.image.reset();
            view = convertView;
        } else {
            LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
            // The row layout is chosen from the filter only when a row is first inflated.
            if (this.fragment.filter == TocDrawerListFragment$Filter.PEOPLE) {
                view = inflater.inflate(R.layout.toc_people_row, parent, false);
            } else {
                view = inflater.inflate(R.layout.toc_topics_row, parent, false);
            }
            holder = new TocDrawerListFragment$Holder();
            view.setTag(holder);
            ButterKnife.bind(holder, view);
            // This setup runs once per inflated row: ButterKnife fills the holder's views, and the
            // image's loading view is turned off.
            holder.image.setDisableLoadingView(true);
        }
        holder.text.setText(section.getTitle());
        if (this.fragment.filter == TocDrawerListFragment$Filter.PEOPLE) {
            holder.image.setImage(section.tocSection.getImage());
        } else {
            // Non-people rows take the image URL of the section's brick, or null when the section
            // has none.
            holder.image.setImage(section.tocSection.brick != null ? section.tocSection.brick.getImageURL() : null);
        }
        return view;
    }
}
