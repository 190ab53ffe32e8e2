/*
 * Renders an RSS item in a web view by filling an HTML template. A shared TokenRegex is compiled
 * once, in the static block, into a deterministic state machine that splits template text into
 * placeholder tokens. The constructor picks the template URL, shows a loading indicator and
 * installs the web and chrome clients. It then fetches the template either through the cache, via
 * TemplateDownloadListener, or through the manager's loader, with this view as the
 * RemoteFileListener. Fetched bytes go to TemplateLoadTask, which substitutes the item fields and
 * loads the page; a load error instead opens the source URL and finishes the activity.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.VideoFragment;
import flipboard.model.FeedItem;
import flipboard.regex.RegexState;
import flipboard.regex.TokenRegex;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteFileListener;
import flipboard.service.RemoteFileWatcher;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

/**
 * Shows a web page by using a template - used for RSS stories.
 */
public final class RssDetailView extends DetailItemView implements RemoteFileListener {
    FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
    boolean tabletMode = FlipboardApplication.instance.tablet;
    FLWebView webView;
    /**
     * Set once the first <head> tag has been replaced by TemplateLoadTask; later <head> tokens are
     * copied as they are.
     */
    boolean headInjected;
    FLBusyView loadingSpinner;
    /**
     * Used in tablet mode and loadingSpinner otherwise; the constructor and RssWebViewClient
     * choose between them with the same tablet check.
     */
    View loadingIndicatorWithText;
    /**
     * Non-null only when the template comes from the standard loader; every terminal callback and
     * detachment unregisters this view from it.
     */
    RemoteFileWatcher loader;
    /**
     * Created lazily by VideoChromeClient and reused for every full-screen video shown from this
     * page.
     */
    VideoFragment customViewContainer;
    /**
     * Shared by all instances; compiled once in the static block below and afterwards only read by
     * TemplateLoadTask, which refuses to run if it is not compiled.
     */
    static final TokenRegex tokenPattern = new TokenRegex();

    static {
        // The action numbers are the token codes TemplateLoadTask switches on: 1 to 8 are item
        // fields and 9 is the <head> tag.
        tokenPattern.addPattern("{language}", 1);
        tokenPattern.addPattern("{custom}", 2);
        tokenPattern.addPattern("{title}", 3);
        tokenPattern.addPattern("{feedTitle}", 4);
        tokenPattern.addPattern("{date}", 5);
        tokenPattern.addPattern("{sourceURL}", 6);
        tokenPattern.addPattern("{author}", 7);
        tokenPattern.addPattern("{text}", 8);
        tokenPattern.addPattern("<head>", 9);
        // Catch-all with action 0, read as a single { or <, or a run of characters holding
        // neither; text outside the placeholders therefore comes through as token 0.
        tokenPattern.addPattern("({|<)|[^{<]+", 0);

        // Compile the token patterns into a deterministic state machine
        TokenRegex regex = tokenPattern;
        // Runs only once; a regex that is already compiled just logs an error.
        if (!regex.compiled) {
            System.currentTimeMillis();
            ArrayList<RegexState> nfaStates = regex.states;
            BitSet matchingStates = new BitSet();
            // First pass: stores each NFA state's closure, as filled by addClosure, in its
            // stateSet, and collects the states that report isMatchingState into matchingStates.
            for (int i = nfaStates.size() - 1; i >= 0; i--) {
                RegexState state = nfaStates.get(i);
                BitSet closure = new BitSet();
                state.addClosure(closure);
                state.stateSet = closure;
                if (state.isMatchingState()) {
                    matchingStates.set(i);
                }
            }
            // Keeps only the matching states in every closure; the DFA state sets below are built
            // from these trimmed sets.
            for (int i = nfaStates.size() - 1; i >= 0; i--) {
                nfaStates.get(i).stateSet.and(matchingStates);
            }
            // The NFA list stays in nfaStates and regex.states restarts empty. The loop below runs
            // while its index is below the growing size, so each DFA state that newState adds is
            // processed in turn.
            regex.states = new ArrayList<>();
            RegexState start = regex.newState();
            start.stateSet = nfaStates.get(0).stateSet;
            // Maps each NFA state set to the DFA state built for it, so equal sets share one DFA
            // state; BitSet equality and hashing depend only on the bits set.
            HashMap<BitSet, RegexState> statesBySet = new HashMap<>();
            statesBySet.put(start.stateSet, start);
            for (int i = 0; i < regex.states.size(); i++) {
                RegexState dfaState = regex.states.get(i);
                BitSet members = dfaState.stateSet;
                BitSet chars = new BitSet();
                BitSet otherChars = new BitSet();
                int action = 0;
                // The DFA state takes the smallest non-zero action among its members, so the
                // lower-numbered pattern wins. For example, members with actions 3 and 8 give
                // action 3, while members with only action 0 leave 0.
                for (int j = members.length() - 1; j >= 0; j--) {
                    if (members.get(j)) {
                        RegexState member = nfaStates.get(j);
                        if (member.action != 0 && (action == 0 || member.action < action)) {
                            action = member.action;
                        }
                        member.collectTransitions(chars, otherChars);
                    }
                }
                // chars now holds every character any member names in a transition.
                chars.or(otherChars);
                dfaState.action = action;
                // For each such character, the union of all members' targets becomes one DFA
                // state, taken from statesBySet or created by newState and so queued for the outer
                // loop.
                for (int ch = chars.length() - 1; ch >= 0; ch--) {
                    if (chars.get(ch)) {
                        BitSet targets = new BitSet();
                        for (int j = members.length() - 1; j >= 0; j--) {
                            if (members.get(j)) {
                                nfaStates.get(j).addTargets(ch, targets);
                            }
                        }
                        if (!targets.isEmpty()) {
                            RegexState target = statesBySet.get(targets);
                            if (target == null) {
                                target = regex.newState();
                                statesBySet.put(targets, target);
                                target.stateSet = targets;
                            }
                            dfaState.addTransition(target, ch);
                        }
                    }
                }
                // otherChars becomes the same full set and is passed to the default transition,
                // whose target is the union of the members' default targets.
                otherChars.or(chars);
                BitSet defaultTargets = new BitSet();
                for (int j = members.length() - 1; j >= 0; j--) {
                    if (members.get(j)) {
                        nfaStates.get(j).addDefaultTargets(defaultTargets);
                    }
                }
                if (!defaultTargets.isEmpty()) {
                    RegexState target = statesBySet.get(defaultTargets);
                    if (target == null) {
                        target = regex.newState();
                        statesBySet.put(defaultTargets, target);
                        target.stateSet = defaultTargets;
                    }
                    dfaState.addDefaultTransition(target, otherChars);
                }
            }
            // Final pass: marks which patterns are reached (action n sets bit n-1) and drops the
            // stateSet bitsets, which were only needed during construction. It also logs an error
            // when the transition on character 2 leads to a state with no action.
            BitSet matchedPatterns = new BitSet();
            for (int i = 0; i < regex.states.size(); i++) {
                RegexState dfaState = regex.states.get(i);
                if (dfaState.action > 0) {
                    matchedPatterns.set(dfaState.action - 1);
                }
                dfaState.stateSet = null;
                RegexState endTarget = regex.states.get(i).transition(2);
                if (endTarget != null && endTarget.action == 0) {
                    regex.dump("compiled");
                    Log.mainLog.error("invalid action after $ (state %d)", i);
                }
            }
            // Warns about each pattern whose index was never marked above.
            for (int i = 0; i < regex.patterns.size(); i++) {
                if (!matchedPatterns.get(i)) {
                    Log.mainLog.warning("pattern never matched: %s", regex.patterns.get(i).pattern);
                }
            }
            // From here on TemplateLoadTask accepts the regex.
            regex.compiled = true;
        } else {
            Log.mainLog.error("Regex already compiled");
        }
    }

    /**
     * Chooses the template: a string stored under override_rss_html in the flipboard_settings
     * preferences takes precedence over the configured template URL.
     */
    public RssDetailView(Context context, FeedItem item) {
        super(context, item);
        inflateLayout();
        final Context localContext = context;

        String templateURL = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("override_rss_html", flipboardManager.getConfigSetting().FeedTemplateHTMLURLString);
        // With no template the item cannot be rendered here, so its source URL goes to an app that
        // handles it, or else to the detail activity, and the web view is left unconfigured.
        if (templateURL == null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
            if (ViewUtil.canHandleIntent(localContext, intent)) {
                getContext().startActivity(intent);
            } else {
                FlipboardUtil.openDetailActivity(getContext(), item.sourceURL, item.sectionID);
            }
        } else {
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);

            // Show a loading indicator while we load the html template and the internet content inside it
            loadingSpinner = (FLBusyView) findViewById(R.id.loading_indicator_spinner);
            loadingIndicatorWithText = findViewById(R.id.loading_indicator_with_text);
            // Checks that this runs on the UI thread, since the visibility and animation changes
            // below touch views.
            FlipboardManager.checkUiThread("RSSDetailView:showLoadingIndicator");
            View v = FlipboardApplication.instance.tablet ? loadingIndicatorWithText : loadingSpinner;
            // Only a hidden indicator is shown; it fades in when isReadyInFlipper is true and
            // otherwise appears at once.
            if (v != null && v.getVisibility() != View.VISIBLE) {
                if (isReadyInFlipper()) {
                    Animation anim = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
                    v.startAnimation(anim);
                }
                v.setVisibility(View.VISIBLE);
            }

            // The web client hides the indicator when the page finishes or fails, and the chrome
            // client hosts full-screen video.
            webView.setWebViewClient(new RssWebViewClient(this, getContext(), this.item));
            VideoChromeClient chromeClient = new VideoChromeClient(this);
            this.webView.setWebChromeClient(chromeClient);

            // Reference comparison: it is false only when the preference was unset and getString
            // returned the configured string itself. Any stored override, even one with equal
            // text, takes the cache path.
            if (templateURL != flipboardManager.getConfigSetting().FeedTemplateHTMLURLString) {
                // An overridden template is fetched through the cache
                this.flipboardManager.flipboardCache.enqueue(templateURL, true, true).addObserver(new TemplateDownloadListener(this, templateURL));
            } else {
                // Use standard download
                this.loader = flipboardManager.loadFile(templateURL, this);
            }
        }
    }

    /**
     * Parsing and substitution run off the UI thread. The builder, which starts as javascript:,
     * collects the script that TemplateLoadTask loads before the HTML; key and forcedOffline are
     * not used.
     */
    @Override
    public final void onContentBytes(String key, byte[] contentBytes, boolean forcedOffline) {
        FlipboardUtil.executeOnThreadPool(new TemplateLoadTask(this, contentBytes, new StringBuilder("javascript:")));
    }

    /**
     * A template delivered as a string is not rendered; the source URL is opened instead, the
     * activity finishes, and the listener is unregistered.
     */
    @Override
    public final void onContentString(String contentString) {
        this.flipboardManager.runOnUiThread(new OpenSourceInBrowserRunnable(this));
        if (this.loader != null) {
            this.loader.removeListener(this);
        }
    }

    @Override
    public final void onError(String url) {
        // Open the source URL in browser and finish the activity
        this.flipboardManager.runOnUiThread(new OpenSourceAndFinishRunnable(this));
        if (this.loader != null) {
            this.loader.removeListener(this);
        }
    }

    /**
     * Unregisters from the loader so no late template callback reaches a detached view, and stops
     * any page still loading.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.loader != null) {
            this.loader.removeListener(this);
        }
        this.webView.stopLoading();
    }

    /**
     * Builds the CSS classes for the HTML template; "fullscreen" is always included.
     */
    final String getCustomClasses() {
        StringBuilder customClasses = new StringBuilder();
        if (this.item.rssCustomClasses != null) {
            customClasses.append(this.item.rssCustomClasses);
        }
        // The space is added only when classes were present: "dark wide" becomes "dark wide
        // fullscreen", while null or an empty string gives just "fullscreen".
        if (customClasses.length() > 0) {
            customClasses.append(" ");
        }
        customClasses.append("fullscreen");
        return customClasses.toString();
    }

    @Override
    protected final int getLayoutId() {
        return tabletMode ? R.layout.detail_item_web_tablet : R.layout.detail_item_web;
    }

    @Override
    protected final void onContentInflated() {
        super.onContentInflated();
        // Only the phone layout's toolbar gets a divider.
        if (!this.tabletMode) {
            ((FLToolbar) findViewById(R.id.toolbar)).setDividerEnabled(true);
        }
        // The constructor uses webView right after inflateLayout, so it has to be assigned here
        // before any template work starts.
        this.webView = (FLWebView) findViewById(R.id.web_preview);
    }
}
