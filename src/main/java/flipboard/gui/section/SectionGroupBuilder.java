/*
 * Builds the page groups that a section is split into. createGroup picks a template and items for
 * the next page, removes the used items from the caller's candidate list, and numbers the group
 * after the last positioned previous group. chooseGroup makes the template choice: it scores each
 * usable template, subtracts penalties for repeated types, and adds one step of lookahead. The
 * other methods wrap synthetic or single items in groups on the backup template, which is looked
 * up by name on first use and then cached.
 */
package flipboard.gui.section;

import android.content.res.Configuration;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.activities.SettingsFragment;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SectionPageTemplate$Area;
import flipboard.model.SidebarGroup;
import flipboard.model.SidebarGroup$RenderHints;
import flipboard.service.AdInfo;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SectionGroupBuilder {
    public static final Log log = Log.getLog("templates");

    /**
     * Changes candidateItems and, through chooseGroup, sidebars. availableHeight is reduced by the
     * action bar height before layout. Returns null for an empty candidate list. Otherwise the
     * fallback below builds a group whenever any candidate remains.
     */
    public static Group createGroup(Section section, List<FeedItem> candidateItems, List<Group> previousGroups, List<SidebarGroup> sidebars, int flags, int availableHeight) {
        Group newGroup = null;
        if (!candidateItems.isEmpty()) {
            availableHeight -= FlipboardApplication.instance.getResources().getDimensionPixelSize(R.dimen.action_bar_height);
            boolean portrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            // A template forced in settings is used only when enough candidates remain. This
            // branch skips the position numbering below.
            if (SettingsFragment.forcedSectionTemplate != null && SettingsFragment.forcedSectionTemplate.getNumberOfItems() <= candidateItems.size()) {
                newGroup = new Group(section, SettingsFragment.forcedSectionTemplate, candidateItems, (SidebarGroup) null, portrait, flags, availableHeight);
                for (FeedItem item : newGroup.items) {
                    // A list item stands for the items that refer to it, so those referring items
                    // are removed instead of the list item itself.
                    if(item.isType("list")) {
                        candidateItems.removeAll(item.referredByItems);
                    } else {
                        candidateItems.remove(item);
                    }
                }
            } else {
                //TOC case, enumerated
                if (section.tocSection.enumerated) {
                    // Enumerated sections get a fixed template by device: one named template on
                    // large tablets, another on other tablets, and the backup template on phones.
                    SectionPageTemplate mostEmailedTemplate;
                    if (FlipboardApplication.instance.tablet) {
                        if(FlipboardApplication.instance.getResources().getBoolean(R.bool.is_tablet_large)) {
                            mostEmailedTemplate = FlipboardApplication.instance.findTemplateByName("NYTMostEmailed");
                        } else {
                            mostEmailedTemplate = FlipboardApplication.instance.findTemplateByName("Double team");
                        }
                    } else {
                        mostEmailedTemplate = getBackupTemplate();
                    }
                    newGroup = new Group(section, mostEmailedTemplate, candidateItems, (SidebarGroup) null, portrait, flags, availableHeight);
                } else {
                    // albums without items are dropped
                    FeedItem firstItem = candidateItems.get(0);
                    // An album with sub-items becomes its own single-item page. An empty album is
                    // discarded, and selection continues with the remaining candidates.
                    if (firstItem.isAlbum()) {
                        if (firstItem.items != null && firstItem.items.isEmpty() == false) {
                            newGroup = new Group(section, getBackupTemplate(), firstItem, Group$Type.REGULAR);
                        } else {
                            candidateItems.remove(firstItem);
                        }
                    }

                    if(newGroup == null) {
                        newGroup = chooseGroup(section, candidateItems, previousGroups, sidebars, flags, availableHeight, portrait, 1);
                    }
                }
                if (newGroup != null) {
                    // Numbers the group from the item after the last positioned previous group. A
                    // previous group at position 5 with 3 items ends at 7, so this group gets 8.
                    // With no positioned previous group, it gets 1.
                    int position = 0;
                    for (int i = previousGroups.size() - 1; i >= 0 && position == 0; i--) {
                        Group group = previousGroups.get(i);
                        if (group.position > 0) {
                            position = group.position + (group.items.size() > 0 ? (group.items.size() - 1) : 0);
                        }
                    }
                    newGroup.position = position + 1;
                }

                // When no template fits, the first candidate is taken alone on the backup
                // template, so the call still consumes at least one item.
                if (newGroup == null && !candidateItems.isEmpty()) {
                    newGroup = new Group(section, getBackupTemplate(), candidateItems.remove(0), Group$Type.REGULAR);
                } else {
                    if(newGroup!= null && newGroup.items!= null){
                        for (FeedItem item : newGroup.items) {
                            if(item.isType("list")) {
                                candidateItems.removeAll(item.referredByItems);
                            } else {
                                candidateItems.remove(item);
                            }
                        }
                    }
                    if (log.enabled && newGroup != null) {
                        int screenWidth = ViewUtil.getScreenWidth();
                        int screenHeight = ViewUtil.getScreenHeight();
                        List<SectionPageTemplate$Area> templateAreas = newGroup.template.getAreas(portrait);
                        SectionPageTemplate template = newGroup.template;
                        SectionPageTemplate sameTemplate = newGroup.template;
                        for (int i = 0; i < newGroup.items.size(); i++) {
                            StringBuilder comment = new StringBuilder();
                            FeedItem item = newGroup.items.get(i);
                            int score = Group.computeScore(screenWidth, screenHeight, templateAreas.get(i), section, item, portrait, comment);
                            Object[] logArgs = {item.hashCode(), score, item.type, item.id, item.title, comment};
                        }
                        int groupScore = newGroup.score;
                    }
                }
            }
        }
        return newGroup;
    }

    /**
     * Returns the best-scoring group for the next page, or null when no usable template fits the
     * candidates and no edu sidebar applies. With remainingLookaheadSteps at 1, each option is
     * scored together with the best group that could follow it. The recursive call works on
     * copies, so only the final sidebars.remove touches the caller's list.
     */
    private static Group chooseGroup(Section section, List<FeedItem> candidateItems, List<Group> previousGroups, List<SidebarGroup> sidebars, int flags, int availableHeight, boolean portrait, int remainingLookaheadSteps) {
        Group group = null;
        List<SectionPageTemplate> usableTemplates = new ArrayList<SectionPageTemplate>();
        // Sections with no service, or with one of the two named services, may use section-style
        // first pages. On tablets these sections also exclude the backup template.
        boolean includeSections = (section.tocSection.service == null || section.tocSection.service.equals("nytimes") || section.tocSection.service.equals("ft"));
        boolean isNYT = includeSections && FlipboardApplication.instance.tablet;
        for (SectionPageTemplate template : FlipboardApplication.instance.landscapeTemplates) {
            if (template.dontUseNormally) continue;
            if (previousGroups.isEmpty() && !template.isAllowedAsFirstPage(includeSections))
                continue;
            if(isNYT && template == getBackupTemplate())
                continue;

            usableTemplates.add(template);
        }

        int desiredGroupPosition = previousGroups.size();
        SidebarGroup sidebarGroup = null;
        boolean isEduModule = false;
        // Takes the first inline sidebar whose page index has been reached and that has items or
        // is an edu module. Since the loop stops at that sidebar, isEduModule describes it.
        for (Iterator<SidebarGroup> iterator = sidebars.iterator(); sidebarGroup == null && iterator.hasNext(); ) {
            SidebarGroup next = iterator.next();
            SidebarGroup$RenderHints hints = next.getPageboxHints();
            if (hints != null && hints.pageIndex <= desiredGroupPosition) {
                if(next.showInline) {
                    isEduModule = SidebarGroup$RenderHints.EDU_MODULES.contains(hints.type);
                    if (next.hasItems() || isEduModule) {
                        sidebarGroup = next;
                    }
                }
            }
        }

        // An edu module fills a page on its own, so template scoring is skipped.
        if (sidebarGroup != null && isEduModule) {
            group = new Group(section, sidebarGroup);
        } else {
            // Penalties for repeating a template type, indexed by how many pages back the repeat
            // is. The loop below stops once recency reaches the array length, so tablets look back
            // four pages and phones three.
            int[] scoreForRecency;
            if (FlipboardApplication.instance.tablet) {
                scoreForRecency = new int[]{500, 100, 120, 400, 10};
            } else {
                scoreForRecency = new int[]{50, 15, 5, 5};
            }

            for (SectionPageTemplate template : usableTemplates) {

                if (template.getNumberOfItems() <= candidateItems.size()) {
                    if (template.maxFrequency > 0) {
                        // Bars a template used within the last ceil(1/maxFrequency) pages, capped
                        // at one less than the number of previous groups. With maxFrequency 0.25
                        // and ten previous groups, lookback is 4 and minimumPosition is 6, so
                        // groups 9, 8 and 7 are checked. With no previous groups, the loop does
                        // not run.
                        int lookback = (int) Math.ceil(1.0f / template.maxFrequency);
                        lookback = Math.min(lookback, previousGroups.size() - 1);
                        int minimumPosition = previousGroups.size() - lookback;
                        boolean foundTemplateNearby = false;
                        for (int i = previousGroups.size() - 1; !foundTemplateNearby && i > minimumPosition; i--) {
                            Group lookbackGroup = previousGroups.get(i);
                            if (lookbackGroup.template == template) {
                                foundTemplateNearby = true;
                            }
                        }
                        if (foundTemplateNearby) {
                            continue;
                        }
                    }

                    Group candidateGroup = new Group(section, template, candidateItems, sidebarGroup, portrait, flags, availableHeight);

                    for (int i = previousGroups.size() - 1; i >= 0; i--) {
                        Group previous = previousGroups.get(i);
                        int recency = previousGroups.size() - i;
                        if (recency == scoreForRecency.length) break;
                        for (String templateType : template.types) {
                            for (String previousGroupType : previous.template.types) {
                                if (templateType.equals(previousGroupType)) {
                                    // Each matching type pair costs the penalty divided by the
                                    // template's type count, in integer math. On a phone, a
                                    // two-type template that shares one type with the previous
                                    // page loses 50 / 2 = 25.
                                    candidateGroup.score -= scoreForRecency[recency - 1] / template.types.size();
                                }
                            }
                        }
                    }
                    // Scores the best follow-up page as if this candidate were chosen, using
                    // copies of the item, group and sidebar lists, and adds that score to this
                    // candidate's.
                    if (remainingLookaheadSteps > 0) {
                        Integer.valueOf(remainingLookaheadSteps);
                        List<FeedItem> newCandidateItems = new ArrayList<FeedItem>(candidateItems);
                        newCandidateItems.removeAll(candidateGroup.items);
                        List<Group> newPreviousGroups = new ArrayList<Group>(previousGroups.size() + 1);
                        newPreviousGroups.addAll(previousGroups);
                        newPreviousGroups.add(candidateGroup);
                        List<SidebarGroup> newSidebars = new ArrayList<SidebarGroup>(sidebars);
                        if (candidateGroup.sidebarGroup != null) {
                            newSidebars.remove(candidateGroup.sidebarGroup);
                        }
                        Group lookaheadGroup = chooseGroup(section, newCandidateItems, newPreviousGroups, newSidebars, flags, availableHeight, portrait, remainingLookaheadSteps - 1);
                        Integer.valueOf(candidateGroup.score);
                        if (lookaheadGroup != null) {
                            int candidateAnnouncedScore = candidateGroup.score;
                            candidateGroup.score = candidateAnnouncedScore + lookaheadGroup.score;
                            Integer.valueOf(candidateGroup.score);
                        }
                    }

                    // Strictly greater, so on a tie the earliest template in list order is kept.
                    if (group == null || group.score < candidateGroup.score) {
                        group = candidateGroup;
                    }
                }
            }
        }

        // The sidebar found above is removed whether or not the chosen group used it, and even
        // when no group was chosen.
        sidebars.remove(sidebarGroup);

        return group;
    }

    private static SectionPageTemplate backupTemplate;

    /**
     * Looked up by name on first use and kept in a static field. A null lookup result is not kept,
     * so the lookup runs again on the next call.
     */
    static SectionPageTemplate getBackupTemplate() {
        if (backupTemplate == null) {
            backupTemplate = FlipboardApplication.instance.findTemplateByName("Backup");
        }

        return backupTemplate;
    }

    public static Group createProfileCoverGroup(Section profileSection) {
        FeedItem item = new FeedItem();
        item.type = "synthetic-client-profile-page";
        // The id combines the type with the current time in milliseconds.
        item.id = item.type + "_" + System.currentTimeMillis();
        return new Group(profileSection, getBackupTemplate(), item, Group$Type.PROFILE_COVER);
    }

    /**
     * Pairs a synthetic profile page item with a synthetic summary item on the double-team
     * template, laid out for the current orientation.
     */
    public static Group createProfileSummaryGroup(Section profileSection, int flags, int availableHeight) {
        FeedItem item = new FeedItem();
        item.type = "synthetic-client-profile-page";
        item.id = item.type + "_" + System.currentTimeMillis();
        List<FeedItem> items = new ArrayList<FeedItem>(2);
        items.add(item);
        FeedItem summaryItem = new FeedItem();
        summaryItem.type = "synthetic-client-profile-summary-item";
        summaryItem.id = summaryItem.type + "_" + System.currentTimeMillis();
        items.add(summaryItem);
        boolean portrait = FlipboardApplication.instance.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        return new Group(profileSection, FlipboardUtil.getDoubleTeamTemplate(), items, (SidebarGroup) null,
                portrait, flags, availableHeight);
    }

    public static Group createSectionCoverGroup(Section section, FeedItem item) {
        return new Group(section, getBackupTemplate(), item, Group$Type.SECTION_COVER);
    }

    public static Group$AdGroup createAdGroup(Section section, FeedItem adItem, AdInfo adInfo) {
        return new Group$AdGroup(section, getBackupTemplate(), adItem, adInfo);
    }

    /**
     * Uses a fixed id, so every app cover stub shares one id. The group is marked through both its
     * type and the isAppCover flag.
     */
    static Group createAppCoverGroup(Section section) {
        FeedItem appCoverStub = new FeedItem();
        appCoverStub.type = "synthetic-client-app-cover";
        appCoverStub.id = "synthetic-client-app-cover";
        Group appCoverGroup = new Group(section, getBackupTemplate(), appCoverStub, Group$Type.APP_COVER);
        appCoverGroup.isAppCover = true;
        return appCoverGroup;
    }

    /**
     * Refresh stubs likewise share one fixed id.
     */
    public static Group createRefreshGroup(Section section) {
        FeedItem refreshStub = new FeedItem();
        refreshStub.type = "synthetic-action-refresh";
        refreshStub.id = "synthetic-action-refresh";
        return new Group(section, getBackupTemplate(), refreshStub, Group$Type.REFRESH);
    }
}
