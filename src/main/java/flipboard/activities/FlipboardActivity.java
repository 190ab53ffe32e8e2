/*
 * Base screen that keeps lifecycle flags in step with the platform callbacks and republishes each
 * callback as a LifecycleEvent on a subject that others can watch. A static list, guarded by its
 * own lock, records every live screen so others can count them or visit those of one class.
 * setContentView can wrap the layout in a bottom sheet and remembers the layout as the root view.
 * Back presses go to an open sheet first, then to registered handlers newest first, then to the
 * platform. Results of started screens go to one-shot listeners keyed by request code.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.flipchat.MessageNotificationView;
import flipboard.gui.ImageToast;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.flipping.FlipView;
import flipboard.gui.flipping.ScreenshotPool;
import flipboard.gui.flipping.ViewSnapshot;
import flipboard.model.ConfigSetting;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.rx.LifecycleProvider;
import flipboard.util.Callback2;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;
import rx.subjects.BehaviorSubject;

/**
 * The base of the app's screens. It keeps the lifecycle state others ask about (resumed, running,
 * whether fragments may be committed, active time), tells the manager when the app comes to the
 * front or goes away, puts the content in a bottom sheet when asked, finds the toolbar, shows the
 * message banner and progress dialogs, hands back presses to popovers first, and tags the screens
 * it starts as launched from within the app.
 */
public abstract class FlipboardActivity extends AppCompatActivity implements LifecycleProvider {
    public static final Log activitiesLog = Log.getLog("activities");
    /**
     * Added to every intent started from here and read back in onCreate; this is how
     * launchedByFlipboard tells starts from inside the app from starts from outside.
     */
    private static final String EXTRA_LAUNCHED_BY_FLIPBOARD = "launched_by_flipboard_activity";
    private static final String PROGRESS_DIALOG_TAG = "progress";
    /** Screens created and not yet destroyed, oldest first. */
    private static final List<FlipboardActivity> aliveActivities = new ArrayList<>();

    public final FlipboardManager manager = FlipboardManager.sharedInstance;
    /** The settings, "flipboard_settings". */
    public SharedPreferences prefs;
    /** Between onResume and onPause. */
    public boolean resumed;
    /** Between onStart and onStop. */
    public boolean isRunning;
    /** Fragment transactions may be committed: from resume until the state is saved. */
    public boolean fragmentsReady;
    /** Set once finish() was called. */
    public boolean finishing;
    /** The screen was started from within the app rather than from outside it. */
    public boolean launchedByFlipboard;
    /** Whether the swipe-back gesture is allowed; views that pan or scroll sideways turn it off. */
    public boolean touchEnabled = true;
    /** A view that turns touchEnabled off for a while keeps the former value here. */
    public boolean savedTouchEnabled;
    public boolean touchStateStored;
    /** Set before setContentView: the content is then put inside bottomSheet. */
    public boolean useBottomSheet;
    public BottomSheetLayout bottomSheet;
    /** On a device with no touchscreen the content takes focus after onCreate, unless this is turned off. */
    public boolean initiateNontouchDevice = true;
    /** Milliseconds spent resumed before the current resume. */
    public long activeTime;
    /** When the current resume began, or 0 while paused. */
    public long resumeTime;
    /** The active flip view; it follows this screen's pause and resume. */
    public FlipView flipView;
    /** An item to save for later once the read-later sign-in (request code 1) succeeds. */
    public FeedItem currentFeedItem;

    private View rootView;
    private ImageToast messageBanner;
    private User shownUser;
    /**
     * Kept in registration order; onBackPressed walks the list from the end so the newest handler
     * is asked first.
     */
    private final List<BackPressHandler> backPressedListeners = new ArrayList<>();
    /**
     * Holds one listener per request code; registering again with the same code replaces the
     * earlier listener.
     */
    private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
    /**
     * A BehaviorSubject hands each new subscriber the latest event at once, so a subscriber that
     * arrives late still learns the current stage.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();
    private GestureDetector swipeBackDetector;
    /**
     * Any live screen that receives the quit broadcast finishes itself; the receiver is registered
     * in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver quitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FlipboardApplication.instance.applyFontScale(getResources());
        super.onCreate(savedInstanceState);
        prefs = manager.prefs;
        launchedByFlipboard = getIntent().getBooleanExtra(EXTRA_LAUNCHED_BY_FLIPBOARD, false);
        // Remembered so onResume can tell whether another user signed in or out in the meantime.
        shownUser = manager.currentUser;
        // Every read and write of the shared list holds its lock, because the static helpers below
        // walk the list too.
        synchronized (aliveActivities) {
            aliveActivities.add(this);
        }
        registerReceiver(quitReceiver, new IntentFilter("flipboard.app.QUIT"));
        swipeBackDetector = new GestureDetector(this, new SwipeBackListener());
        applyOrientation();
        // CREATE is emitted only after the setup above, while PAUSE, STOP and DESTROY go out
        // before their teardown work, so subscribers always see a fully set-up screen.
        lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // rootView stays null if the subclass never set a layout, and then nothing takes focus.
        if (initiateNontouchDevice && rootView != null && !getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN)) {
            rootView.requestFocus();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
        manager.onActivityStarted(this);
        lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Paired with onPause, which adds the time since this moment to activeTime.
        resumeTime = System.currentTimeMillis();
        if (flipView != null) {
            flipView.onResume();
        }
        // The user signed in or out while this screen was away.
        if (shownUser != manager.currentUser) {
            refreshUserState();
        }
        // This screen becomes the one that incoming chat banners show over; onPause clears it
        // again.
        MessageNotificationView.setFront(this, isConversationsEnabled());
        lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Opens the window in which fragment transactions may be committed; onSaveInstanceState
        // and onStop close it.
        fragmentsReady = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared before super saves the state, because the fragment manager refuses commits once
        // the state has been saved.
        fragmentsReady = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        resumed = false;
        // A pause with no recorded resume adds nothing. Resumed at 10,000 and paused at 13,500
        // adds 3,500 ms, and the reset to 0 keeps a second pause from counting the same span
        // again.
        if (resumeTime > 0) {
            activeTime += System.currentTimeMillis() - resumeTime;
            resumeTime = 0;
        }
        if (flipView != null) {
            flipView.onPause();
        }
        // Leaves no screen as the front for chat banners while none is resumed.
        MessageNotificationView.setFront(null, false);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(LifecycleEvent.STOP);
        isRunning = false;
        fragmentsReady = false;
        manager.onActivityStopped(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        synchronized (aliveActivities) {
            aliveActivities.remove(this);
        }
        // Pairs with the registration in onCreate; a receiver left registered would keep this
        // screen reachable after it is gone.
        unregisterReceiver(quitReceiver);
        if (messageBanner != null) {
            // The banner is created lazily, so it is cancelled only if it was ever made.
            messageBanner.cancel();
        }
        super.onDestroy();
        FlipboardApplication.watchDestroyed(this);
    }

    @Override
    public Observable<LifecycleEvent> lifecycle() {
        // Callers get a read-only view and cannot push events into the subject.
        return lifecycleSubject.asObservable();
    }

    @Override
    public void finish() {
        // Recorded before super.finish, so code that reads finishing during that call already sees
        // it set.
        finishing = true;
        super.finish();
    }

    /** The name usage events give this screen. */
    public abstract String getScreenName();

    /** Where the user came from when the app is entered or left on this screen. */
    public String getNavFrom() {
        return getScreenName();
    }

    /** The section this screen shows, if any. */
    public Section getSection() {
        return null;
    }

    /** Called when the signed-in user changed while this screen was away; remembers the new one. */
    protected void refreshUserState() {
        shownUser = manager.currentUser;
    }

    /**
     * Whether chat messages that come in show as banners over this screen: with the conversations
     * setting on, for a signed-in user.
     */
    protected boolean isConversationsEnabled() {
        // Both the setting, off by default, and a signed-in user are needed.
        return prefs.getBoolean("pref_key_enable_conversations", false) && !manager.currentUser.isLoggedOut();
    }

    /** Phones stay in portrait, tablets follow the user. */
    protected void applyOrientation() {
        setRequestedOrientation(FlipboardApplication.instance.shouldForcePortrait()
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /** Recreates the screen, for instance after the text size setting changed. */
    protected void restartActivity() {
        recreate();
    }

    // content

    @Override
    public void setContentView(int layoutResID) {
        // With the bottom sheet, a fresh sheet is built and used as the inflation parent so the
        // layout gets layout params suited to it. The layout is inflated unattached and placed by
        // the View overload below.
        ViewGroup parent = useBottomSheet ? createBottomSheet() : (ViewGroup) findViewById(android.R.id.content);
        setContentView(LayoutInflater.from(this).inflate(layoutResID, parent, false));
    }

    @Override
    public void setContentView(View view) {
        // A view without layout params fills the window.
        setContentView(view, view.getLayoutParams() != null ? view.getLayoutParams()
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The layout itself, not the sheet around it, becomes the root view that focus, the flip
        // origin and snapshots use.
        rootView = view;
        if (useBottomSheet) {
            // The sheet already exists when the call came through the layout-id overload;
            // otherwise it is built here.
            if (bottomSheet == null) {
                createBottomSheet();
            }
            // Emptied first so a repeated call replaces the old layout rather than stacking views.
            bottomSheet.removeAllViews();
            bottomSheet.addView(view, params);
            super.setContentView(bottomSheet);
        } else {
            super.setContentView(view, params);
        }
    }

    private BottomSheetLayout createBottomSheet() {
        bottomSheet = new BottomSheetLayout(this);
        bottomSheet.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return bottomSheet;
    }

    /** The window's content frame, which holds the layout (or the bottom sheet holding it). */
    public View getContentView() {
        return findViewById(android.R.id.content);
    }

    /** The layout given to setContentView. */
    public View getRootView() {
        return rootView;
    }

    /** The view the flip card grows from: the whole layout. */
    public View getFlipOrigin() {
        return getRootView();
    }

    public FLToolbar getToolbar() {
        return (FLToolbar) findViewById(R.id.toolbar);
    }

    /** A snapshot of what the screen shows, for sharing; null before there is a layout. */
    public ViewSnapshot getCurrentPageInfo() {
        View root = getRootView();
        return root != null ? ScreenshotPool.getInstance().createScreenshot(root) : null;
    }

    // banners and dialogs

    public ImageToast getMessageBanner() {
        // Made on first use, one per screen, and cancelled in onDestroy.
        if (messageBanner == null) {
            messageBanner = new ImageToast(this);
        }
        return messageBanner;
    }

    public ProgressDialogBuilder createActivityState() {
        return new ProgressDialogBuilder(this, (byte) 0);
    }

    /** Shows a progress dialog in place of any shown before; it is shown only while fragments may be committed. */
    public ProgressDialogFragment showDialogBuilder(ProgressDialogBuilder builder) {
        // Any progress dialog found under the shared tag is dismissed first, so at most one is
        // shown.
        dismissProgressDialog();
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.message = builder.message;
        dialog.setCancelable(builder.cancelable);
        dialog.cancelableOnTouchOutside = builder.cancelable;
        dialog.showSafely(this, PROGRESS_DIALOG_TAG);
        return dialog;
    }

    public void dismissProgressDialog() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_TAG);
        // The instanceof check also covers the case where no fragment is found under the tag.
        if (dialog instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) dialog).dismiss();
        }
    }

    /** Shows the dialog unless the screen is going away. */
    public void showDialogBuilder(DialogBuilder builder) {
        // Nothing is shown over a screen that is on its way out.
        if (!isFinishing()) {
            builder.show();
        }
    }

    /** Dismisses the dialog, unless its window went away with the screen already. */
    public void dismissDialogSafely(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                activitiesLog.warn("dialog no longer attached: %s", e);
            }
        }
    }

    public static BaseDialogFragment createAlertDialog(int titleId, int messageId) {
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleRes(titleId);
        dialog.setMessageRes(messageId);
        dialog.setPositiveTextRes(R.string.ok_button);
        return dialog;
    }

    // compatibility (update) checks

    /** After the delay, if this screen is still in front, checks for an app update or rate prompt. */
    public void scheduleCompatibilityCheck(int delayMillis) {
        manager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs rather than when it is scheduled, so a screen that
                // has paused since then does no check.
                if (resumed) {
                    manager.checkForUpdates(FlipboardActivity.this);
                }
            }
        }, delayMillis);
    }

    public void scheduleDefaultCompatCheck() {
        // The check runs two seconds after the call.
        scheduleCompatibilityCheck(2000);
    }

    /**
     * For builds without a launcher icon, which no store updates: offers the update dialog once for
     * each newer version the config names.
     */
    public void checkHiddenVersionUpgrade() {
        ConfigSetting config = manager.getConfigSetting();
        String latest = config.AppLatestVersion;
        // Offered only while resumed, only for a version newer than the installed one, and not for
        // the version already offered. The pref then holds that version, so a given latest version
        // prompts once and a later one prompts again.
        if (resumed && latest != null
                && FlipboardManager.parseVersion(latest) > FlipboardManager.parseVersion(FlipboardApplication.getVersionName())
                && !latest.equals(prefs.getString("hidden_upgrade_offered", null))) {
            prefs.edit().putString("hidden_upgrade_offered", latest).apply();
            manager.showUpdateDialog(this);
        }
    }

    // navigation

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Added only when absent, so a caller can set the extra to false itself. The platform
        // Activity routes startActivity through this method as well, so plain starts are tagged
        // too.
        if (!intent.hasExtra(EXTRA_LAUNCHED_BY_FLIPBOARD)) {
            intent.putExtra(EXTRA_LAUNCHED_BY_FLIPBOARD, true);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /** The listener hears the result of this request once. */
    public void startActivityForResultWithCallback(Intent intent, int requestCode, ActivityResultListener listener) {
        // Stored before starting, so the result cannot arrive before the listener is in place.
        resultListeners.put(requestCode, listener);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultListener listener = resultListeners.get(requestCode);
        if (listener != null) {
            // Removed before the call, so each listener fires once and may register again for a
            // new request with the same code.
            resultListeners.remove(requestCode);
            listener.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1 && currentFeedItem != null) {
            if (resultCode == RESULT_OK) {
                SocialHelper.saveToReadLater(currentFeedItem, this);
            }
            currentFeedItem = null;
        }
    }

    public void startActivityAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    /** Goes home, closing the screens above it, growing the new screen out of the given view. */
    public void startActivityClearStack(View fromView) {
        Intent intent = LaunchActivity.getLaunchIntent(this);
        // CLEAR_TOP closes the screens above an existing launch screen; the scale-up animation
        // starts from fromView's bounds.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent, android.support.v4.app.ActivityOptionsCompat.makeScaleUpAnimation(
                fromView, 0, 0, fromView.getWidth(), fromView.getHeight()).toBundle());
        finish();
    }

    /** Back within the app, or to the home screen for a screen opened from outside. */
    public void navigateUp() {
        if (launchedByFlipboard) {
            onBackPressed();
        } else {
            Intent intent = LaunchActivity.getLaunchIntent(this);
            // With SINGLE_TOP as well, an existing launch screen at the top of the cleared stack
            // is reused rather than recreated.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityAndFinish(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Popovers are asked first, newest first; the first to take the press ends it. */
    public void registerBackPressedListener(BackPressHandler listener) {
        backPressedListeners.add(listener);
    }

    public void unregisterBackPressedListener(BackPressHandler listener) {
        backPressedListeners.remove(listener);
    }

    @Override
    public void onBackPressed() {
        // An open bottom sheet takes the press, and nothing else sees it.
        if (useBottomSheet && bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.c();
            return;
        }
        // The newest handler is asked first; the first to return true ends the press.
        for (int i = backPressedListeners.size() - 1; i >= 0; i--) {
            if (backPressedListeners.get(i).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
        // The platform press may only pop a fragment, so the hook runs only if the screen is now
        // finishing.
        if (isFinishing()) {
            onBackPressedComplete();
        }
    }

    /** Called when a back press closed the screen, for its exit transition. */
    protected void onBackPressedComplete() {
    }

    /** A swipe from the left edge, or a tap on a full-screen image, goes back. */
    public void onEdgeSwipeBack() {
        onBackPressed();
    }

    /** Before the flip sheet opens: the keyboard goes away. */
    public void prepareForFlip() {
        View focus = getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Asked on the debug gesture (three fingers down, debug builds); true when the screen handled it. */
    public boolean isDebugGestureAllowed() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With touchEnabled off the detector sees no events, but the events are still dispatched
        // to the views.
        if (swipeBackDetector != null && touchEnabled) {
            swipeBackDetector.onTouchEvent(event);
        }
        // A third finger going down is consumed only when the manager flag is set and the screen
        // reports that it handled the gesture.
        if (manager.useBackgroundExecutor && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                && event.getPointerCount() == 3 && isDebugGestureAllowed()) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    /** A quick rightward swipe that starts at the left edge and stays mostly horizontal. */
    private final class SwipeBackListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
            // Either event can be null here, and then no swipe is reported.
            if (down == null || up == null) {
                return false;
            }
            // The edge band is 24 dp. At density 2 that is 48 px, so the swipe must start within
            // 48 px of the left, travel more than 192 px right, and move over twice as far
            // sideways as up or down.
            float edge = getResources().getDisplayMetrics().density * 24;
            float dx = up.getX() - down.getX();
            float dy = Math.abs(up.getY() - down.getY());
            if (down.getX() <= edge && dx > 4 * edge && dx > 2 * dy && velocityX > 0) {
                onEdgeSwipeBack();
                return true;
            }
            return false;
        }
    }

    /** An internal bug report about the item. */
    public void reportBugForItem(Section section, FeedItem item) {
        Intent intent = new Intent(this, ReportIssueActivity.class);
        if (section != null) {
            // The section's remote id goes out as "sid" and the item's id as "extra_current_item";
            // either may be left out.
            intent.putExtra("sid", section.tocSection.remoteid);
        }
        if (item != null) {
            intent.putExtra("extra_current_item", item.id);
        }
        startActivity(intent);
    }

    // all screens

    /** Screens created and not destroyed, leaving out those already finishing. */
    public static int getActiveActivityCount() {
        int count = 0;
        synchronized (aliveActivities) {
            for (FlipboardActivity activity : aliveActivities) {
                // Screens that called finish but are not destroyed yet are not counted.
                if (!activity.isFinishing()) {
                    count++;
                }
            }
        }
        return count;
    }

    public static <T extends FlipboardActivity> void forEachActivityOfClass(Class<T> activityClass, Callback2<T> callback) {
        List<FlipboardActivity> activities;
        synchronized (aliveActivities) {
            // The list is copied under the lock and the callbacks run outside it, so a callback
            // may finish or start screens without changing the list being walked.
            activities = new ArrayList<>(aliveActivities);
        }
        for (FlipboardActivity activity : activities) {
            if (activityClass.isInstance(activity)) {
                callback.accept(activityClass.cast(activity));
            }
        }
    }
}
