/*
 * Hosts one section fragment, tagged "section", in the fragment container and forwards click,
 * menu, key, activity-result and search events to it. On first creation it builds the fragment
 * from intent extras. If FlipboardManager.launchExtras holds a bundle for the same section id that
 * is younger than the configured valid time and has the same lastUpdateTime, that bundle becomes
 * the fragment's savedState. onDestroy either writes that bundle or clears it, so launchExtras
 * hands state from one destroyed instance to the next. showSection replaces the fragment, and
 * restartActivity uses it to reload the current section.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.discovery.DiscoveryFragment;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.gui.section.SectionFlipView;
import flipboard.gui.section.SectionFragment;
import flipboard.gui.section.SectionFragment$FLipHintType;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.Callback2;
import flipboard.util.SocialHelper;

import java.util.List;

public class SectionActivity extends FeedActivity {

    /**
     * Keys for when we are saving state.
     */
    private String stateSectionIdKey = "state_section_id";
    /**
     * Each key is written in onDestroy and read back in onCreate, so both sides must use the same
     * strings or the saved state can never be found again.
     */
    private String stateFragmentKey = "state_fragment_state";
    private String stateTimeSavedKey = "state_time_saved";
    private String stateSectionLastChangedKey = "state_section_last_changed";

    /**
     * Set in onCreate from a new instance or from the tag lookup after recreation, and replaced by
     * showSection; stays null when onCreate returns early for a finishing activity.
     */
    public SectionFragment sectionFragment;
    /**
     * Read from prefs on every onResume, with false as the default, so a changed preference takes
     * effect when the activity comes back to the foreground.
     */
    private boolean volumeFlipEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // An activity that is already finishing does not set up its section.
        if (isFinishing() || finishing) {
            // Passing null means nothing is restored, and returning here leaves sectionFragment
            // null and the layout unset.
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        useBottomSheet = true;

        setContentView(R.layout.fragment_container);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // With a saved instance state the FragmentManager restores the fragment itself, so only a
        // first creation builds and adds one; adding again would put a second fragment in the
        // container.
        if (savedInstanceState == null) {
            String sectionId = intent.getStringExtra("sid");
            boolean wasLaunchedFromSamsung = intent.getBooleanExtra("extra_launched_from_samsung", false);
            boolean wasLaunchedFromSStream = intent.getBooleanExtra("launched_by_sstream", false);
            Bundle fromSource = intent.getBundleExtra("extra_content_discovery_from_source");
            String typeString = intent.getStringExtra("extra_show_flip_hint_toast");
            SectionFragment$FLipHintType type;
            if (typeString == null) {
                type = SectionFragment$FLipHintType.none;
            } else {
                // valueOf throws IllegalArgumentException if the extra does not name a constant of
                // the enum exactly.
                type = SectionFragment$FLipHintType.valueOf(typeString);
            }
            sectionFragment = SectionFragment.newInstance(sectionId, wasLaunchedFromSamsung, wasLaunchedFromSStream, type, -1, fromSource);
            // launchExtras holds what the last destroyed SectionActivity left, which may belong to
            // another section, hence the id comparison.
            Bundle prevExtra = FlipboardManager.sharedInstance.launchExtras;
            if (prevExtra != null && prevExtra.getString(stateSectionIdKey).equals(sectionId)) {
                ConfigSetting config = FlipboardManager.sharedInstance.getConfigSetting();
                long timeSaved = prevExtra.getLong(stateTimeSavedKey);
                // The config value is treated as seconds: if it were 600, state saved 11 minutes
                // ago (660,000 ms > 600,000 ms) counts as expired. The long literal keeps the
                // product from overflowing int.
                boolean expired = System.currentTimeMillis() - timeSaved > config.SavedSectionStateValidTime * 1000L;

                // This is the section's lastUpdateTime as it was when onDestroy saved the bundle.
                long pushVersion = prevExtra.getLong(stateSectionLastChangedKey);
                // A null section, or a lastUpdateTime that differs from the saved one, means the
                // saved pages no longer match the feed.
                boolean parentStale = section == null || section.lastUpdateTime != pushVersion;

                // If either check fails, the fragment starts without savedState; launchExtras
                // itself is left as it is here.
                if (!expired && !parentStale) {
                    Bundle bundle = prevExtra.getBundle(stateFragmentKey);
                    sectionFragment.savedState = bundle;
                }
            }

            // The "section" tag is what the else branch looks up after recreation.
            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, sectionFragment, "section")
                    .commit();
        } else {
            // Get the existing fragment.
            sectionFragment = (SectionFragment) fragmentManager.findFragmentByTag("section");
        }

        // Runs on both the fresh and the restored path, with the current intent.
        SectionFragment.showContributorHint(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        volumeFlipEnabled = prefs.getBoolean("volume_button_flip", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        // Closing other instances happens only when the launching intent carries this flag.
        if (extras.getBoolean("should_finish_other_section_activites", false)) {
            // Close any other open instance of SectionActivity.
            FlipboardManager.sharedInstance.postDelayedWithDelayFirst(300L, new Runnable() {
                @Override
                public void run() {
                    // The callback is invoked for each SectionActivity, and the identity check
                    // keeps this instance open.
                    forEachActivityOfClass(SectionActivity.class, new Callback2<SectionActivity>() {
                        @Override
                        public void accept(SectionActivity activity) {
                            if (activity != SectionActivity.this) {
                                activity.finish();
                            }
                        }
                    });
                    getIntent().getExtras().remove("should_finish_other_section_activites");
                }
            });
        }
    }


    @Override
    protected final void restartActivity() {
        // Reloads through showSection with source "recreate" instead of recreating the activity;
        // this needs sectionFragment and its section to be non-null.
        String sectionID = sectionFragment.section.tocSection.remoteid;
        showSection(sectionID, "recreate");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        boolean eventHandled = false;
        // With volume flipping on, both the down and the up event of each volume key are consumed.
        // Only ACTION_DOWN flips, and only when a flipView exists. Example: pressing volume down
        // flips to the next page and returns true, and its ACTION_UP also returns true without
        // flipping.
        if (volumeFlipEnabled) {
            final int action = ev.getAction();
            final int keyCode = ev.getKeyCode();
            boolean up = false;
            boolean down = false;
            if (action == KeyEvent.ACTION_DOWN && sectionFragment.flipView != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        sectionFragment.flipView.flipPrevious();
                        up = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        sectionFragment.flipView.flipNext();
                        down = true;
                        break;
                }
            } else if (action == KeyEvent.ACTION_UP) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        up = true;
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        down = true;
                        break;
                }
            }
            if (up || down) {
                eventHandled = true;
            }
        }
        // Any other key, or any key while the preference is off, goes to the default dispatch.
        return eventHandled || super.dispatchKeyEvent(ev);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onSubsectionClicked(View view) {
        sectionFragment.openSubsection(view);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onPageboxMoreClicked(View view) {
        sectionFragment.openSubsection(null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onBackToTopClicked(View view) {
        if (sectionFragment != null && view != null) {
            sectionFragment.onBackToTopClicked(view);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The fragment gets the first chance. The activity's default handling runs only when the
        // fragment returns false, and the value returned is always the fragment's.
        boolean handled = sectionFragment.onOptionsItemSelected(item);
        if (!handled) {
            super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Replaces the current fragment with a new section fragment for the given section.
     *
     * @param sectionId id of the section to show
     * @param from      source recorded for the section view event
     */
    public final void showSection(String sectionId, String from) {
        // This local shadows the field until the assignment below. The section id travels as the
        // "extra_section_id" argument.
        SectionFragment sectionFragment = new SectionFragment();
        Bundle extras = new Bundle(1);
        extras.putString("extra_section_id", sectionId);
        Bundle contentDiscoveryExtras = new Bundle();
        // A null or empty source still shows the section, but only logs a warning and attaches an
        // empty source bundle.
        if (StringUtil.isEmpty(from)) {
            activitiesLog.warning("\"from\" source not provided for section view event with identifier %s", sectionId);
        } else {
            contentDiscoveryExtras.putString("source", from);
        }
        extras.putBundle("extra_content_discovery_from_source", contentDiscoveryExtras);

        sectionFragment.setArguments(extras);
        // The field is updated before the transaction is committed. commit only schedules the
        // transaction, so right after this call the new fragment may not be attached yet.
        this.sectionFragment = sectionFragment;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, this.sectionFragment, "section")
                .commit();
    }

    @Override
    protected final String getFeedId() {
        // Falls back to the superclass id until the fragment and its section exist.
        return (sectionFragment != null && sectionFragment.section != null) ? sectionFragment.section.tocSection.remoteid :
                super.getFeedId();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onPageboxClick(View view) {
        // Pagebox clicks are ignored once the touch has moved.
        if (FlipboardManager.sharedInstance.hasTouchMoved()) {
            return;
        }
        if (view != null) {
            sectionFragment.onPageboxClick(view);
        }
    }


    @SuppressWarnings("UnusedDeclaration")
    public void onComposeClicked(View view) {
        Intent composeIntent = new Intent(this, ComposeActivity.class);
        // Uses the inherited section field, not sectionFragment.section; when it is null, compose
        // opens without a section id.
        if (section != null) {
            composeIntent.putExtra("extra_section_id", section.tocSection.remoteid);
        }
        startActivity(composeIntent);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onAudioControlClicked(View view) {
        startActivity(new Intent(SectionActivity.this, AudioPlayerActivity.class));
    }

    @Override
    public final void onItemSelected(FeedItem item) {
        super.onItemSelected(item);
        // The superclass handles the selection first. The cast below assumes the fragment's
        // flipView is a SectionFlipView.
        sectionFragment.replaceCoverGroup();
        ((SectionFlipView) sectionFragment.flipView).scheduleUpdate(0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onSectionButton(View view) {
        // The clicked view's tag must hold the FeedItem; this local shadows the inherited section
        // field.
        FeedItem section = ((FeedItem) view.getTag());

        Bundle extras = new Bundle();
        // Records "item-album" as the source for the section that is opened.
        extras.putString("source", "item-album");

        SocialHelper.openItemAsSection(section, this, extras);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onLeftScrubberLabelClicked(View view) {
        if (sectionFragment != null) {
            sectionFragment.onLeftScrubberLabelClicked();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onRightScrubberLabelClicked(View view) {
        if (sectionFragment != null) {
            sectionFragment.onRightScrubberLabelClicked();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sectionFragment != null) {
            // Masking keeps only the low 16 bits, so a request code of 0x10005 reaches the
            // fragment as 5. When a fragment exists it alone gets the result and super is skipped.
            sectionFragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // On tablets, search always opens SearchTabletActivity. On phones, discovery, a search over
        // the section's items, is shown only if the section has items.
        if (FlipboardApplication.instance.tablet) {
            startActivity(new Intent(this, SearchTabletActivity.class));
        } else {
            // On phones, with the inherited section empty, the default search handling decides the
            // return value.
            if (section.hasItems()) {
                showDiscovery();
            } else {
                return super.onSearchRequested();
            }
        }
        return true;
    }

    public void onShareClicked(View view) {
        // Only a view tagged with a FeedItem shows share options, with the inherited section as
        // context.
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            SocialHelper.showShareOptions((FeedItem) view.getTag(), section, UsageEvent$SocialActionNavFrom.layout, this);
        }
    }

    @Override
    public final boolean isDebugGestureAllowed() {
        // Each time the gesture is checked, this builds and shows a one-item dialog and returns
        // true. A click on any item, whichever index, opens DebugLayoutActivity.
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.title = "Section debug options";
        dialog.items = new String[]{
                "Show possible layouts",
        };
        dialog.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onItemClick(android.support.v4.app.DialogFragment dialog, int which) {
                startActivity(new Intent(SectionActivity.this, DebugLayoutActivity.class));
            }
        };
        dialog.show(getSupportFragmentManager(), "section_debug");
        return true;
    }

    @Override
    public final ViewSnapshot getCurrentPageInfo() {
        if (sectionFragment != null) {
            SectionFragment fragment = sectionFragment;
            // Only a cover page at index 0 is reported. While a fragment exists, any other page
            // yields null, and the superclass answer is used only when there is no fragment.
            if (fragment.flipView != null && fragment.section.hasCover()) {
                if (fragment.flipView.getCurrentViewIndex() == 0) {
                    return fragment.flipView.getPage(0);
                }
            }
            return null;
        } else {
            return super.getCurrentPageInfo();
        }
    }

    @Override
    public final String getScreenName() {
        return "section";
    }

    @Override
    protected void onDestroy() {
        Bundle launchExtras = new Bundle();
        // Nothing is saved when there is no fragment or section, the fragment has a gap, an item
        // was flagged, or the reader is on the first page. A missing flipView counts as index 0.
        // Example: closing on page 3 of a gapless, unflagged section saves, while closing on page
        // 0 clears launchExtras.
        if (sectionFragment == null || sectionFragment.hasGap ||
                sectionFragment.section == null ||
                (sectionFragment.flipView != null ? sectionFragment.flipView.getCurrentViewIndex(): 0) <= 0 ||
                sectionFragment.itemFlagged) {
            // don't save state
            FlipboardManager.sharedInstance.launchExtras = null;
        } else {
            // A section that holds a muted item is never saved either.
            if (sectionFragment.containsOwnItem()) {
                FlipboardManager.sharedInstance.launchExtras = null;
            } else {
                // Points the inherited section field at the fragment's section before its id and
                // lastUpdateTime are read.
                section = sectionFragment.section;
                String id = section.tocSection.remoteid;
                launchExtras.putString(stateSectionIdKey, id);
                launchExtras.putLong(stateTimeSavedKey, System.currentTimeMillis());
                // The section's lastUpdateTime is stored so that onCreate can reject the saved state
                // if the section has changed since then.
                launchExtras.putLong(stateSectionLastChangedKey, section.lastUpdateTime);

                Bundle fragmentState = new Bundle();
                // The fragment writes into a fresh bundle through its own onSaveInstanceState, and
                // onCreate later passes that bundle back as savedState.
                sectionFragment.onSaveInstanceState(fragmentState);
                launchExtras.putBundle(stateFragmentKey, fragmentState);
                // Only one saved state exists at a time: every destroy either overwrites
                // launchExtras or sets it to null.
                FlipboardManager.sharedInstance.launchExtras = launchExtras;
            }
        }
        super.onDestroy();
    }

    @Override
    public final List<FeedItem> getFeedItems() {
        // Null when there is no fragment; otherwise the items of the fragment's current page.
        return (sectionFragment != null) ? sectionFragment.getCurrentPageItems() : null;
    }

    @Override
    protected final void refreshUserState() {
        super.refreshUserState();
        // Refreshes only when the fragment has a flip view and a loaded section that holds no
        // items.
        if (sectionFragment != null && sectionFragment.flipView != null && sectionFragment.section != null && sectionFragment.section.items.isEmpty()) {
            sectionFragment.refreshSection();
        }
    }

    public final void showDiscovery() {
        // Without useBackgroundExecutor this method does nothing, yet onSearchRequested still
        // returns true after calling it.
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
            DiscoveryFragment discoveryFragment = DiscoveryFragment.newInstance(section);
            // The discovery fragment is added over the section fragment rather than replacing it,
            // and the back-stack entry lets Back remove it again.
            getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.fragment_container, discoveryFragment).commit();
        }
    }
}
