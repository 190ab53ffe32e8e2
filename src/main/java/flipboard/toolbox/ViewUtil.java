/*
 * Static helpers for Android UI code: unit conversion and screen measurements, view visibility,
 * geometry and hierarchy walks, small animations and keyboard handling, link extraction from text,
 * intents and device queries, and a background thread pool factory. The no-argument screen methods
 * read the shared displayMetrics field through metrics(), falling back to the system resources
 * while it is null, whereas the Context overloads and the dp conversions use the given context's
 * own metrics. Several aliases delegate to one implementation each, and the view methods must run
 * on the UI thread like any view access.
 */
package flipboard.toolbox;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import flipboard.util.Log;

/**
 * Helpers for views, the screen and the device. The display metrics are set by the manager at
 * start; until then the system's are used.
 */
public final class ViewUtil {
    /**
     * Static and unsynchronized; whatever is assigned here decides the sizes getScreenWidth,
     * getScreenHeight and getScreenSize report to every caller.
     */
    public static DisplayMetrics displayMetrics;

    private ViewUtil() {
    }

    private static DisplayMetrics metrics() {
        return displayMetrics != null ? displayMetrics : android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    // ---- sizes

    public static int dpToPx(float dp, Context context) {
        // Scales by the context's density and rounds to the nearest pixel; e.g. 8dp at density
        // 2.75 is 22px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int dpToPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    public static int toPixels(float dp, Context context) {
        return dpToPx(dp, context);
    }

    /**
     * A dimension already in pixels, rounded to whole pixels as a view size.
     */
    public static int toPixelSize(float px, Context context) {
        // Rounds half away from zero, so 2.5 gives 3 and -2.5 gives -3; no density is applied.
        return px >= 0 ? (int) (px + 0.5f) : (int) (px - 0.5f);
    }

    public static int pxToDp(int px, Context context) {
        // Divides by density and rounds; e.g. 100px at density 3 is 33dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    public static int getDisplayHeight(Activity activity) {
        Point size = new Point();
        // getSize reports the area available to the app, which can exclude system decorations such
        // as a navigation bar.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * The smallest side of the screen in dp, e.g. 360 on most phones.
     */
    public static float getScreenSize() {
        DisplayMetrics dm = metrics();
        // Example: 1080x1920 at density 3 gives 360; taking the minimum makes the result the same
        // in both orientations.
        return Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
    }

    /**
     * The height of the activity's content area: its laid-out height, or before layout the display
     * height less the status bar.
     */
    public static int getContentHeight(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        // Before the first layout the height is 0, so the estimate below is used instead.
        if (content != null && content.getHeight() > 0) {
            return content.getHeight();
        }
        return getDisplayHeight(activity) - getStatusBarHeight(activity);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the platform's own dimension up by name; where the resource is absent the id is 0
        // and the height counts as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * What the system bars take from the screen: side 1 the width, side 2 the height (a navigation
     * bar at the side or at the bottom).
     */
    public static float getInset(Activity activity, int side) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point usable = new Point();
        display.getRealSize(real);
        display.getSize(usable);
        // The real size includes the system bars and the usable size does not; e.g. real 1080x2340
        // and usable 1080x2214 give 126 for side 2. Negative differences and any other side give
        // 0.
        switch (side) {
            case 1:
                return Math.max(real.x - usable.x, 0);
            case 2:
                return Math.max(real.y - usable.y, 0);
            default:
                return 0;
        }
    }

    public static int getBytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        // ALPHA_8 stores one byte and RGB_565 and ARGB_4444 two; every other config, and null,
        // counts as four.
        switch (config) {
            case ALPHA_8:
                return 1;
            case RGB_565:
            case ARGB_4444:
                return 2;
            default:
                return 4;
        }
    }

    public static int hashRect(Rect rect) {
        // Folds the four edges with multiplier 31; null gives 0, and different rectangles can
        // share a value.
        return rect == null ? 0 : ((rect.left * 31 + rect.top) * 31 + rect.right) * 31 + rect.bottom;
    }

    /**
     * Whether the device's screen is one the phone layouts are made for: at least 320dp wide and
     * not a large tablet.
     */
    public static boolean isSupportedScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080x1920 at density 3 is 360dp and passes; 1600x2560 at density 2 is 800dp and
        // fails the upper bound.
        float smallest = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
        return smallest >= 320 && smallest < 600;
    }

    // ---- views

    public static void setVisibility(View view, int visibility) {
        // Accepts null and skips the call when the visibility already matches.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        setVisibility(view, visibility);
    }

    /**
     * Shows the text, or hides the view when there is none.
     */
    public static void setText(TextView view, CharSequence text) {
        // A null or empty text hides the view but leaves its previous text in place.
        if (text == null || text.length() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setTextResource(TextView view, int resId) {
        // Resource id 0 means no text, so the view is hidden and keeps its old text.
        if (resId == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(resId);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs a title that still holds markup or entities, which should have been decoded before.
     */
    public static void checkText(String text) {
        // Flags escaped ampersands, numeric entities and anything shaped like a tag; (?s) lets the
        // pattern span line breaks. The text itself is not changed.
        if (text != null && (text.contains("&amp;") || text.contains("&#") || text.matches("(?s).*<[a-zA-Z/][^>]*>.*"))) {
            Log.mainLog.warn("text still has markup: %s", text);
        }
    }

    public static void setupPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
    }

    public static void setLayerType(View view, int layerType) {
        // setLayerType is called only when the type differs, and always with a null paint.
        if (view.getLayerType() != layerType) {
            view.setLayerType(layerType, null);
        }
    }

    public static void setBackgroundAlpha(View view, int alpha) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate() gives this view its own drawable state, so other views sharing the same
            // drawable keep their alpha.
            background.mutate().setAlpha(alpha);
        }
    }

    /**
     * The color a translucent foreground gives over a background.
     */
    public static int blendColors(int foreground, int background) {
        // Per-channel alpha compositing, with the result taking the higher of the two alphas.
        // Example: 0x80FF0000 over white has a≈0.502, giving red 255 and green and blue 127, so
        // 0xFFFF7F7F.
        float a = Color.alpha(foreground) / 255f;
        int r = Math.round(Color.red(foreground) * a + Color.red(background) * (1 - a));
        int g = Math.round(Color.green(foreground) * a + Color.green(background) * (1 - a));
        int b = Math.round(Color.blue(foreground) * a + Color.blue(background) * (1 - a));
        return Color.argb(Math.max(Color.alpha(foreground), Color.alpha(background)), r, g, b);
    }

    public static int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    public static int[] locationRelativeTo(View view, View ancestor) {
        int[] viewLocation = getLocationInWindow(view);
        int[] ancestorLocation = getLocationInWindow(ancestor);
        // Both positions are in the same window's coordinates, so the difference is the view's
        // offset inside the ancestor.
        return new int[]{viewLocation[0] - ancestorLocation[0], viewLocation[1] - ancestorLocation[1]};
    }

    public static boolean isEventInView(MotionEvent event, View view) {
        int[] location = getLocation(view);
        float x = event.getRawX();
        float y = event.getRawY();
        // Compares raw screen coordinates with the view's screen position; the right and bottom
        // edges are exclusive.
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static boolean isOnScreen(View view) {
        // isShown requires the view and all its ancestors to be visible; getGlobalVisibleRect
        // returns false when the view is wholly clipped.
        return view != null && view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static boolean hasParent(ViewGroup parent, View child) {
        return child.getParent() == parent;
    }

    public static <T> T findParentOfType(View view, Class<T> type) {
        // Starts at the parent, so the view itself is never returned; null when no ancestor
        // matches.
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * The views beside the path from the view up to the root: every child of each ancestor that is
     * not itself on that path.
     */
    public static List<View> collectSiblings(View view, View root) {
        List<View> siblings = new ArrayList<>();
        View child = view;
        // Stops at root or at the first parent that is not a ViewGroup, so if root is not an
        // ancestor the walk runs to the top. Siblings of root itself are never included, and
        // nearer levels come first.
        while (child != root && child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            for (int i = 0; i < parent.getChildCount(); i++) {
                View sibling = parent.getChildAt(i);
                if (sibling != child) {
                    siblings.add(sibling);
                }
            }
            child = parent;
        }
        return siblings;
    }

    /**
     * Lets the view draw outside its ancestors up to the root (visible false) or clips it to them
     * again (visible true).
     */
    public static void setViewVisible(View view, View root, boolean visible) {
        View child = view;
        while (child != root && child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            // Every ancestor from the view's parent up to and including root is changed; ancestors
            // above root keep their clipping.
            parent.setClipChildren(visible);
            parent.setClipToPadding(visible);
            child = parent;
        }
    }

    public static Animator shakeAnimator(View view) {
        float d = dpToPx(8, view.getContext());
        // Swings 8dp right and left, then half as far, ending at 0 so the view returns to rest;
        // the caller has to start the animator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, d, -d, d, -d, d / 2, -d / 2, 0);
        animator.setDuration(400);
        return animator;
    }

    public static Animator shake(View view) {
        return shakeAnimator(view);
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        // The window token comes from the focused view; with nothing focused no keyboard is
        // hidden.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        hideKeyboard(activity);
    }

    // ---- text

    /**
     * The web addresses in the text longer than minLength characters, in order of appearance.
     */
    public static Set<String> extractUrls(String text, int minLength) {
        // The linked set drops repeated links while keeping first-seen order. Lengths must exceed
        // minLength strictly; with minLength 10, "a.co" is dropped.
        Set<String> urls = new LinkedHashSet<>();
        if (text != null) {
            Matcher matcher = Patterns.WEB_URL.matcher(text);
            while (matcher.find()) {
                String url = matcher.group();
                if (url.length() > minLength) {
                    urls.add(url);
                }
            }
        }
        return urls;
    }

    public static List<String> findLinks(String text, int minLength) {
        // A list copy of the set, so duplicates are already gone.
        return new ArrayList<>(extractUrls(text, minLength));
    }

    public static List<String> findMatches(String text, int minLength) {
        return findLinks(text, minLength);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String prefixed(String prefix, String s) {
        // A null string stays null instead of becoming the prefix followed by "null".
        return s == null ? null : prefix + s;
    }

    // ---- intents and the device

    public static boolean canResolveIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return canResolveIntent(context, intent);
    }

    public static Intent createViewIntent(Context context, String url, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Wraps the view intent in a chooser so the user picks the handling app.
        return Intent.createChooser(intent, chooserTitle);
    }

    public static void openExternalUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a context that is not an activity requires the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When nothing can handle the URI the call does nothing instead of throwing.
        if (canResolveIntent(context, intent)) {
            context.startActivity(intent);
        }
    }

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title gives the system's default chooser heading; unlike openExternalUri, no
        // resolve check is made before starting.
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the text itself.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /**
     * Finishes the activity without a closing animation.
     */
    public static void dismissActivity(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
            // Called right after finish so the closing transition is replaced by none; the
            // isFinishing guard keeps a second call from finishing twice.
            activity.overridePendingTransition(0, 0);
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is the only signal of absence; any other failure propagates.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isScreenLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // True while the lock screen restricts input; a missing service reads as unlocked.
        return km != null && km.inKeyguardRestrictedInputMode();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Falls back to the fixed text "unknown" so callers never get null.
        return id != null ? id : "unknown";
    }

    public static String getDefaultUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            // Any runtime failure of the web settings lookup falls back to the JVM's http.agent
            // property, which may itself be null.
            return System.getProperty("http.agent");
        }
    }

    /**
     * The storage directory for "external" (the app's external files, null when not mounted) or
     * "internal" (the app's files directory).
     */
    public static File getStorageDir(Context context, String kind) {
        if ("external".equals(kind)) {
            // May return null when external storage is unavailable; any kind other than
            // "external", including null, gives the internal directory.
            return context.getExternalFilesDir(null);
        }
        return context.getFilesDir();
    }

    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        // Recurses through subdirectories; listFiles returns null for an unreadable directory,
        // which then counts as 0.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += getDirectorySize(file);
            }
        }
        return size;
    }

    /**
     * The newer fix, unless it is less accurate by more than 200m and not more than two minutes
     * newer.
     */
    public static Location pickBetterLocation(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // On equal times a counts as newer. Example: a at 0ms with accuracy 10m and b at 60000ms
        // with 300m; b is newer by only one minute and worse by 290m, so a is returned.
        Location newer = a.getTime() >= b.getTime() ? a : b;
        Location older = newer == a ? b : a;
        boolean muchNewer = newer.getTime() - older.getTime() > TimeUnit.MINUTES.toMillis(2);
        boolean muchWorse = newer.getAccuracy() - older.getAccuracy() > 200;
        return muchNewer || !muchWorse ? newer : older;
    }

    /**
     * A pool of background threads named after the given name, as many as there are processors.
     */
    public static ThreadPoolExecutor createThreadPool(final String name) {
        // At least two threads, even on a single-processor device.
        int threads = Math.max(Runtime.getRuntime().availableProcessors(), 2);
        // Core and maximum size are equal and the queue is unbounded, so the pool never grows past
        // this count and extra tasks wait in the queue.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                // Threads are named name-1, name-2 and so on, counting per pool, and run at
                // minimum priority.
                Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            }
        });
        // Lets even core threads exit after 30 idle seconds, so an unused pool holds no threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
