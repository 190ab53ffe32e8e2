/*
 * Builds and carries one flip page. The scoring constructor gathers at most one item per template
 * area, with an inline sidebar's pagebox item first, scores every item against every area using
 * computeScore plus an order bonus, assigns them greedily and sums the chosen scores into score.
 * The other constructors make fixed one-item pages. setHeader derives headerItem and header from
 * the last item once items are set. writeToParcel and CREATOR save the page by template name, type
 * name and item ids and look the items up again in the section, with isValid telling whether that
 * lookup worked.
 */
package flipboard.gui.section;

import android.os.Parcel;
import android.os.Parcelable;

import flipboard.app.FlipboardApplication;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * One flip page of a section: the items it shows, one per area of its template, and the score the
 * items got in those areas. Item i is shown in area i.
 */
public class Group implements Parcelable {
    /**
     * Null after a restore when no template was found for the saved name; isValid then fails.
     */
    public SectionPageTemplate template;
    /**
     * Kept in area order; it can be shorter than the template's area count when too few candidates
     * were given.
     */
    public List<FeedItem> items;
    /**
     * How well the items fit the template's areas; SectionGroupBuilder keeps the best.
     */
    public int score;
    /**
     * Number of the page's first item in the feed, counted from 1; 0 until the builder sets it.
     */
    public int position;
    /**
     * The scoring constructor leaves this REGULAR; the one-item constructor sets the type it is
     * given.
     */
    public Group$Type type = Group$Type.REGULAR;
    /**
     * Set on the pages a franchise ("group" item) is split into.
     */
    public FranchiseInfo franchise;
    /**
     * The inline sidebar placed on this page, if any.
     */
    public SidebarGroup sidebarGroup;
    /**
     * The sidebar shown by the page's pagebox item, and whether it is shown.
     */
    public SidebarGroup pagebox;
    public boolean showPagebox;
    /**
     * The franchise item whose items fill the page, shown as the page header.
     */
    public FeedItem headerItem;
    /**
     * Built by setHeader together with headerItem; null when the last item has no parentGroup.
     */
    public GroupHeader header;
    public boolean hideTitle;
    public boolean homeFeedCover;
    public boolean isAppCover;
    /**
     * Set once the page's items have been reported as displayed.
     */
    public boolean itemsLogged;
    /**
     * The section the items come from, to find them again after a restore.
     */
    String sectionId;

    /**
     * Scores the first items of candidates against the template's areas and places each in the
     * area it suits best; with fewer candidates than areas they fill the areas in order. An inline
     * sidebar takes one area as a pagebox item. candidates is left as it is.
     */
    public Group(Section section, SectionPageTemplate template, List<FeedItem> candidates, SidebarGroup sidebarGroup, boolean portrait, int width, int height) {
        this.template = template;
        // The section's TOC remote id is saved by writeToParcel so CREATOR can find the section
        // again.
        sectionId = section != null ? section.tocSection.remoteid : null;
        // portrait selects the area set here and also which width and height each area reports
        // below.
        List<SectionPageTemplate$Area> areas = template.getAreas(portrait);
        int areaCount = areas.size();
        List<FeedItem> chosen = new ArrayList<>(areaCount);
        // The pagebox item is added before any candidate, so it always takes one area and, in the
        // greedy case, the largest order bonus.
        if (sidebarGroup != null) {
            FeedItem pageboxItem = new FeedItem("pagebox");
            pageboxItem.id = "pagebox-" + sidebarGroup.groupId;
            chosen.add(pageboxItem);
            this.sidebarGroup = sidebarGroup;
            pagebox = sidebarGroup;
            showPagebox = true;
        }
        // Candidates are taken from the front in feed order until every area has an item; later
        // candidates are not looked at.
        for (int i = 0; i < candidates.size() && chosen.size() < areaCount; i++) {
            chosen.add(candidates.get(i));
        }

        FeedItem[] placed = new FeedItem[areaCount];
        // With fewer items than areas no choice is made: item i goes to area i, the trailing areas
        // stay empty, and score gets no order bonus.
        if (chosen.size() < areaCount) {
            for (int i = 0; i < chosen.size(); i++) {
                placed[i] = chosen.get(i);
                score += computeScore(width, height, areas.get(i), section, chosen.get(i), portrait, null);
            }
        } else {
            // Greedy: the best remaining item and area pair is placed first. Earlier feed items get
            // a bonus in larger areas, so the feed's order shows in the page.
            int[][] scores = new int[chosen.size()][areaCount];
            for (int i = 0; i < chosen.size(); i++) {
                for (int a = 0; a < areaCount; a++) {
                    SectionPageTemplate$Area area = areas.get(a);
                    // Area sides are fractions of the page, so fraction is the share it covers; a
                    // half-width, half-height area gives 0.25.
                    float fraction = area.getWidth(portrait) * area.getHeight(portrait);
                    // Example: with 3 items and an area of fraction 0.5, item 0 gets a bonus of 3
                    // × 0.5 × 100 = 150 and item 2 gets 50.
                    scores[i][a] = computeScore(width, height, area, section, chosen.get(i), portrait, null)
                            + (int) ((chosen.size() - i) * fraction * 100);
                }
            }
            // In this branch chosen.size() equals areaCount, so each round places one item and
            // every area ends up filled.
            boolean[] itemUsed = new boolean[chosen.size()];
            for (int n = 0; n < areaCount; n++) {
                int bestItem = -1;
                int bestArea = -1;
                for (int i = 0; i < chosen.size(); i++) {
                    // The !itemUsed[i] test in the loop condition skips items already placed.
                    for (int a = 0; a < areaCount && !itemUsed[i]; a++) {
                        // The strict > keeps the first pair found on a tie, so lower item and area
                        // indexes win.
                        if (placed[a] == null && (bestItem < 0 || scores[i][a] > scores[bestItem][bestArea])) {
                            bestItem = i;
                            bestArea = a;
                        }
                    }
                }
                // bestItem is never -1 here, because every round still has an unused item and an
                // empty area.
                itemUsed[bestItem] = true;
                placed[bestArea] = chosen.get(bestItem);
                // The summed score here includes each item's order bonus.
                score += scores[bestItem][bestArea];
            }
        }
        // Empty areas are skipped, so items keeps area order and holds no nulls.
        items = new ArrayList<>(areaCount);
        for (FeedItem item : placed) {
            if (item != null) {
                items.add(item);
            }
        }
        // Runs last because it reads the final last item.
        setHeader();
    }

    /**
     * A page holding one item.
     */
    public Group(Section section, SectionPageTemplate template, FeedItem item, Group$Type type) {
        this.template = template;
        sectionId = section != null ? section.tocSection.remoteid : null;
        this.type = type;
        // item may be null; CREATOR passes null and clears the list right after.
        items = new ArrayList<>(1);
        items.add(item);
        // setHeader accepts a null item, which CREATOR relies on.
        setHeader();
    }

    /**
     * A page given over to one sidebar, such as an education module.
     */
    public Group(Section section, SidebarGroup sidebarGroup) {
        this(section, SectionGroupBuilder.getBackupTemplate(), new FeedItem("pagebox"), Group$Type.REGULAR);
        // The id has the form "pagebox-" plus the group id, the same form the scoring constructor
        // uses.
        items.get(0).id = "pagebox-" + sidebarGroup.groupId;
        this.sidebarGroup = sidebarGroup;
        pagebox = sidebarGroup;
        showPagebox = true;
    }

    /**
     * Only the last item is checked, so a page whose last item came from a franchise gets that
     * franchise as header even when earlier items did not.
     */
    private void setHeader() {
        FeedItem last = items.isEmpty() ? null : items.get(items.size() - 1);
        FeedItem parent = last != null ? last.parentGroup : null;
        if (parent != null) {
            headerItem = parent;
            header = new GroupHeader(parent);
        }
    }

    /**
     * A restored page is valid when its template and all its items were found again.
     */
    public final boolean isValid() {
        // Example: a template of 3 items with 2 restored items passes; one id that was not found
        // leaves a null in items and fails.
        return template != null && items != null && !items.isEmpty() && !items.contains(null)
                && items.size() <= template.getNumberOfItems();
    }

    /**
     * True when every item of the page is of the given type.
     */
    public final boolean isPageType(String itemType) {
        // Each item is tested through getPrimaryItem() rather than directly.
        for (FeedItem item : items) {
            if (!item.getPrimaryItem().isType(itemType)) {
                return false;
            }
        }
        // An empty page is never of any type.
        return !items.isEmpty();
    }

    /**
     * How well an item suits an area of a width by height page. Pictures want large areas of
     * their own shape; text-only posts and statuses want small ones. why, when given, collects the
     * reasons.
     */
    public static int computeScore(int width, int height, SectionPageTemplate$Area area, Section section, FeedItem item, boolean portrait, StringBuilder why) {
        // fraction is the area's share of the page; areaWidth and areaHeight are its size in the
        // units of width and height.
        float fraction = area.getWidth(portrait) * area.getHeight(portrait);
        float areaWidth = area.getWidth(portrait) * width;
        float areaHeight = area.getHeight(portrait) * height;
        FeedItem primary = item.getPrimaryItem();
        Image image = primary.getImage();
        boolean hasImage = image != null && image.hasValidUrl();
        int score;
        // Example: a picture in an area of fraction 0.25 starts at 250, in a full-page area at
        // 1000.
        if (primary.isImage() || primary.isVideo() || primary.isAlbum()) {
            score = (int) (fraction * 1000);
            explain(why, "picture in area", score);
        } else if (primary.isPost() && hasImage) {
            // Example: fraction 0.5 gives 100 + 300 = 400.
            score = 100 + (int) (fraction * 600);
            explain(why, "post with image", score);
        } else if (primary.isPost()) {
            // Peaks at 300 in a quarter-page area; a full page gives 300 - 600 = -300.
            score = 300 - (int) (Math.abs(fraction - 0.25f) * 800);
            explain(why, "text post", score);
        } else if (primary.isStatus()) {
            // Falls as the area grows: fraction 0.25 gives 150, a full page -150.
            score = 250 - (int) (fraction * 400);
            explain(why, "status", score);
        } else {
            // Other types peak at 200 in a half-page area; fraction 0 or 1 gives 50, and the
            // reason label is the item's type.
            score = 200 - (int) (Math.abs(fraction - 0.5f) * 300);
            explain(why, primary.type, score);
        }
        // Requiring a positive aspect ratio and non-zero area sides keeps the logarithm below
        // finite.
        if (hasImage && image.aspectRatio() > 0 && areaWidth > 0 && areaHeight > 0) {
            // Each doubling of the difference between the two shapes costs 140 points.
            int mismatch = (int) (Math.abs(Math.log(image.aspectRatio() * areaHeight / areaWidth)) * 200);
            score -= mismatch;
            explain(why, "shape", -mismatch);
            // Example: in a 540-wide area an image with original_width 200 is under 270 and loses
            // 200; original_width 0 skips this test.
            if (image.original_width > 0 && image.original_width < areaWidth / 2) {
                score -= 200;
                explain(why, "image too small", -200);
            }
        }
        // Enumerated sections take 50 off every item with a valid image, whatever the area.
        if (section != null && section.tocSection.enumerated && hasImage) {
            score -= 50;
            explain(why, "enumerated", -50);
        }
        return score;
    }

    /**
     * Appends "reason points; " to why, such as "status 150; "; with a null why nothing is
     * recorded.
     */
    private static void explain(StringBuilder why, String reason, int points) {
        if (why != null) {
            why.append(reason).append(' ').append(points).append("; ");
        }
    }

    @Override
    public String toString() {
        // A null template or items list is shown as null or 0 instead of throwing.
        return "Group[" + (template != null ? template.name : null) + ", " + type + ", score=" + score + ", items=" + (items != null ? items.size() : 0) + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Items are saved by id and found again in their section, so a restored page shows the same
     * objects as the section's list.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in a fixed order that createFromParcel reads back one for one; adding
        // a field means changing both.
        out.writeString(template != null ? template.name : null);
        out.writeString(type.name());
        out.writeInt(score);
        out.writeInt(position);
        List<String> ids = new ArrayList<>(items.size());
        for (FeedItem item : items) {
            // An item with a null id is written as null and restores as a null entry, which fails
            // isValid.
            ids.add(item.id);
        }
        out.writeStringList(ids);
        // Without a franchise, null and two zeros are written so the read order stays the same.
        out.writeString(franchise != null ? franchise.item.id : null);
        out.writeInt(franchise != null ? franchise.index : 0);
        out.writeInt(franchise != null ? franchise.size : 0);
        out.writeString(sectionId);
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            // If no template is returned for the saved name, isValid rejects the page.
            SectionPageTemplate template = FlipboardApplication.instance.findTemplateByName(in.readString());
            // valueOf throws IllegalArgumentException for a name that is not a Group$Type
            // constant.
            Group$Type type = Group$Type.valueOf(in.readString());
            int score = in.readInt();
            int position = in.readInt();
            List<String> ids = new ArrayList<>();
            in.readStringList(ids);
            String franchiseId = in.readString();
            int franchiseIndex = in.readInt();
            int franchiseSize = in.readInt();
            String sectionId = in.readString();
            // Without a saved section id, section stays null and every item below restores as
            // null.
            Section section = sectionId != null ? FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId) : null;
            // The one-item constructor sets type and sectionId; the null item it adds is cleared
            // next.
            Group group = new Group(section, template, (FeedItem) null, type);
            group.items.clear();
            for (String id : ids) {
                // A null id or a missing section adds a null entry, which isValid rejects.
                group.items.add(section != null && id != null ? section.findItem(id) : null);
            }
            group.score = score;
            group.position = position;
            // The franchise is rebuilt only when its item is found; otherwise the index and size
            // read above are dropped.
            FeedItem parent = section != null && franchiseId != null ? section.findItem(franchiseId) : null;
            if (parent != null) {
                group.franchise = new FranchiseInfo(parent);
                group.franchise.index = franchiseIndex;
                group.franchise.size = franchiseSize;
            }
            // setHeader runs only on a valid page; an invalid page is still returned, with no
            // header.
            if (group.isValid()) {
                group.setHeader();
            }
            return group;
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
