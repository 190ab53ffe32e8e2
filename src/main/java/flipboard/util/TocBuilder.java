/*
 * Builds a new user's table of contents during first launch and starts loading it. buildFlipboard
 * picks sections from the first-launch config without a picker. buildSelectedSections merges the
 * user's picks with default and device-conditioned sections. Both add the sections to the current
 * user and give a SectionLoader the cover stories section first, then the leading sections, then
 * the whole list. Sections whose remote id names a known service are added as placeholders and not
 * queued for loading. The loader's listener callback shows the maintenance dialog.
 */
package flipboard.util;

import android.os.Build;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConditionalSection;
import flipboard.model.ConditionalSection$Conditions;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.DialogHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionLoader;
import flipboard.service.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimerTask;

public final class TocBuilder {
     /**
      * Cleared at the start of every build and by resetFirstLaunch. It is shared static state, not
      * tied to one activity.
      */
     static boolean building;
     public static String buildingDialogTag;

     static {
        // Public tag under which the "building your Flipboard" info dialog is shown through
        // DialogHelper.showInfo.
        buildingDialogTag = "dialog_building_toc";
    }

     private static boolean containsIgnoreCase(String s, Collection<String> collection) {
        // A null string never matches, and null entries in the collection are skipped. Comparison
        // ignores case, e.g. "pixel" matches "Pixel".
        if (s == null) {
            return false;
        }
        for (String s2 : collection) {
            if (s2 != null && s.equalsIgnoreCase(s2)) {
                return true;
            }
        }
        return false;
    }

     /**
      * The first launch is over: no table of contents build counts as running any more.
      */
     static void resetFirstLaunch() {
        building = false;
     }

     public static void openSections(final FlipboardActivity flipboardActivity, List<Section> list, final FirstLaunchHandler firstLaunchHandler, boolean loadFirstOnly) {
        final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        final User currentUser = flipboardManager.currentUser;
        // Every section in the list is marked closed before any loading starts.
        for (Section section2 : list) {
            section2.isClosed = true;
        }
        final SectionLoader loader = flipboardManager.getFlap().createSectionLoader(currentUser, false);
        if (firstLaunchHandler != null) {
            // The handler observes cover stories and each priority section, so it hears about the
            // sections loaded first.
            currentUser.coverStoriesSection.addObserver(firstLaunchHandler);
        }
        loader.addSection(currentUser.coverStoriesSection, null, null);
        // Priority sections are the first min+1 entries. For size 5, min(2, 4) = 2 gives indices 0
        // to 2. For size 2, min(2, 1) = 1 gives 0 and 1. An empty list gives -1, so none. With
        // loadFirstOnly, min is 0, so only index 0 is read, and the list must hold at least one
        // section.
        int min = !loadFirstOnly ? Math.min(2, list.size() - 1) : 0;
        for (int i = 0; i <= min; i++) {
            Section section3 = list.get(i);
            loader.addSection(section3, null, null);
            if (firstLaunchHandler != null) {
                section3.addObserver(firstLaunchHandler);
            }
        }
        currentUser.updateLastRefresh();
        // The whole list is queued after the priority entries, so those entries reach the loader
        // first.
        loader.addSections(list);
        loader.listener = new Callback2<Object>() {
            @Override
            public final void accept(Object obj) {
                DialogHelper.showMaintenance(flipboardActivity);
            }
        };
        loader.start();
    }

     public static void buildFlipboard(final FlipboardActivity flipboardActivity, final ConfigFirstLaunch configFirstLaunch, final FirstLaunchHandler firstLaunchHandler) {
        final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        building = false;
        // Offline: only an error dialog is posted to the UI thread, and nothing is built.
        if (!NetworkManager.instance.isOnline()) {
            flipboardManager.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    String string = flipboardActivity.getString(R.string.fl_account_login_failed_offline_message);
                    BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                    baseDialogFragment.setTitleRes(R.string.first_launch_failed_title);
                    baseDialogFragment.message = string;
                    baseDialogFragment.setNeutralTextRes(R.string.ok_button);
                    baseDialogFragment.show(flipboardActivity.getSupportFragmentManager(), "error");
                }
            });
        } else if (!flipboardManager.hasConfigSetting() && flipboardManager.hasPendingUpdate) {
            flipboardManager.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    DialogHelper.showMaintenance(flipboardActivity);
                }
            });
        } else {
            // The building dialog is shown before work is scheduled, under the shared tag.
            DialogHelper.showInfo(flipboardActivity, flipboardActivity.getResources().getString(R.string.building_your_flipboard), TocBuilder.buildingDialogTag);
            final Runnable r0 = new Runnable() {
                @Override
                public final void run() {
                    try {
                        // keeps the IOException handler below valid for the compiler
                        if (false) {
                            throw (IOException) null;
                        }
                        User currentUser = flipboardManager.currentUser;
                        // Counter i counts sections picked without a picker. When it reaches 2 at
                        // the start of an iteration, the service-backed default sections are added
                        // once, right after the first two picks. i then becomes 3 and never equals
                        // 2 again, so another entry must follow the second pick for this to
                        // happen.
                        building = false;
                        int i = 0;
                        for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                            if (i == 2) {
                                for (FirstRunSection firstRunSection2 : configFirstLaunch.DefaultSections) {
                                    // Only defaults whose remote id names a known service are
                                    // added here, as placeholder sections.
                                    if (flipboardManager.hasService(firstRunSection2.remoteid)) {
                                        Section section = new Section(firstRunSection2.remoteid, firstRunSection2.title, firstRunSection2.remoteid, null, false);
                                        section.setPlaceholder(true);
                                        currentUser.addSectionAndNotify(section, false, true, "first_launch");
                                    }
                                }
                                i++;
                            }
                            // Only entries flagged selectedIfNoCategoryPicker become sections, and
                            // each is marked closed after being added.
                            if (firstRunSection.selectedIfNoCategoryPicker) {
                                Section section = new Section(firstRunSection, firstRunSection.title);
                                currentUser.addSectionAndNotify(section, false, true, "first_launch");
                                section.isClosed = true;
                                i++;
                            }
                        }
                        List<Section> list = currentUser.sections;
                        SectionLoader loader = flipboardManager.getFlap().createSectionLoader(currentUser, false);
                        currentUser.coverStoriesSection.addObserver(firstLaunchHandler);
                        loader.addSection(currentUser.coverStoriesSection, null, null);
                        // Cover stories first, then up to the first two user sections, then the
                        // whole list. Only cover stories gets the handler as an observer here.
                        for (int i2 = 0; i2 < 2 && i2 < list.size(); i2++) {
                            loader.addSection(list.get(i2), null, null);
                        }
                        currentUser.updateLastRefresh();
                        loader.addSections(list);
                        loader.listener = new Callback2<Object>() {
                            @Override
                            public final void accept(Object obj) {
                                // The loader callback may arrive off the UI thread, so the dialog
                                // is posted through runOnUiThread.
                                flipboardManager.runOnUiThread(new Runnable() {
                                    @Override
                                    public final void run() {
                                        DialogHelper.showMaintenance(flipboardActivity);
                                    }
                                });
                            }
                        };
                        loader.start();
                    } catch (IOException e) {
                        // An IOException shows a "Cannot build Flipboard" dialog. Any other
                        // exception is only logged.
                        BaseDialogFragment baseDialogFragment = new BaseDialogFragment();
                        baseDialogFragment.setTitleRes(R.string.first_launch_failed_title);
                        baseDialogFragment.message = "Cannot build Flipboard";
                        baseDialogFragment.setPositiveTextRes(R.string.ok_button);
                        baseDialogFragment.show(flipboardActivity.getSupportFragmentManager(), "governor");
                    } catch (Exception e2) {
                        Log.mainLog.error(e2.toString());
                    }
                }
            };
            // The fresh_user flag is committed before the build runs, so it is stored even if the
            // build never starts.
            flipboardManager.prefs.edit().putBoolean("fresh_user", true).commit();
            if (!flipboardManager.hasConfigSetting()) {
                Log log = Log.mainLog;
                // With no config setting yet, the build is polled every 500 ms, starting after 500
                // ms. It runs in the background once the config appears, or the timer stops if the
                // handler is suppressed. Otherwise polling continues.
                flipboardManager.sharedTimer.schedule(new TimerTask() {
                    @Override
                    public final void run() {
                        if (flipboardManager.hasConfigSetting()) {
                            cancel();
                            flipboardManager.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories:TimerTask:run", r0);
                        } else if (firstLaunchHandler.suppressed) {
                            cancel();
                        }
                    }
                }, 500L, 500L);
            } else {
                // The config is already present, so the build runs in the background at once.
                flipboardManager.runInBackground("TOCBuilder:buildFlipboardWithDefaultCategories", r0);
            }
        }
    }

     public static void buildSelectedSections(FlipboardActivity flipboardActivity, ConfigFirstLaunch configFirstLaunch, Set<FirstRunSection> set, FirstLaunchHandler firstLaunchHandler) {
        int i;
        FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
        User currentUser = flipboardManager.currentUser;
        building = false;
        ArrayList<FirstRunSection> arrayList = new ArrayList<>();
        // On tablets, picks keep the order of SectionsToChooseFrom. On phones, they keep the
        // iteration order of the passed set.
        if (FlipboardApplication.instance.tablet) {
            for (FirstRunSection firstRunSection : configFirstLaunch.SectionsToChooseFrom) {
                if (set.contains(firstRunSection)) {
                    arrayList.add(firstRunSection);
                }
            }
        } else {
            arrayList.addAll(set);
        }
        // Service-backed defaults go in at index min(i2, size), with i2 starting at 2. For picks
        // [A,B,C] with defaults D1 (service), D2 (no service) and D3 (service): D1 gives
        // [A,B,D1,C], D2 is appended, D3 goes to index 3, so [A,B,D1,D3,C,D2].
        int i2 = 2;
        // Phones use TopicPickerDefaultSections when the config has them; tablets always use
        // DefaultSections.
        for (FirstRunSection firstRunSection2 : !FlipboardApplication.instance.tablet && configFirstLaunch.TopicPickerDefaultSections != null ? configFirstLaunch.TopicPickerDefaultSections : configFirstLaunch.DefaultSections) {
            if (flipboardManager.hasService(firstRunSection2.remoteid)) {
                if (i2 > arrayList.size()) {
                    i = arrayList.size();
                } else {
                    i = i2;
                }
                arrayList.add(i, firstRunSection2);
                i2++;
            } else {
                arrayList.add(firstRunSection2);
            }
        }
        List<ConditionalSection> list = flipboardManager.getConfigSetting().ConditionalFirstLaunchSections;
        if (list != null) {
            for (ConditionalSection conditionalSection : list) {
                ConditionalSection$Conditions targetConditions = conditionalSection.conditions;
                // Null conditions match every device. Otherwise, a match on any one of model,
                // brand, default locale or manufacturer is enough.
                boolean z = targetConditions == null;
                if (!z && targetConditions.devices != null && Build.MODEL != null) {
                    z = containsIgnoreCase(Build.MODEL, targetConditions.devices);
                }
                if (!z && targetConditions.brands != null && Build.BRAND != null) {
                    z = containsIgnoreCase(Build.BRAND, targetConditions.brands);
                }
                if (!z && targetConditions.locales != null) {
                    z = containsIgnoreCase(Locale.getDefault().toString(), targetConditions.locales);
                }
                if (!z && targetConditions.manufacturers != null && Build.MANUFACTURER != null) {
                    z = containsIgnoreCase(Build.MANUFACTURER, targetConditions.manufacturers);
                }
                if (z) {
                    // A negative index or one beyond the current size appends the section.
                    // Otherwise it is inserted at that index.
                    if (conditionalSection.index < 0 || conditionalSection.index > arrayList.size()) {
                        arrayList.add(conditionalSection.section);
                    } else {
                        arrayList.add(conditionalSection.index, conditionalSection.section);
                    }
                }
            }
        }
        ArrayList<Section> arrayList2 = new ArrayList<>();
        int i3 = 0;
        for (FirstRunSection firstRunSection3 : arrayList) {
            // True only for the last entry, and passed as the third argument of each
            // addSectionAndNotify call.
            boolean z2 = i3 == arrayList.size() + -1;
            // Service-backed entries become placeholder sections and are not opened. All other
            // entries are added, and the sections returned are collected for loading.
            if (flipboardManager.hasService(firstRunSection3.remoteid)) {
                Section section = new Section(firstRunSection3.remoteid, firstRunSection3.title, firstRunSection3.remoteid, null, false);
                section.setPlaceholder(true);
                currentUser.addSectionAndNotify(section, false, z2, "first_launch");
            } else {
                arrayList2.add(currentUser.addSectionAndNotify(new Section(firstRunSection3, firstRunSection3.title), true, z2, "first_launch"));
            }
            i3++;
        }
        // Loads the collected sections with up to three priority entries (loadFirstOnly false),
        // which is safe even when the list is empty.
        openSections(flipboardActivity, arrayList2, firstLaunchHandler, false);
    }
}
