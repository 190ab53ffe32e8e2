/*
 * Decides whether a configured hint may be shown beside a registered anchor view, shows pulse
 * hints, and records what was shown. tryShowHint takes the candidates for a hint name from
 * hintsByName and filters them by their conditions, the session and time caps in config, and a
 * single pending flag, then inflates and schedules a PulseHintView. onHintFinished releases the
 * flag and, for shown hints, updates the session counters and writes a count and timestamp into
 * the local usage preferences, which conditionsMet reads back. showSwipeUpHint is a separate path
 * limited by a stored view count.
 */
package flipboard.service;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.OnStopListener;
import flipboard.gui.SwipeUpHintLayout;
import flipboard.gui.flipping.FlipUtil;
import flipboard.gui.hints.PulseHintView;
import flipboard.model.ConfigHints;
import flipboard.model.ConfigHints$Hint;
import flipboard.model.ConfigHints$Condition;
import flipboard.model.Magazine;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hint Manager singleton for various hint to the user.
 *
 */
public final class HintManager {
    /**
     * Set by every constructor call, so it points at the most recently created manager.
     */
    public static HintManager instance;

    public static final Log LOG = Log.getLog("hint");
    public static final Set<String> HINT_ACTIONS = new HashSet<>(Arrays.asList("pushNotification", "email"));
    /**
     * When true, tryShowHint shows nothing; being static, it applies to every manager.
     */
    public static boolean sDisabled = false;
    public SwipeUpHintLayout swipeUpHintLayout;
    ConfigHints config;
    /**
     * Candidate hints per hint name, tried in list order; while this map is null no hint is ever
     * shown.
     */
    Map<String, List<ConfigHints$Hint>> hintsByName;
    /**
     * Anchor views keyed by hint name; a missing entry yields a null view, which tryShowHint
     * ignores.
     */
    Map<String, View> hintViews;
    /**
     * The number of hints shown this session
     */
    private int sessionHintCount;
    /**
     * Wall-clock milliseconds of the last shown hint; 0 means none yet, which skips the time
     * separation check.
     */
    private long lastHintTime;
    /**
     * Indicates if a hint is currently being shown
     */
    private volatile boolean hintPending;
    /**
     * Hears of shown hints whose caller passed no listener of its own; the resumed section sets it.
     */
    private HintListener hintListener;
    public static int SESSION_CAP_DEFAULT = 1;

    /**
     * Holds, per action name, a count under the name plus '__count_' and a millisecond timestamp
     * under the name plus '__updated_', written by logHintAction and read by conditionsMet.
     */
    final SharedPreferences localUsagePrefs;

    public HintManager() {
        instance = this;
        hintViews = new ArrayMap<String, View>();
        localUsagePrefs = FlipboardApplication.instance.getSharedPreferences("flipboard_local_usage", Context.MODE_PRIVATE);
    }

    public final void setHintListener(HintListener listener) {
        hintListener = listener;
    }

    public final void addHintView(View view, String hintName) {
        hintViews.put(hintName, view);
    }

    public final void removeHintView(String hintName) {
        hintViews.remove(hintName);
    }

    /**
     * If the home tab hint is shown, the pending flag stays set, so the search tab hint cannot
     * claim it in the same call.
     */
    public final void showTabHints(HintListener listener) {
        tryShowHint(hintViews.get("homeTabHint"), "homeTabHint", listener);
        tryShowHint(hintViews.get("searchTabHint"), "searchTabHint", listener);
    }

    /**
     * check if a hint can be shown based on our heuristics and then show it.
     */
    public final void tryShowHint(final View view, String hintName, final HintListener listener) {
        // Every gate must pass: a shown, on-screen anchor, the show_hints preference (default
        // true), a logged-in user, the kill switch off and hint data loaded; any failure returns
        // silently.
        if ((view != null) && FlipboardManager.sharedInstance.prefs.getBoolean("show_hints", true) &&
                FlipboardManager.sharedInstance.currentUser.isLoggedIn() && !sDisabled && view.isShown() &&
                (hintsByName != null) && ViewUtil.isOnScreen(view)) {
            List<ConfigHints$Hint> hints = hintsByName.get(hintName);
            if (hints != null) {
                boolean conditionsMet;
                boolean frequencyCapReached;

                // show the first hint that satisfies conditions and frequency criteria
                for (ConfigHints$Hint hint : hints) {
                    // make sure there are no open transitions on-going
                    conditionsMet = FlipUtil.getRunningAnimations() == 0;

                    // evaluate the hint's conditions
                    conditionsMet = conditionsMet && conditionsMet(hint.conditions);

                    // ensure we have not hit the global maximum number of hints to show
                    frequencyCapReached = false;
                    // Caps are skipped when config is null or the hint sets ignoresGlobalCaps, and
                    // a session cap of 0 or less is off. The time cap uses whole seconds: with
                    // hintSeparationTimeInterval 60 and the last hint 45.9 s ago, 45 <= 60 blocks
                    // the hint. Each cap can be bypassed by its ignore preference.
                    if (conditionsMet && (config != null) && (!hint.ignoresGlobalCaps)) {
                        if ((config.hintsPerSessionFrequencyCap > 0) && (sessionHintCount > config.hintsPerSessionFrequencyCap) &&
                                (!FlipboardManager.sharedInstance.prefs.getBoolean("ignore_hint_session_freq_cap", false))) {
                            frequencyCapReached = true;
                        } else if ((lastHintTime > 0) && (((System.currentTimeMillis() - lastHintTime) / 1000) <= config.hintSeparationTimeInterval)) {
                            if (!FlipboardManager.sharedInstance.prefs.getBoolean("ignore_hint_time_freq_cap", false)) {
                                frequencyCapReached = true;
                            }
                        }
                    }
                    conditionsMet = conditionsMet && (!frequencyCapReached);

                    // Once a hint passes, the method returns whatever happens next, so later hints
                    // are never tried in this call, even when another hint already holds the
                    // pending flag.
                    if (conditionsMet) {
                        // claim the pending flag under a lock so only one hint is shown at a time
                        boolean previousValueFalse = false;
                        // Double-checked locking: the volatile read skips the lock while a hint is
                        // pending, and the re-check inside the lock lets only one caller flip the
                        // flag from false to true.
                        if (!hintPending) {
                            synchronized (HintManager.this) {
                                if (!hintPending) {
                                    hintPending = true;
                                    previousValueFalse = true;
                                }
                            }
                        }
                        if (previousValueFalse) {
                            // The anchor must belong to a FlipboardActivity, or this cast throws
                            // ClassCastException.
                            final FlipboardActivity flipboardActivity = (FlipboardActivity) view.getContext();
                            // A paused activity or a non-pulse hint type releases the flag at once
                            // through onHintFinished with shown false, so nothing is counted.
                            if (flipboardActivity.resumed) {
                                // show hint based on its type
                                if (StringUtil.safeEquals(hint.type, ConfigHints$Hint.TYPE_PULSE)) {
                                    final PulseHintView pulseHintView = (PulseHintView) View.inflate(view.getContext(), R.layout.pulse_hint, null);
                                    pulseHintView.anchorView = view;
                                    pulseHintView.hint = hint;
                                    // On this path the pending flag stays set, since only
                                    // onHintFinished clears it; hintDismisser gives the view a
                                    // reference to this manager.
                                    pulseHintView.hintDismisser = this;
                                    pulseHintView.hintSession = listener;

                                    // adjust the pulse view size
                                    ViewGroup.LayoutParams pvlp = pulseHintView.pulseView.getLayoutParams();
                                    // The size is scaled by screen density: a pulseSize of 40 at
                                    // density 2.0 gives an 80-pixel square.
                                    pvlp.width = pvlp.height = (int) (hint.pulseSize * pulseHintView.density);

                                    // adjust the distance based on the pulse size
                                    pulseHintView.verticalOffset = (int) (hint.bubbleDistance * pulseHintView.density);

                                    // fill common fields
                                    String title = hint.title();
                                    if (title != null) {
                                        pulseHintView.titleView.setText(title);
                                    }
                                    String subtitle = hint.subtitle();
                                    if (subtitle != null) {
                                        pulseHintView.subtitleView.setText(subtitle);
                                    }

                                    // delay showing the pulse
                                    int delay = (int) (hint.presentationDelay * 1000);
                                    FlipboardManager.sharedInstance.postDelayedWithDelayFirst(delay, new Runnable() {
                                        @Override
                                        public void run() {
                                            pulseHintView.show();
                                        }
                                    });

                                    // schedule a clean up after the indicated duration
                                    if (hint.duration > 0) {
                                        delay = (int) (1000 * (hint.presentationDelay + hint.duration));
                                        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(delay, new Runnable() {
                                            @Override
                                            public void run() {
                                                pulseHintView.dismiss();
                                            }
                                        });
                                    }

                                    // show the hint
                                    flipboardActivity.addContentView(pulseHintView, new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                } else {
                                    onHintFinished(hint, false, listener);
                                }
                            } else {
                                //activity is not resumed
                                onHintFinished(hint, false, listener);
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * Treats the list as alternatives: true on the first condition met, false if none is. A null
     * list means no restriction and gives true, but an empty list gives false, so a hint with an
     * empty condition list never shows. A condition is met only if its value passes the comparison
     * and its nested list, read the same way, passes too.
     */
    final boolean conditionsMet(List<ConfigHints$Condition> conditions) {
        if (conditions != null) {
            for (ConfigHints$Condition condition : conditions) {
                boolean conditionMet = true;

                // ensure that the necessary elements are present to construct the condition
                if ((condition.type == null) || (condition.action == null) || (condition.comparison == null)) {
                    conditionMet = false;
                    LOG.warn("bad EVAL: %s", condition);
                } else {

                    // val starts at 0, so a type other than count or timeInterval is compared as
                    // 0.
                    float val = 0;
                    String action = condition.action;
                    String type = condition.type;
                    FlipboardManager fm = FlipboardManager.sharedInstance;
                    FlipboardApplication app = FlipboardApplication.instance;

                    // evaluate the condition
                    if ((action != null) && (type != null)) {
                        // Built-in count actions map app state to a number, mostly 0 or 1 for
                        // yes/no checks; any other action reads the count stored by logHintAction,
                        // e.g. action 'hint-welcome' gives 2 after that hint has been shown twice.
                        if (type.equals("count")) {
                            if (action.equals("currentVersionLaunches")) {
                                val = FlipboardApplication.getVersionLaunchCount();
                            } else if (action.equals("hasFlipboardAccount")) {
                                val = fm.currentUser.isLoggedOut() ? 0 : 1;
                            } else if (action.equals("numberOfTiles")) {
                                User user = fm.currentUser;
                                // Cover-stories sections are not counted as tiles.
                                List<Section> tiles = new ArrayList<>();
                                for (Section section : user.sections) {
                                    if (!section.isCoverStories()) {
                                        tiles.add(section);
                                    }
                                }
                                val = tiles.size();
                            } else if (action.equals("canCompose")) {
                                // check to see if a user account can compose
                                for (Account account : FlipboardManager.sharedInstance.currentUser.accounts.values()) {
                                    if (fm.getConfigService(String.valueOf(account.getService())).canCompose) {
                                        val = 1;
                                        break;
                                    }
                                }
                            } else if (action.equals("currentSectionIsPrivate")) {
                                Section section = fm.getCurrentSection();
                                boolean isPrivate = (section != null) && (section.tocSection._private);
                                val = isPrivate ? 1 : 0;
                            } else if (action.equals("currentSectionIsPartner")) {
                                Section section = fm.getCurrentSection();
                                boolean isPartner = (section != null) && (section.meta.partnerId != null);
                                val = isPartner ? 1 : 0;
                            } else if (action.startsWith("currentSection=")) {
                                String target = action.substring("currentSection=".length());
                                Section section = fm.getCurrentSection();
                                boolean isMatch = (section != null) && (section.tocSection.remoteid.equals(target));
                                val = isMatch ? 1 : 0;
                            } else if (action.startsWith("currentSectionHasPrefix:")) {
                                String target = action.substring("currentSectionHasPrefix:".length());
                                Section section = fm.getCurrentSection();
                                boolean isMatch = (section != null) && (section.tocSection.remoteid.startsWith(target));
                                val = isMatch ? 1 : 0;
                            } else if (action.equals("appHasBeenUpdated")) {
                                // the app has been updated if the number of launches does not match the number of launches for this version
                                boolean appHasBeenUpdated = FlipboardApplication.getLaunchCount() != FlipboardApplication.getVersionLaunchCount();
                                val = appHasBeenUpdated ? 1 : 0;
                            } else if (action.equals("isPopoverShown")) {
                                val = fm.isLowMemory ? 1 : 0;
                            } else if (action.equals("uuid")) {
                                val = Integer.parseInt(FlipboardManager.sharedInstance.currentUser.uid);
                            } else if (action.equals("uiid")) {
                                val = fm.udidShard;
                            } else if (action.equals("appVariantIsChina")) {
                                boolean isChina = FlipboardManager.isChinaRelease;
                                val = isChina ? 1 : 0;
                            } else if (action.equals("numberOfMagazines")) {
                                User user = FlipboardManager.sharedInstance.currentUser;
                                if (user != null) {
                                    List<Magazine> magazines = user.getMagazines();
                                    val = magazines == null ? 0 : magazines.size();
                                } else {
                                    val = 0;
                                }
                            } else {
                                val = localUsagePrefs.getInt(action + "__count_", 0);
                            }
                        } else if (type.equals("timeInterval")) {
                            // Intervals are in seconds. An action never logged has no '__updated_'
                            // key, so its default of 0 makes the interval the current time in
                            // seconds since the Unix epoch.
                            if (action.equals("timeSinceFirstLaunch")) {
                                val = (System.currentTimeMillis() - FlipboardApplication.getFirstLaunchTime()) / 1000L;
                            } else {
                                val = (System.currentTimeMillis() - localUsagePrefs.getLong(action + "__updated_", 0)) / 1000L;
                            }
                        }
                    }

                    // compare the value
                    float target = condition.value;
                    // Equality is an exact float comparison, and '=' is accepted as '=='; any
                    // other comparison string fails the condition.
                    if (condition.comparison.equals("<")) {
                        conditionMet = val < target;
                    } else if (condition.comparison.equals(">")) {
                        conditionMet = val > target;
                    } else if (condition.comparison.equals("<=")) {
                        conditionMet = val <= target;
                    } else if (condition.comparison.equals(">=")) {
                        conditionMet = val >= target;
                    } else if (condition.comparison.equals("==") || condition.comparison.equals("=")) {
                        conditionMet = val == target;
                    } else if (condition.comparison.equals("!=")) {
                        conditionMet = val != target;
                    } else {
                        conditionMet = false;
                    }

                    // if there are additional conditions for this eval then handle them
                    if (conditionMet) {
                        // A met condition is then narrowed by its nested list; a null nested list
                        // keeps it met.
                        conditionMet = conditionsMet(condition.conditions);
                    }
                }

                // the first condition that is met makes the hint valid
                if (conditionMet) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The flag is cleared under the same lock used to claim it, whether or not the hint was shown.
     * Only a shown hint raises the session count, stamps lastHintTime, logs the 'hint-' action
     * that conditionsMet can read, and submits a hint usage event.
     */
    public final void onHintFinished(ConfigHints$Hint hint, boolean shown, HintListener listener) {
        synchronized (HintManager.this) {
            hintPending = false;
        }
        if (shown) {
            sessionHintCount++;
            lastHintTime = System.currentTimeMillis();
            logHintAction("hint-" + hint.id);

            // log the hint impression
            UsageEvent ue = UsageEvent.create(UsageEvent$EventAction.hint, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.type, hint.id);
            ue.submit();

            // A listener passed by the caller takes precedence; the manager-wide hintListener is
            // used only when it is null.
            if (listener == null) {
                listener = hintListener;
            }
            if (listener != null) {
                listener.onHintShown(hint.id);
            }
        }
    }

    /**
     * Increment the action count for the specified action name.
     */
    public final void logHintAction(final String actionName) {
        // Runs on a background task; the stored count becomes the value read plus one, and the
        // timestamp is in milliseconds, matching the division by 1000 in conditionsMet.
        FlipboardManager.sharedInstance.runInBackground("UsageManager:logAction", new Runnable() {
            @Override
            public void run() {
                String countKey = actionName + "__count_";
                String updatedKey = actionName + "__updated_";

                // increment the action count and store the new value
                int currentActionCount = localUsagePrefs.getInt(countKey, 0);
                localUsagePrefs.edit()
                        .putInt(countKey, (currentActionCount + 1))
                        .putLong(updatedKey, System.currentTimeMillis())
                        .apply();
            }
        });
    }

    /**
     * Wipe out the cached hints.
     */
    public final int wipeUsageEvents() {
        // Removes every key in the local usage store, so count and timeInterval conditions on
        // logged actions start over; returns how many keys existed.
        Set<String> keys = localUsagePrefs.getAll().keySet();
        SharedPreferences.Editor editor = localUsagePrefs.edit();
        for (String key : keys) {
            editor.remove(key);
            LOG.warn("removed cached key: %s", key);
        }
        editor.apply();
        return keys.size();
    }

    public final void showSwipeUpHint(Activity activity, String sectionId) {
        FlipboardManager manager = FlipboardManager.sharedInstance;
        // Shown at most twice in all: stored counts 0 and 1 pass the check and become 1 and then
        // 2, after which it never shows. It does not use the pending flag or the session caps of
        // tryShowHint.
        final int viewCount = manager.prefs.getInt("swipe_up_section_detail_count", 0);

        if (activity != null && viewCount < 2) {
            swipeUpHintLayout = (SwipeUpHintLayout) View.inflate(activity, R.layout.swipe_up_hint_layout, null);
            // The stop listener sets swipeUpHintLayout back to null once the layout reports it has
            // stopped.
            swipeUpHintLayout.setOnStopListener(new OnStopListener() {
                @Override
                public void onAction() {
                    swipeUpHintLayout = null;
                }
            });
            activity.addContentView(swipeUpHintLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            final int newViewCount = viewCount + 1;
            manager.prefs.edit().putInt("swipe_up_section_detail_count", newViewCount).apply();

            // log impression
            UsageEvent.create(UsageEvent$EventAction.display, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.view_count, newViewCount)
                    .set(UsageEvent$CommonEventData.type, "swipe_hint")
                    .set(UsageEvent$CommonEventData.section_id, sectionId)
                    .submit();
        }
    }
}
