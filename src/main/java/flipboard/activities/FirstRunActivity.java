/*
 * Runs the first-launch flow. Depending on device, locale, login state and a splash-screen
 * experiment, it shows a topic grid, an announcement cover, or a vertical pager with a cover page
 * and a topic picker. Picked sections are added to a logged-in account, built into a new Flipboard
 * through beginBuildingFlipboard, or held until account creation returns in onActivityResult.
 * accountPending and completedExternalStep gate the enter and exit usage events logged by
 * onResume, onPause and the helper classes. Leaving while still in first launch schedules a
 * reminder alarm, and onResume cancels it again.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;

import flipboard.abtest.AbTestManager;
import flipboard.abtest.Bucketer;
import flipboard.abtest.testcase.SplashScreenTest$TestGroup;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.firstrun.FirstRunView;
import flipboard.gui.firstrun.FirstRunView$PageType;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.notifications.BaseNotification;
import flipboard.service.DialogHelper;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$AppEnterNavFrom;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$MethodEventData;
import flipboard.util.FirstLaunchHandler;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Allows user to log in to a Flipboard account or build a Flipboard based off sample sections.
 */
public class FirstRunActivity extends FlipboardActivity {
    /**
     * Set when the user leaves for sign-in or a terms link; onPause reports it as success and
     * onResume resets it. It is static so the link spans can set it without an activity reference.
     */
    static boolean completedExternalStep = false;
    /**
     * Minimum number of selected sections that enables the done button. With 1, an empty selection
     * disables it.
     */
    private static int minSelectedSections = 1;
    private long lastTapTime = 0; // time of the first tap on the Flipboard logo in the current tap series
    /**
     * Taps counted in the current logo series. The fifth tap within seven seconds of the first one
     * turns the mode on in onFirstLaunchClick.
     */
    private int tapCount = 0;
    // true: show the announcement cover screen instead of the pager
    boolean useCoverScreen;
    /**
     * Makes onDestroy schedule the reminder at most once between resumes; onResume clears it.
     */
    private boolean stayAwakeRequested;
    /**
     * Created only when useFirstRunView is true, and null otherwise.
     */
    private FirstRunView firstRunView;
    /* holds the cover page and the category selector page */
    VerticalViewPager pager;
    /**
     * True while an account or build is underway; it suppresses the enter and exit logging in
     * onResume and onPause.
     */
    boolean accountPending;
    /**
     * Handler for the current build. beginBuildingFlipboard replaces it on every call, and it
     * survives configuration changes through FirstRunState.
     */
    FirstLaunchHandler buildTask;
    /**
     * Sections the user picked. onTileClicked toggles them, and they are kept across configuration
     * changes.
     */
    Set<FirstRunSection> selectedSections;
    ConfigFirstLaunch firstLaunchConfig;
    /**
     * Selects the FirstRunView layout. It takes precedence over the cover screen and the pager in
     * onCreate, onSaveInstanceState and getCurrentPageType.
     */
    private boolean useFirstRunView;

    /**
     * Chooses the layout, restores or rebuilds the first-run state, and handles the invite-dialog
     * and reminder-usage extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate; the isFinishing check below is what returns early.
        if (!LaunchActivity.isFirstLaunch()) {
            finish();
        }

        if (isFinishing()) {
            return;
        }

        // Use the first run view on tablets or for logged out users outside the topic locales
        boolean isFirstRunTopicTest = !FlipboardManager.sharedInstance.isInTopicLocale() && !manager.currentUser.isLoggedIn();
        useFirstRunView = FlipboardApplication.instance.tablet || isFirstRunTopicTest;
        boolean isInCoverTest = !FlipboardManager.sharedInstance.isInTopicLocale() && manager.currentUser.isLoggedIn();
        // The cover screen shows only on phones for logged-in users outside the topic locales. The
        // experiment below can also turn it on.
        useCoverScreen = FlipboardApplication.instance.isPhone() && isInCoverTest;
        boolean isFirstRunTopicLocaleTest = FlipboardManager.sharedInstance.isInTopicLocale() && manager.currentUser.isLoggedIn();
        // find the splash screen test group of a logged in user
        SplashScreenTest$TestGroup experiment = null;
        if (FlipboardManager.sharedInstance.currentUser.isLoggedIn()) {
            String userId = FlipboardManager.sharedInstance.currentUser.uid;
            for (SplashScreenTest$TestGroup group : SplashScreenTest$TestGroup.values()) {
                // The first group whose bucket range contains the user wins and is registered as a
                // client experiment. A user in no range keeps experiment null.
                if (Bucketer.isInBucket(67, userId, 100, group.lowerBound, group.upperBound)) {
                    AbTestManager.addClientExperiment(Integer.valueOf(67), Integer.valueOf(group.groupId));
                    experiment = group;
                    break;
                }
            }
        }
        if (experiment != null) {
            // Logged-in users in a topic locale skip the topic picker when their group has
            // showTopicPicker false.
            if (isFirstRunTopicLocaleTest && !experiment.showTopicPicker) {
                useCoverScreen = true;
            }
        }
        touchEnabled = false;
        // Non-null after a configuration change, in which case the retained state avoids reloading
        // the config and resetting the user a second time.
        FirstRunState prev = (FirstRunState) getLastCustomNonConfigurationInstance();
        if (prev != null) {
            selectedSections = prev.selectedSections;
            firstLaunchConfig = prev.firstLaunchConfig;
            buildTask = prev.buildTask;
        } else {
            /* load first launch config */
            try {
                firstLaunchConfig = FlipboardManager.sharedInstance.loadFirstLaunchSections();
            } catch (IOException e) {
                Log.mainLog.error("Exception loading first launch config, can't create a new flipboard now");
                // Without the config no topics can be shown, so the activity closes.
                finish();
                return;
            }

            /* If this is a first launch, reset the current user. */
            if (manager.isFirstLaunch()) {
                // A fresh install only empties the sections and turns isTabletLayout off. An
                // upgrade clears a non-empty user and turns isTabletLayout on.
                if (manager.isFreshInstall()) {
                    manager.currentUser.removeAllSections();
                    manager.isTabletLayout = false;
                } else {
                    if (!manager.currentUser.isEmptyUser()) {
                        manager.clearUser();
                    }
                    //this is an upgrade, not a new install
                    manager.isTabletLayout = true;
                }
            }

            selectedSections = new HashSet<>();
            // Preselected sections apply only in the first run view; the pager starts with nothing
            // selected.
            if (useFirstRunView) {
                for (FirstRunSection section : firstLaunchConfig.SectionsToChooseFrom) {
                    if (section.preselected) {
                        selectedSections.add(section);
                    }
                }
            }
            // A non-empty user is cleared unless isFirstLaunchCategory holds.
            if (!manager.currentUser.isEmptyUser() && !FlipboardManager.isFirstLaunchCategory()) {
                manager.clearUser();
            }
        }

        Intent intent = getIntent();
        if (useFirstRunView) { // on tablet or in the first run topic test
            firstRunView = new FirstRunView(this);
            firstRunView.populateCategories(firstLaunchConfig, selectedSections);
            // The start page comes from the launch extra, with 0 as the default, and a saved
            // flip_position overrides it.
            int startPage = intent.getIntExtra("extra_first_run_start_page", 0);
            firstRunView.setCurrentViewIndex(startPage);
            if (savedInstanceState != null) {
                // restore the page we were on
                int pageIndex = savedInstanceState.getInt("flip_position");
                firstRunView.setCurrentViewIndex(pageIndex);
            }
            setContentView(firstRunView);
            // With minSelectedSections at 1, done stays disabled until a section is selected.
            firstRunView.setDoneEnabled(selectedSections.size() >= minSelectedSections);
        } else if (useCoverScreen) {
            setContentView(createAnnouncementView(getLayoutInflater()));
        } else { // on phone
            setContentView(R.layout.first_run_vertical_pager);
            pager = (VerticalViewPager) findViewById(R.id.vertical_pager);
            // The adapter supplies the cover page and the topic picker, and the listener logs
            // leaving the cover.
            pager.setAdapter(new FirstRunPagerAdapter(this, getSupportFragmentManager()));
            pager.setOnPageChangeListener(new FirstRunActivity$1(this));
        }

        // Shown only on a fresh create, so recreating the activity after a rotation does not show
        // it again.
        if (savedInstanceState == null && getIntent().getBooleanExtra("extra_show_invite_dialog", false)) {
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setMessageRes(R.string.first_launch_required_message);
            dialog.setTitleRes(R.string.first_launch_required_title);
            dialog.setPositiveTextRes(R.string.ok_button);
            dialog.show(getSupportFragmentManager(), "account_required");
        }

        if (intent.getBooleanExtra("extra_submit_reminder_notification_usage", false)) {
            FlipboardManager.sharedInstance.lastNavFrom = UsageEvent$AppEnterNavFrom.reminder_notification;
            FlipboardManager.sharedInstance.runInBackground("FirstRunActivity:onCreate:EXTRA_SUBMIT_REMINDER_NOTIFICATION_USAGE", new FirstRunActivity$7(this));
            // Removing the extra keeps the click from being logged a second time for this intent.
            intent.removeExtra("extra_submit_reminder_notification_usage");
        }
    }

    /**
     * Builds the cover screen. In cover-screen mode the button and subtitle get the get-started
     * texts and the skip button is hidden. The button pulses, and FirstRunActivity$8 handles its
     * click.
     */
    View createAnnouncementView(LayoutInflater inflater) {
        View announcementView = inflater.inflate(R.layout.announcement_screen, null);
        final FLButton getStarted = (FLButton) announcementView.findViewById(R.id.get_started_button);
        setTOSLinks(announcementView);
        if (useCoverScreen) {
            getStarted.setText(getString(R.string.first_launch_get_started_button));
            FLTextView subtitle = (FLTextView) announcementView.findViewById(R.id.new_flipboard_subtitle);
            subtitle.setText(getString(R.string.reimagined_discover));
            announcementView.findViewById(R.id.skip_button).setVisibility(View.GONE);
        }
        getStarted.setOnClickListener(new FirstRunActivity$8(this));
        getStarted.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse_animation));
        return announcementView;
    }

    /**
     * Replaces the links of the terms of use and privacy policy text with spans that open them in a detail activity.
     **/
    public static void setTOSLinks(View view) {
        String touString = FlipboardManager.sharedInstance.getConfigSetting().TermsOfUseURLString;
        String pnpString = FlipboardManager.sharedInstance.getConfigSetting().PrivacyPolicyURLString;
        FLTextView textView = (FLTextView) view.findViewById(R.id.first_run_terms);
        // The format string receives the terms URL first and the privacy URL second, both from the
        // config setting.
        String termsText = Format.format(view.getResources().getString(R.string.first_launch_category_picker_terms_format), touString, pnpString);
        Spanned sp = Html.fromHtml(termsText);

        // An empty text, or one without links, leaves the view's text unchanged.
        if (sp.length() > 0) {
            URLSpan[] spans = sp.getSpans(0, sp.length() - 1, URLSpan.class);
            if (spans.length > 0) {
                SpannableString str = new SpannableString(sp);
                for (URLSpan span : spans) {
                    int start = sp.getSpanStart(span);
                    int end = sp.getSpanEnd(span);
                    int flags = sp.getSpanFlags(span);
                    // Each link keeps its range and flags but is swapped for a span that opens
                    // inside the app and marks an external step.
                    URLSpan link = new FirstRunActivity$4(span.getURL());
                    str.removeSpan(span);
                    str.setSpan(link, start, end, flags);
                }
                textView.setText(str);
                // The spans need LinkMovementMethod to receive clicks.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * On the pager's topic page, back first clears an active search, and it returns to the cover
     * only when clearSearch reports that nothing was cleared. Everywhere else the default back
     * behaviour applies.
     */
    @Override
    public void onBackPressed() {
        if (pager != null && pager.getCurrentItem() == 1) {
            TopicPickerFragment topicPicker = (TopicPickerFragment) ((FirstRunPagerAdapter) pager.getAdapter()).getSecondPage();
            if (!topicPicker.clearSearch()) {
                pager.setCurrentItem(0);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // while the smartlink dialog is shown, the compatibility check is scheduled when it is dismissed
        boolean isDialogShown = false;
        // The flag is removed before the message is shown, so the message appears only once.
        if (manager.prefs.getBoolean("show_firstlaunch_smartlink_message", false)) {
            manager.prefs.edit().remove("show_firstlaunch_smartlink_message").apply();
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitleRes(R.string.first_launch_get_started_button);
            dialog.setMessageRes(R.string.first_launch_after_smartlink_message);
            dialog.setPositiveTextRes(R.string.ok_button);
            dialog.cancelableOnTouchOutside = false;
            dialog.callback = new FirstRunActivity$6(this);
            dialog.show(getSupportFragmentManager(), "smartlink_message");
            isDialogShown = true;
        }
        if (!isDialogShown) {
            // Without the dialog, the compatibility check is scheduled right away.
            scheduleDefaultCompatCheck();
        }

        // remove any pending reminder notifications from our alarm manager
        Intent intent = new Intent(FlipboardApplication.instance, FirstRunActivity$AlarmReceiver.class);
        // Extras take no part in PendingIntent matching, so a PendingIntent rebuilt for the same
        // receiver and request code matches the scheduled reminder and cancel removes it.
        PendingIntent alarm = PendingIntent.getBroadcast(FlipboardApplication.instance, 270101, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) FlipboardApplication.instance.getSystemService(Context.ALARM_SERVICE);
        am.cancel(alarm);
        // Resetting these lets a later onDestroy schedule the reminder again and starts this visit
        // without a completed external step.
        stayAwakeRequested = false;
        completedExternalStep = false;
        BaseNotification.cancelNotification(this, 4);

        // log event if the current user corresponds to a screen we're willing to log usage events for
        boolean isNewUser = !FlipboardManager.sharedInstance.currentUser.isLoggedIn();
        if (!accountPending) {
            FirstRunView$PageType pageType = getCurrentPageType();
            // This reads as a new user on the cover, or any user on the category selector. A null
            // page type matches neither.
            if (isNewUser && FirstRunView$PageType.cover == pageType || FirstRunView$PageType.category_selector == pageType) {
                UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.enter,
                        UsageEvent$EventCategory.firstlaunch);
                usageEvent.set(UsageEvent$CommonEventData.type, pageType);

                if (isNewUser && FirstRunView$PageType.cover == getCurrentPageType()) {
                    // Counts cover views for new users. For example, a stored 2 becomes 3 and is
                    // reported as view_count.
                    int viewCount = prefs.getInt("app_view_count", 0) + 1;
                    prefs.edit().putInt("app_view_count", viewCount).apply();
                    usageEvent.set(UsageEvent$CommonEventData.view_count, viewCount);
                }
                if (isNewUser) {
                    usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
                } else {
                    usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
                }
                usageEvent.submit();
            }
        }

        // If first launch has ended by the time of this resume, the launch screen takes over.
        if (!LaunchActivity.isFirstLaunch()) {
            startActivity(LaunchActivity.getLaunchIntent(this));
            finish();
        }
    }

    /**
     * Logs leaving the first run view or the cover for new users with no account pending. Success
     * is 1 only if they went to sign-in or a terms link since the last onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        FirstRunView$PageType pageType = getCurrentPageType();
        boolean isNewUser = !FlipboardManager.sharedInstance.currentUser.isLoggedIn();
        if ((useFirstRunView || pageType == FirstRunView$PageType.cover) && !accountPending && isNewUser) {
            UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.exit,
                    UsageEvent$EventCategory.firstlaunch);
            usageEvent.set(UsageEvent$CommonEventData.type, pageType);
            if (!completedExternalStep) {
                usageEvent.set(UsageEvent$CommonEventData.success, 0);
            } else {
                usageEvent.set(UsageEvent$CommonEventData.success, 1);
            }
            usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user).submit();
        }
    }

    /**
     * While still in first launch on API 16 and up, schedules the reminder alarm once under a wake
     * lock. stayAwakeRequested blocks a second request until onResume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!stayAwakeRequested && LaunchActivity.isFirstLaunch() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            stayAwakeRequested = true;
            runWithWakeLock(this, new FirstRunActivity$9(this));
        }
    }

    /**
     * Acquires a partial wake lock before handing the task to the background executor, so the CPU
     * stays awake until FirstRunActivity$10 releases the lock after the task.
     */
    static void runWithWakeLock(Context context, Runnable task) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLIPBOARD");
        wakeLock.acquire();
        Runnable wrapper = new FirstRunActivity$10(task, wakeLock);
        FlipboardManager.sharedInstance.runInBackground("FirstRunActivity:stayAwakeAndRun", wrapper);
    }

    /**
     * Logs a firstlaunch event of type reminder with the given action; callers pass the schedule,
     * trigger and click actions.
     */
    static void logReminderEvent(UsageEvent$EventAction action) {
        UsageEvent.create(action,
                UsageEvent$EventCategory.firstlaunch)
                .set(UsageEvent$CommonEventData.type, "reminder")
                .submit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the first run view has a page index to save. The superclass is left out: pager
        // pages it restored would lack what the adapter gives them (listener, topics).
        if (useFirstRunView) {
            outState.putInt("flip_position", firstRunView.getCurrentViewIndex());
        }
    }

    /**
     * onCreate gets this state back through getLastCustomNonConfigurationInstance after a
     * configuration change.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return new FirstRunState(this, selectedSections, firstLaunchConfig, buildTask);
    }

    /**
     * Hidden toggle that works only when useBackgroundExecutor is set and isTabletLayout is off.
     * Five taps on the logo set isTabletLayout, which sends doneSelecting down the build path.
     */
    public void onFirstLaunchClick(View view) {
        if (FlipboardManager.sharedInstance.useBackgroundExecutor && !FlipboardManager.sharedInstance.isTabletLayout) {
            long timeNow = System.currentTimeMillis();
            // For example, a first tap at time t sets the count to 1. Taps two to four before
            // t+7000 raise it to 4, with toasts counting down 3, 2, 1, and a fifth tap enables the
            // mode. A tap after the window with a partial count falls through and resets the count
            // to 0.
            if (lastTapTime > timeNow - 7000) {
                if (tapCount == 4) {
                    ImageToast.showSuccessToast(this, "Build Flipboard Enabled");
                    FlipboardManager.sharedInstance.isTabletLayout = true;
                } else {
                    tapCount++;
                    if (tapCount > 1) {
                        ImageToast.showSuccessToast(this, "Tap " + (5 - tapCount) + " more times to enable Build Flipboard");
                    }
                    return;
                }
            } else {
                if (tapCount == 0) {
                    lastTapTime = System.currentTimeMillis();
                    tapCount++;
                    return;
                }
            }
            tapCount = 0;
        }
    }

    /**
     * Marks an external step for onPause and opens login in first-launch mode. When login returns
     * RESULT_OK, onActivityResult clears first launch and finishes.
     */
    public void onSignInClicked(View view) {
        completedExternalStep = true;
        FlipboardManager.sharedInstance.savedExtras = null;
        startActivityForResult(new Intent(this, LoginActivity.class).putExtra("in_first_launch", true), 1);
    }

    public void doneSelecting(View view) {
        // don't let users build their flipboard when the date isn't set
        if (!FlipboardApplication.instance.isPastBuildTime()) {
            BaseDialogFragment dialogFragment = new BaseDialogFragment();
            dialogFragment.setPositiveTextRes(R.string.ok_button);
            dialogFragment.setMessageRes(R.string.date_not_set);
            dialogFragment.show(getSupportFragmentManager(), "date");
            return;
        }
        // a logged in user gets the selected sections added to the account
        boolean isNewUser = !FlipboardManager.sharedInstance.currentUser.isLoggedIn();
        if (!isNewUser) {
            // The sections are added on the background scheduler; completion is observed on the
            // main thread, where FirstRunActivity$11 leaves first launch.
            Observable.from(new User[]{FlipboardManager.sharedInstance.currentUser})
                    .subscribeOn(FlipboardManager.backgroundScheduler)
                    .doOnNext(new FirstRunActivity$12(this))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted(new FirstRunActivity$11(this))
                    .subscribe();
            return;
        }
        if (FlipboardManager.sharedInstance.isTabletLayout) {
            // canBuild is computed before building: the device must be online, and either the
            // config is loaded or no update is pending. These are exactly the conditions under
            // which beginBuildingFlipboard goes on to build.
            boolean canBuild = NetworkManager.instance.isOnline() && (manager.hasConfigSetting() || !manager.hasPendingUpdate);
            beginBuildingFlipboard();
            if (canBuild) {
                // First launch is cleared only when the build can start.
                FlipboardManager.sharedInstance.clearFirstLaunch();
                FlipboardManager.sharedInstance.isTabletLayout = false;
            }
        } else {
            // isNewUser is true here, so the exit is logged as new_user. The account screen's
            // result comes back to onActivityResult under 7737.
            logCategorySelectorExit(!isNewUser);
            FlipboardNavigator.openCreateAccount(this, true, null, null, 7737);
        }
    }

    /**
     * Only in the first run view, logs a successful category-selector exit and sets
     * accountPending. That flag keeps onResume and onPause from logging until a build error clears
     * it.
     */
    final void logCategorySelectorExit(boolean existingUser) {
        if (useFirstRunView) {
            UsageEvent usageEvent = UsageEvent.create(UsageEvent$EventAction.exit,
                    UsageEvent$EventCategory.firstlaunch);
            usageEvent.set(UsageEvent$CommonEventData.type, FirstRunView$PageType.category_selector);
            if (existingUser) {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.existing_user);
            } else {
                usageEvent.set(UsageEvent$CommonEventData.method, UsageEvent$MethodEventData.new_user);
            }
            usageEvent.set(UsageEvent$CommonEventData.success, 1).submit();
            accountPending = true;
        }
    }

    /**
     * Shows an offline error, a maintenance notice, or the building state, and starts the section
     * build either at once or after the config loads.
     */
    final void beginBuildingFlipboard() {
        boolean existingUser = FlipboardManager.sharedInstance.currentUser.isLoggedIn();

        // A new handler is created on every call, even offline, and the build task reads it from
        // the activity.
        buildTask = new FirstRunActivity$13(this, this, existingUser);
        if (!NetworkManager.instance.isOnline()) {
            String message = getString(R.string.fl_account_login_failed_offline_message);
            BaseDialogFragment dialogFragment = new BaseDialogFragment();
            dialogFragment.setTitleRes(R.string.first_launch_failed_title);
            dialogFragment.message = message;
            dialogFragment.setNeutralTextRes(R.string.ok_button);
            dialogFragment.show(getSupportFragmentManager(), "error");
        } else {
            createActivityState().setMessage(R.string.building_your_flipboard).show();
            // With no config and an update pending, the build is abandoned for the maintenance
            // notice.
            if (!manager.hasConfigSetting() && manager.hasPendingUpdate) {
                DialogHelper.showMaintenance(this);
                return;
            }
            final Runnable buildFlipboardTask = new FirstRunActivity$2(this);
            FlipboardManager.sharedInstance.prefs.edit().putBoolean("fresh_user", true).apply();
            if (!manager.hasConfigSetting()) {
                // wait for the config setting before building
                final Timer timer = manager.sharedTimer;
                // Polls every 500 ms after an initial 500 ms until FirstRunActivity$3 sees the
                // config or a suppressed handler.
                timer.schedule(new FirstRunActivity$3(this, buildFlipboardTask), 500, 500);
            } else {
                manager.runInBackground("FirstRunActivity:tryBeginBuildingFlipboard:configSettingsLoaded", buildFlipboardTask);
            }
        }
    }

    // toggle the selection of topic panel tile clicked
    public void onTileClicked(View sectionView) {
        // The tile's tag must hold its FirstRunSection.
        FirstRunSection section = (FirstRunSection) sectionView.getTag();
        boolean isFollowed;
        // Set.remove returns whether the section was selected, so one call both tests and
        // deselects it.
        if (selectedSections.remove(section)) {
            isFollowed = false;
        } else {
            selectedSections.add(section);
            isFollowed = true;
        }
        // The done button follows the count after the toggle; for example, removing the only
        // section disables it.
        firstRunView.setDoneEnabled(selectedSections.size() >= minSelectedSections);
        SelectCategoriesGrid.applySelection(FirstRunActivity.this, sectionView, (FLStaticTextView) sectionView.findViewById(R.id.first_run_tile_title), section, isFollowed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 7737 is the request code that doneSelecting passes to openCreateAccount.
        if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK) {
                // On success with a logged-in user, accountPending is set and the build is posted.
                // Otherwise the flag is cleared so that logging resumes.
                boolean isUserLoggedIn = !FlipboardManager.sharedInstance.currentUser.isLoggedOut();
                if (isUserLoggedIn) {
                    accountPending = true;
                    FlipboardManager.sharedInstance.post(new FirstRunActivity$5(this));
                } else {
                    accountPending = false;
                }
            } else {
                // A non-OK result that carries result 101 opens login with request code 1.
                if (data != null && data.getIntExtra("result", 0) == 101) {
                    completedExternalStep = true;
                    FlipboardManager.sharedInstance.savedExtras = null;
                    startActivityForResult(new Intent(this, LoginActivity.class), 1);
                }
                // When the account screen was left from the topic page, the picker's
                // followedTopics flag is reset.
                if (pager != null && pager.getCurrentItem() == 1) {
                    TopicPickerFragment topicPicker = (TopicPickerFragment) ((FirstRunPagerAdapter) pager.getAdapter()).getSecondPage();
                    if (topicPicker != null) {
                        topicPicker.followedTopics = false;
                    }
                }
            }
        } else {
            // Any other request, such as login with code 1, ends first launch on RESULT_OK.
            if (resultCode == Activity.RESULT_OK) {
                FlipboardManager.sharedInstance.clearFirstLaunch();
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final String getScreenName() {
        return "firstlaunch";
    }

    /**
     * Maps the active layout to a page type. The first run view reports its own type, the cover
     * screen always gives cover, and pager pages 0 and 1 give cover and category selector; any
     * other pager page gives null.
     */
    private FirstRunView$PageType getCurrentPageType() {
        FirstRunView$PageType pageType = null;
        if (useFirstRunView) {
            pageType = firstRunView.getCurrentPageType();
        } else if (useCoverScreen) {
            pageType = FirstRunView$PageType.cover;
        } else {
            int currentPage = pager.getCurrentItem();
            if (currentPage == 0) {
                pageType = FirstRunView$PageType.cover;
            } else if (currentPage == 1) {
                pageType = FirstRunView$PageType.category_selector;
            }
        }
        return pageType;
    }
}
