/*
 * Drives a search screen. Text changes in an edit field feed a small state machine (IDLE,
 * DELAYING, SEARCHING, DONE) that waits 250 ms after typing and then asks SearchManager for
 * suggestions and remote results. Those results are laid out as grouped, sorted rows in a
 * ListView. Callbacks from SearchManager and from local suggestions go through postInput onto the
 * UI thread and are handled in handleInput, which drops results whose query no longer matches the
 * field. Row clicks load more results, expand groups or open a section. In the TOC root style, a
 * ViewFlipper switches between the results and a popular-searches panel.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import flipboard.activities.ContentDrawerActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigPopularSearches;
import flipboard.model.ConfigPopularSearches$Category;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchType;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.LocalSearchListener;
import flipboard.service.Section;
import flipboard.service.SearchCallback;
import flipboard.service.SearchManager;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SearchNavFrom;
import flipboard.util.FlipboardNavigator;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Search field with its results list and popular searches.
 */
public class FLSearchView extends FLRelativeLayout implements TextWatcher, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, Comparator {
    /**
     * Shared logger; in this class only search errors from the callback are written to it.
     */
    public static final Log LOG = Log.getLog("flsearchview");

    /**
     * Host activity, taken from the view's context in onFinishInflate; openSection casts it
     * further to ContentDrawerActivity in the TOC style.
     */
    protected FlipboardActivity activity;

    /**
     * Shows either defaultAdapter or newSearchAdapter; handleInput switches to newSearchAdapter on
     * the first non-blank edit, and the load-more footer is attached to this list.
     */
    ListView resultListView;
    /**
     * this is used for the default view
     */
    ContentDrawerAdapter defaultAdapter;

    /**
     * In TOC style, child 0 holds the results and child 1 holds the popular-searches panel;
     * showResults and showPopularSearches flip between them.
     */
    protected ViewFlipper lowerViewFlipper;
    /**
     * Adapter for all search rows. Rows before insertOffset are fixed entries (quick-search
     * header, flip search row, local suggestions, medium results), and rows from insertOffset on
     * are re-sorted with compare as results arrive.
     */
    SearchListAdapter newSearchAdapter;
    protected ProgressBar progressSpinner;


    protected EditText searchEditText;

    protected View popularSearchesView;

    /**
     * Holds the current query and search type; SEARCH_COMPLETE reads searchType to choose a
     * follow-up search, and the footer reuses query.
     */
    protected SearchManager searchRequest;
    /**
     * Every callback passes itself as the first postInput argument, so handleInput can ignore
     * inputs from any other listener by identity.
     */
    protected SearchCallback searchResultListener;
    /**
     * Passed to suggest; LOCAL_SEARCH_COMPLETE accepts only inputs whose args[0] is this object.
     */
    protected LocalSearchListener localSearchListener;


    /**
     * Shared row objects reused across queries: quickSearchHeader and flipSearchItem head the
     * non-compact list, and loadingItem marks a pending search until hideLoading removes it.
     */
    protected SearchResultItem quickSearchHeader;
    protected SearchResultItem loadingItem;
    protected SearchResultItem flipSearchItem;

    /**
     * Read once when the view is built. TAB picks the new layout and navigator; TOC enables the
     * popular-searches panel and flipper switching.
     */
    private final FlipboardManager$RootScreenStyle rootScreenStyle = FlipboardManager.sharedInstance.getRootScreenStyle();

    /**
     * Set true in the constructor before SearchManager is created, then switched off in
     * onFinishInflate for the China release. When false, typing shows quick-search rows and local
     * suggestions at once and uses MEDIUM searches. When true, it uses MEDIUM2 searches and skips
     * categories starting with flipboard.
     */
    private boolean compactLayout;
    private List<String> queryHistory;
    /**
     * Bundle key for the field text, shared by saveState and restoreState.
     */
    public static String SEARCH_TEXT_KEY = "search_text";

    /**
     * Moves from IDLE to DELAYING on non-blank text, to SEARCHING when the delay timer fires or
     * more results are requested, and to DONE when the current query completes. Any change ends
     * handleInput by showing the results, or popular searches on IDLE.
     */
    State state = State.IDLE;
    /**
     * Compared with the action id in onEditorAction.
     */
    final int editorActionSearch = EditorInfo.IME_ACTION_SEARCH;
    final int searchActionCode = EditorInfo.IME_ACTION_SEARCH;

    /**
     * Only checked for null in handleBack, where a set listener lets Back hide the
     * popular-searches panel in non-compact layout.
     */
    EmptyMarker searchViewListener;

    private static enum State {
        IDLE,
        DELAYING,
        SEARCHING,
        DONE,
    }

    /**
     * Inputs to handleInput. Callback inputs carry their listener as args[0], followed by the
     * query and payload.
     */
    enum Input {
        /**
         * Text to search changed.
         */
        TEXT_CHANGED,
        /**
         * Pressed ENTER key.
         */
        ENTER_PRESSED,
        /**
         * Delay timer fired.
         */
        DELAY_TIMER_FIRED,
        /**
         * One search result.
         */
        SEARCH_ONE_RESULT,
        /**
         * Complete search result.  Could be more coming.
         */
        SEARCH_RESULTS,
        /**
         * Search finished or failed.
         */
        SEARCH_COMPLETE,
        /**
         * Got local suggestions.
         */
        LOCAL_SEARCH_COMPLETE,
    }

    /**
     * Names stored in resultType and reported as item_type in the receive usage event.
     */
    enum ResultType {
        initial_search,
        more_results,
        third_party_search,
    }

    /**
     * Inflates the style-specific layout into this view, prepares the load-more footer, and
     * creates the search manager and both listeners. Child views are looked up later, in
     * onFinishInflate.
     */
    public FLSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(rootScreenStyle == FlipboardManager$RootScreenStyle.TAB ? R.layout.search_view_new : R.layout.search_view,
                this, true);


        // Inflated without a parent so that handleInput and clearSearchResults can add and remove
        // it as a list footer.
        footerView = inflater.inflate(R.layout.search_results_footer, null);
        // Tapping the footer starts a FULL search of the stored query. The current row count
        // becomes both insertOffset, so sortSegment starts after the existing rows, and
        // scrollPosition, so SEARCH_ONE_RESULT scrolls the first new row to the top. For example,
        // with 12 rows present, both values become 12.
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taken off while the FULL search runs; a later initial result list adds it back
                // when the list has no footer.
                resultListView.removeFooterView(footerView);
                int insertPoint = newSearchAdapter.getCount();
                state = State.SEARCHING;
                String query = searchRequest.query;
                insertOffset = insertPoint;
                numberItems = 0;
                searchRequest.search(query, Flap$SearchType.FULL, searchResultListener, null, -1);
                scrollPosition = insertPoint;
            }
        });

        compactLayout = true;

        searchRequest = new SearchManager(compactLayout);
        searchResultListener = new SearchCallback() {
            @Override
            public void onItem(String query, SearchResultItem item) {
                // Payload order is [listener, query, item]; handleInput reads the item from
                // args[2].
                postInput(Input.SEARCH_ONE_RESULT, this, query, item);
            }

            @Override
            public void onCategories(String query, List<SearchResultCategory> categoriesList, long startTime) {
                postInput(Input.SEARCH_RESULTS, this, query, categoriesList);
            }

            @Override
            public void onMoreCategories(String query, List<SearchResultCategory> categoriesList, int more, long stateTime) {
                // The extra int arrives as args[3]. Its presence marks a load-more response, and
                // when that response has no categories handleInput uses it as the row to remove.
                postInput(Input.SEARCH_RESULTS, this, query, categoriesList, more);
            }

            @Override
            public void onEmpty(String query, long startTime) {
                // Empty and failed searches both end as SEARCH_COMPLETE. args[2] is the start time
                // for the elapsed-time metric, and a Throwable in args[3] marks the search as
                // unsuccessful.
                postInput(Input.SEARCH_COMPLETE, this, query, startTime);
            }

            @Override
            public void onError(Throwable e, String query, long startTime) {
                LOG.w("search error: %s", e);
                postInput(Input.SEARCH_COMPLETE, this, query, startTime, e);
            }
        };

        localSearchListener = new LocalSearchListener() {
            @Override
            public void onLocalSearchComplete(List<SearchResultItem> localResults, HashSet<String> seenRemoteIds) {
                // Delivers [listener, local items, remote ids already seen]; the id set later
                // filters duplicates in addSearchResult and addMediumSearchResult.
                postInput(Input.LOCAL_SEARCH_COMPLETE, this, localResults, seenRemoteIds);
            }
        };

    }

    public FLSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FLSearchView(Context context) {
        this(context, null);
    }

    /**
     * Acts only on rows from the search adapter; when the list has a footer the adapter arrives
     * wrapped, so it is unwrapped before the type check. The row's feedType picks the action: load
     * more of a category, expand a collapsed group, ignore loading and header rows, or open the
     * row as a section and log a navigate usage event.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Adapter adapter = adapterView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter)adapter).getWrappedAdapter();
        }
        if(adapter instanceof SearchListAdapter) {
            SearchResultItem anchor = (SearchResultItem)resultListView.getItemAtPosition(position);
            String query = searchEditText.getText().toString();

            // A more row stores the category's continuation id in remoteid; its position is passed
            // along so the response can replace that row.
            if (anchor.feedType.contains(SearchResultItem.FEED_TYPE_MORE)) {
                state = State.SEARCHING;
                numberItems = 0;
                searchRequest.search(query.trim(), Flap$SearchType.MORE, searchResultListener,
                        (String) anchor.remoteid, position);
            } else if (anchor.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
                SearchCategoryItem group = (SearchCategoryItem)anchor;
                group.expand();
            } else if (anchor.feedType.contains(SearchResultItem.FEED_TYPE_LOADING) ||
                    anchor.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB) ||
                    anchor.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP)){
                // nothing on click
            } else {
                Section currentSection = new Section(anchor);

                final SearchResultItem topResultItem;
                boolean topResult;
                // The pick counts as the top result only for the row right after row 0, and only
                // when row 0's category contains the top-result type; SEARCH_RESULTS gives its
                // header rows the category's category value.
                if (position == 1 &&
                        (topResultItem = (SearchResultItem)resultListView.getItemAtPosition(0)) != null &&
                            topResultItem.category != null && topResultItem.category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT))
                    topResult = true;
                else
                    topResult = false;
                UsageEvent.create(UsageEvent$EventAction.navigate, UsageEvent$EventCategory.search)
                        .set(UsageEvent$CommonEventData.search_term, query)
                        .set(UsageEvent$CommonEventData.section_id, anchor.remoteid)
                        .set("category", anchor.feedType)
                        .set("top_result_selected", topResult ? 1 : 0 )
                        .set(UsageEvent$CommonEventData.nav_from, "main_search")
                        .submit();


                openSection(currentSection);
            }

        }
    }

    /**
     * Opens the section with search as its source. TOC style goes through the content drawer
     * activity and TAB style through FlipboardNavigator; any other style does nothing.
     */
    private void openSection(Section section) {
        Bundle args = new Bundle(2);
        args.putString("source", "search");
        if (rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            ((ContentDrawerActivity)activity).openSection(section, args);
        } else if (rootScreenStyle == FlipboardManager$RootScreenStyle.TAB) {
            FlipboardNavigator.openSectionWithSource(activity, section, "search");
        }
    }

    /**
     * Looks up the child views, creates both adapters and the empty bookkeeping collections, and
     * builds the shared quick-search, loading and flip search rows. It also wires the field's
     * focus, editor and text listeners. handleInput relies on all of these, so no input should be
     * handled before this runs. In TOC style it also fills the popular-searches panel from the app
     * config.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both casts require the view to live in a FlipboardActivity.
        activity = (FlipboardActivity) getContext();
        FlipboardActivity context = (FlipboardActivity) getContext();

        defaultAdapter = new ContentDrawerAdapter(context);
        newSearchAdapter = new SearchListAdapter(context);

        resultListView = (ListView) findViewById(R.id.search_result_list_view);
        resultListView.setAdapter(defaultAdapter);
        resultListView.setOnItemClickListener(this);

        // This runs after the constructor has already built SearchManager with compactLayout true,
        // so only this view's own branches see the change.
        if(FlipboardManager.isChinaRelease){
            compactLayout = false;
        }


        // A finger-driven scroll drops focus and hides the soft keyboard; flings and idle states
        // leave it alone.
        resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    searchEditText.clearFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        lowerViewFlipper = (ViewFlipper) findViewById(R.id.content_drawer_lower_view_flipper);

        // clearSearchResults and addSearchResult use these without null checks, so they must exist
        // before the first input.
        categoryGroups = new ArrayMap<String, SearchCategoryItem>();
        queryHistory = new ArrayList<String>();
        categoryLists = new HashSet<String>();

        quickSearchHeader = new SearchResultItem();
        quickSearchHeader.title = getContext().getResources().getString(R.string.quick_search_content_section_header);
        quickSearchHeader.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;

        loadingItem = new SearchResultItem();
        loadingItem.feedType = SearchResultItem.FEED_TYPE_LOADING;

        flipSearchItem = new SearchResultItem();
        flipSearchItem.description = this.getResources().getString(R.string.quick_search_content_section_subtitle);
        flipSearchItem.imageURL = "search_result_fl_icon";
        flipSearchItem.service = "flipsearch";

        progressSpinner = (ProgressBar) findViewById(R.id.spinner);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        // Make sure nothing has keyboard focus.
        searchEditText.clearFocus();
        // Gaining focus calls onSearchClicked, which shows popular searches while the state is
        // IDLE.
        searchEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    onSearchClicked();
                }
            }
        });

        // These listeners feed the keyboard action and every text edit into this view;
        // clearListeners detaches them.
        searchEditText.setOnEditorActionListener(this);
        searchEditText.addTextChangedListener(this);

        if (rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {

            popularSearchesView = lowerViewFlipper.findViewById(R.id.popular_searches);
            FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
            // A missing config is replaced by an empty one and stored back, so the checks below
            // only guard its fields.
            if (flipboardManager.popularSearches == null) {
                flipboardManager.popularSearches = new ConfigPopularSearches();
            }
            ConfigPopularSearches popularSearches = flipboardManager.popularSearches;

            if (popularSearches.title != null) {
                TextDisplay title = (TextDisplay) popularSearchesView.findViewById(R.id.title);
                title.setText(popularSearches.title);
            }

            LinearLayout categoriesView = (LinearLayout) popularSearchesView.findViewById(R.id.categories);
            // Both containers are emptied first so that only the rows built below remain.
            categoriesView.removeAllViews();
            LinearLayout searchesView = (LinearLayout) popularSearchesView.findViewById(R.id.searches);
            searchesView.removeAllViews();
            if (popularSearches.categories != null) {
                Resources resources = getResources();
                // Each category adds a title label to categoriesView and a column of example
                // labels to searchesView, so the two layouts stay aligned by index.
                for (ConfigPopularSearches$Category category : popularSearches.categories) {
                    FLLabelTextView categoryTitleTextView1 = (FLLabelTextView) View.inflate(getContext(), R.layout.popularsearches_categorytext, null);
                    if (category.title != null) {
                        categoryTitleTextView1.setText(category.title);
                    }
                    categoryTitleTextView1.setTextColor(resources.getColor(R.color.popularsearches_category_title));
                    categoriesView.addView(categoryTitleTextView1);

                    LinearLayout categoryListView = (LinearLayout) View.inflate(getContext(), R.layout.popularsearches_categorylist, null);
                    if (category.examples != null) {
                        for (String link : category.examples) {
                            FLLabelTextView textView = (FLLabelTextView) View.inflate(getContext(), R.layout.popularsearches_categorytext, null);
                            // A null example still adds a label, but one with no text and no click
                            // handler.
                            if (link != null) {
                                textView.setText(link);
                                textView.setTextColor(resources.getColor(R.drawable.popularsearches_category_link));
                                textView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        onPopularSearchClicked(view);
                                    }
                                });
                            }
                            categoryListView.addView(textView);
                        }
                    }
                    searchesView.addView(categoryListView);
                }
            }
        }

    }

    /**
     * Removes this view's listeners from the search field.
     */
    public final void clearListeners() {
        // Does nothing when the field has not been found yet.
        if (searchEditText != null) {
            searchEditText.setOnEditorActionListener(null);
            searchEditText.removeTextChangedListener(this);
        }
    }

    /**
     * Notify search view that Back button has been pressed.
     *
     * @return true if the event was handled.
     */
    public final boolean handleBack() {
        // While a search is active, Back clears it. Setting empty text fires the text watcher,
        // whose TEXT_CHANGED input clears the results, and then the state is forced to IDLE.
        if (state != State.IDLE && searchEditText != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            searchEditText.setText("");
            searchEditText.clearFocus();

            showPopularSearches();

            state = State.IDLE;
            return true;
        }
        //if compact layout, don't bother reverting to popular searches
        if (!compactLayout && !(lowerViewFlipper != null && lowerViewFlipper.getDisplayedChild() == 1)) {
            showPopularSearches();
            return true;
        }

        // When popular searches are already showing and a listener is set, Back hides the panel
        // and is consumed; otherwise it falls through to false.
        if (!compactLayout && searchViewListener != null) {
            popularSearchesView.setVisibility(View.INVISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Must run on the UI thread. It only acts in the IDLE state, where it shows popular searches
     * and focuses the field.
     */
    public final void onSearchClicked() {
        FlipboardManager.checkUiThread("FLSearchView:onSearchClicked");
        if (state == State.IDLE) {
            showPopularSearches();
            if (searchEditText != null)
                searchEditText.requestFocus();
        }
    }

    /**
     * Used to pre-load a search query.
     */
    public void setSearchQuery(String query) {
        // Setting the text fires afterTextChanged, so a non-blank query starts the usual delayed
        // search.
        FlipboardManager.checkUiThread("FLSearchView:onSearchClicked");
        if (searchEditText != null)
            searchEditText.setText(query);
    }

    public void setSearchViewListener(EmptyMarker listener) {
        this.searchViewListener = listener;
    }

    /**
     * Only TOC style has a flipper to switch; child 0 is the result list.
     */
    private void showResults() {
        if (rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            if (lowerViewFlipper.getDisplayedChild() != 0) {
                lowerViewFlipper.setDisplayedChild(0);
            }
        }
    }

    /**
     * Also makes the panel visible again after handleBack hid it.
     */
    private void showPopularSearches() {
        if (rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            if (lowerViewFlipper.getDisplayedChild() != 1) {
                lowerViewFlipper.setDisplayedChild(1);
            }
            if (popularSearchesView.getVisibility() != View.VISIBLE) {
                popularSearchesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clearing and then appending fires the text watcher twice: the empty text clears old results,
     * and the appended text starts a delayed search for the chosen phrase. The cast expects the
     * label to be a TextDisplay.
     */
    public final void onPopularSearchClicked(View clickedLabel) {
        TextDisplay textDisplay = (TextDisplay) clickedLabel;
        searchEditText.setText("");
        searchEditText.append(textDisplay.getText());
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }

    /**
     * Queues handleInput on the UI thread, because search callbacks and the delay timer fire
     * outside it.
     */
    final void postInput(final Input input, final Object... args) {
        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleInput(input, args);
            }
        });
    }

    /**
     * Points the shared flip search row at the query; for example, cats gives the remoteid
     * flipsearch/article/cats.
     */
    private void setFlipSearchSection(String query) {
        flipSearchItem.title = query;
        flipSearchItem.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
        flipSearchItem.remoteid = "flipsearch/article/" + query;
    }

    /**
     * Runs every input through the state machine. Typing cancels any pending timer and arms a new
     * one, and the timer starts the search. Callback inputs are dropped unless they come from the
     * current listener and match the trimmed text in the field, so late answers for an older query
     * never reach the list. A state change then refreshes which panel is shown.
     */
    final void handleInput(final Input input, final Object... args) {
        State prevState = state;

        switch (input) {
            case ENTER_PRESSED:
                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // ENTER overrides the pending delay: while DELAYING, it checks the network, clears
                // earlier rows and searches at once.
                cancelDelayTimer();
                if (state == State.DELAYING) {
                    String text = searchEditText.getText().toString();
                    text = text.trim();
                    if (SearchManager.isNotBlank(text)) {
                        if (!NetworkManager.instance.isOnline()) {
                            ImageToast.showErrorToast((FlipboardActivity) getContext(), getContext().getString(R.string.network_not_available));
                            // Going offline leaves the state at DELAYING with no timer, so only
                            // another edit or ENTER retries.
                            break;
                        }
                        clearSearchResults();
                        state = State.SEARCHING;
                        if (!compactLayout) {
                            searchRequest.search(text, Flap$SearchType.MEDIUM, searchResultListener, null, -1);
                        } else {
                            searchRequest.search(text, Flap$SearchType.MEDIUM2, searchResultListener, null, -1);
                        }
                    } else {
                        state = State.IDLE;
                    }
                }
                break;
            case TEXT_CHANGED:
                cancelDelayTimer();
                String text = searchEditText.getText().toString();
                text = text.trim();
                // Whitespace-only text trims to empty and takes the else branch, which clears the
                // results without changing the state.
                if (text.length() > 0) {
                    // Text that SearchManager.isNotBlank rejects ends here in IDLE, with no timer
                    // armed.
                    if (!SearchManager.isNotBlank(text)) {
                        state = State.IDLE;
                        break;
                    }
                    // Non-compact layout shows rows at once. clearSearchResults resets
                    // insertOffset to 0, the quick-search header and flip search row raise it to
                    // 2, local suggestions will land from there, and the loading row sits at the
                    // end until hideLoading.
                    if (!compactLayout) {
                        clearSearchResults();

                        if(!FlipboardManager.isChinaRelease)
                        {
                            newSearchAdapter.addItem(quickSearchHeader);
                            setFlipSearchSection(text);
                            newSearchAdapter.addItem(flipSearchItem);
                            insertOffset += 2;
                        }

                        showResults();

                        searchRequest.suggest(text, localSearchListener);
                        newSearchAdapter.addItem(loadingItem);
                    }
                    // Switches away from defaultAdapter on the first non-blank edit; later edits
                    // set the same adapter again.
                    resultListView.setAdapter(newSearchAdapter);
                    newSearchAdapter.notifyDataSetChanged();
                    // Each edit restarts the 250 ms wait, so only a pause in typing reaches
                    // DELAY_TIMER_FIRED. The TimerTask runs on the timer's thread, so it reports
                    // back through postInput.
                    state = State.DELAYING;
                    cancelDelayTimer();

                    delayTimer = new TimerTask() {
                        @Override
                        public void run() {
                            postInput(Input.DELAY_TIMER_FIRED);
                        }
                    };
                    FlipboardManager.sharedInstance.sharedTimer.schedule(delayTimer, 250);
                } else {
                    clearSearchResults();
                }
                break;
            case DELAY_TIMER_FIRED:
                // A timer that fires after ENTER or after a state change finds the state no longer
                // DELAYING and is ignored.
                if (state == State.DELAYING) {
                    text = searchEditText.getText().toString();
                    text = text.trim();
                    if (!SearchManager.isNotBlank(text)) {
                        state = State.IDLE;
                        break;
                    }
                    state = State.SEARCHING;
                    if (progressSpinner != null)
                        progressSpinner.setVisibility(View.VISIBLE);
                    numberItems = 0;
                    // Non-compact layout already asked for suggestions on the keystroke; compact
                    // layout asks for them now, together with the MEDIUM2 search.
                    if (!compactLayout) {
                        searchRequest.search(text, Flap$SearchType.MEDIUM, searchResultListener, null, -1);
                    } else {
                        searchRequest.suggest(text, localSearchListener);
                        searchRequest.search(text, Flap$SearchType.MEDIUM2, searchResultListener, null, -1);
                    }
                }
                break;
            case LOCAL_SEARCH_COMPLETE:
                // Local suggestions are kept for merging into SEARCH_RESULTS. In non-compact
                // layout they are also inserted one by one at insertOffset, each moving the offset
                // on: with offset 2 and three suggestions, they fill rows 2 to 4 and the offset
                // ends at 5.
                if (args[0] == localSearchListener) {
                    localResults = (List<SearchResultItem>)args[1];
                    seenRemoteIds = (HashSet<String>)args[2];
                    if (!compactLayout) {
                        for (SearchResultItem item : localResults) {
                            FlipboardManager.checkUiThread("SearchListAdapter:insert");
                            newSearchAdapter.items.add(insertOffset, item);
                            newSearchAdapter.notifyDataSetChanged();
                            insertOffset++;
                        }
                        newSearchAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case SEARCH_ONE_RESULT:
                if (args[0] == searchResultListener) {
                    // Drops items for a query that no longer matches the field.
                    if (!searchRequest.query.equals(searchEditText.getText().toString().trim()))
                        break;
                    SearchResultItem item = (SearchResultItem)args[2];

                    // Non-compact layout sends categories starting with medium to the capped fixed
                    // block and all others to grouped rows; neither path counts toward
                    // numberItems.
                    if (!compactLayout) {
                        if (item.category != null && item.category.startsWith("medium")) {
                            addMediumSearchResult(item);
                            break;
                        }
                        addSearchResult(item);
                        break;
                    }

                    // In compact layout, counted items feed number_items. After a footer-triggered
                    // FULL search, the list scrolls to put scrollPosition at the top whenever the
                    // first visible row is above it.
                    if (addSearchResult(item))
                        numberItems++;

                    int firstPos = resultListView.getFirstVisiblePosition();
                    if (firstPos < scrollPosition) {
                        resultListView.post(new Runnable() {
                            @Override
                            public void run() {
                                resultListView.smoothScrollToPositionFromTop(scrollPosition,
                                        0, 250);
                            }
                        });
                    }
                }
                break;

            case SEARCH_RESULTS:
                if (args[0] == searchResultListener) {
                    // args[1] is the query this response belongs to; a stale one is ignored.
                    if (!args[1].equals(searchEditText.getText().toString().trim()))
                        break;
                    List<SearchResultCategory> categoryList = (ArrayList<SearchResultCategory>)args[2];
                    searchSucceeded = true;
                    resultCount = categoryList.size();
                    numberItems = 0;
                    topResultOffered = false;

                    // Four arguments mean a load-more response. Its first category is found by the
                    // last row whose feedType contains the category id, or the first item's
                    // feedType when the id is null. The old more row with the same title is
                    // removed, the new items go right after that last row, and a fresh more row
                    // follows them when moreResult is set. For example, if the category ends at
                    // row 7 and five items arrive, they fill rows 8 to 12 and the new more row
                    // goes to row 13.
                    if (args.length > 3) {//more results only
                        resultType = ResultType.more_results.name();
                        int dismissPosition = (Integer)args[3];
                        if(categoryList != null && categoryList.size() > 0) {
                            SearchResultCategory resultCategory = categoryList.get(0);
                            String categoryId = resultCategory.category;
                            if(resultCategory.searchResultItems != null) {
                                if(categoryId == null && resultCategory.searchResultItems.size() > 0){
                                    categoryId = resultCategory.searchResultItems.get(0).feedType;
                                }
                                // last adapter position whose feed type matches the category
                                int index = -1;
                                for (int position = 0; position < newSearchAdapter.items.size(); position++) {
                                    SearchResultItem item = newSearchAdapter.items.get(position);
                                    if (item.feedType != null && item.feedType.contains(categoryId)) {
                                        index = position;
                                    }
                                }
                                // A last match at row 0 is handled the same as no match, so
                                // nothing is inserted.
                                if(index > 0){//if category already exists, remove its load-more item
                                    FlipboardManager.checkUiThread("SearchListAdapter:removeLoadMoreForCategory");
                                    Iterator<SearchResultItem> iterator = newSearchAdapter.items.iterator();
                                    boolean removed = false;
                                    while (iterator.hasNext()) {
                                        SearchResultItem item = iterator.next();
                                        if (item.feedType != null
                                                && item.feedType.equals(SearchResultItem.FEED_TYPE_MORE)
                                                && item.title != null && item.title.equals(resultCategory.categoryTitle)) {
                                            iterator.remove();
                                            removed = true;
                                        }
                                    }
                                    if (removed) {
                                        newSearchAdapter.notifyDataSetChanged();
                                    }
                                    index++;
                                    FlipboardManager.checkUiThread("SearchListAdapter:addAll_index_items");
                                    newSearchAdapter.items.addAll(index, resultCategory.searchResultItems);
                                    newSearchAdapter.notifyDataSetChanged();
                                    numberItems = resultCategory.searchResultItems.size();
                                }
                                // When the category has still more results, a new "more" row is
                                // placed after the items just inserted. If no match was found,
                                // no "more" row is placed.
                                if(index > 0 && resultCategory.moreResult != null) {
                                    SearchResultItem loadMoreItem = new SearchResultItem();
                                    loadMoreItem.feedType = SearchResultItem.FEED_TYPE_MORE;
                                    loadMoreItem.remoteid = resultCategory.moreResult;
                                    loadMoreItem.title = resultCategory.categoryTitle;
                                    newSearchAdapter.insertItem(index + resultCategory.searchResultItems.size(),
                                            loadMoreItem);
                                }
                            }
                        } else {
                            // An empty answer removes the row at the position passed in args[3];
                            // for requests from onItemClick, that is the tapped more row.
                            FlipboardManager.checkUiThread("SearchListAdapter:remove_position");
                            newSearchAdapter.items.remove(dismissPosition);
                            newSearchAdapter.notifyDataSetChanged();
                        }
                        newSearchAdapter.notifyDataSetChanged();

                        break;
                    }

                    // A full answer replaces the whole list. Each category becomes a header row,
                    // its items, and, when moreResult is set, a more row carrying the continuation
                    // id. Local suggestions are first merged in as their own category, and the
                    // footer is added once so that more results can be requested.
                    newSearchAdapter.clear();

                    resultType = ResultType.initial_search.name();

                    if (categoryList != null && !categoryList.isEmpty()) {
                        ArrayList<SearchResultItem> tempItems = new ArrayList<SearchResultItem>();

                        // Only the first category is checked, and its category must be non-null
                        // here.
                        if (categoryList.get(0).category.contains(SearchResultItem.FEED_TYPE_TOP_RESULT))
                            topResultOffered = true;
                        if (localResults != null && localResults.size() > 0)
                            mergeLocalResults(categoryList);
                        for(SearchResultCategory category : categoryList) {
                            SearchResultItem header = new SearchResultItem();
                            header.title = category.categoryTitle;
                            header.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
                            header.category = category.category;
                            tempItems.add(header);

                            if(category.searchResultItems != null) {
                                tempItems.addAll(category.searchResultItems);
                                numberItems += category.searchResultItems.size();
                            }
                            if(category.moreResult != null) {
                                SearchResultItem item = new SearchResultItem();
                                item.feedType = SearchResultItem.FEED_TYPE_MORE;
                                item.remoteid = category.moreResult;
                                item.title = category.categoryTitle;
                                tempItems.add(item);
                            }
                        }

                        newSearchAdapter.addItems(tempItems);
                        if (resultListView.getFooterViewsCount() == 0)
                            resultListView.addFooterView(footerView);
                    }
                    resultListView.setAdapter(newSearchAdapter);
                }
                break;
            // Completion sets DONE, hides the loading row and spinner, and then chains searches. A
            // MEDIUM search moves insertOffset past its medium rows and, with fewer than 15 of
            // them, runs a FULL search in SEARCHING. A MEDIUM2 search that left no rows runs a
            // FULL search without the footer, staying DONE. A FULL search reports as third-party
            // results with the number of category lists seen.
            case SEARCH_COMPLETE:
                if (args[0] == searchResultListener) {
                    if (!args[1].equals(searchEditText.getText().toString().trim()))
                        break;
                    state = State.DONE;
                    // args[2] holds the start time from the callback, so the interval covers the
                    // whole request.
                    final long timeInterval = System.currentTimeMillis() - ((Long) args[2]);
                    lastQuery = searchEditText.getText().toString().trim();
                    if (args.length > 3 && args[3] instanceof Throwable) {
                        searchSucceeded = false;
                    }

                    hideLoading();
                    newSearchAdapter.notifyDataSetChanged();

                    if (searchRequest.searchType == Flap$SearchType.MEDIUM) {
                        insertOffset = insertOffset + mediumResultCount;
                        if (mediumResultCount < 15) {
                            state = State.SEARCHING;
                            String currentQuery = searchRequest.query;
                            searchRequest.search(currentQuery, Flap$SearchType.FULL, searchResultListener, null, -1);
                        }
                    } else if (searchRequest.searchType == Flap$SearchType.MEDIUM2 &&
                            newSearchAdapter.getCount() <= 0) {
                        resultListView.removeFooterView(footerView);
                        searchRequest.search(searchEditText.getText().toString().trim(), Flap$SearchType.FULL, searchResultListener, null, -1);
                    } else if (searchRequest.searchType == Flap$SearchType.FULL) {
                        resultType = ResultType.third_party_search.name();
                        topResultOffered = false;
                        resultCount = categoryLists.size();

                    }
                    // Copied to locals before the usage event is built; these hold the counts from
                    // the response handlers and whether an error arrived.
                    final String finalLastQuery = lastQuery;
                    final int currentNumberItems = numberItems;
                    final boolean currentTopResultOffered = topResultOffered;
                    final int currentCategoryCount = resultCount;
                    final String currentResultType = resultType;
                    String currentNavFrom = navFrom;
                    final boolean searchCompleted = searchSucceeded;

                    UsageEvent.create(UsageEvent$EventAction.receive, UsageEvent$EventCategory.search)
                            .set(UsageEvent$CommonEventData.number_items, currentNumberItems)
                            .set(UsageEvent$CommonEventData.item_type, currentResultType)
                            .set(UsageEvent$CommonEventData.nav_from, currentNavFrom)
                            .set(UsageEvent$CommonEventData.success, searchCompleted ? 1 : 0)
                            .set(UsageEvent$CommonEventData.time_spent, timeInterval)
                            .set(UsageEvent$CommonEventData.search_term, finalLastQuery)
                            .set("top_result_offered",currentTopResultOffered ? 1 : 0)
                            .set("number_categories", currentCategoryCount)
                            .submit();
                }
                break;
        }
        // Any state change refreshes the visible panel: IDLE restores popular searches, and every
        // other state shows the results.
        if (prevState != state) {
            new StringBuilder("Search query is: ").append(searchRequest.query);
            if (state == State.IDLE) {
                restorePopularSearches();
            } else {
                showResults();
            }
        }
    }

    /**
     * Orders result rows for sortSegment and for group item lists. Higher categoryListWeight comes
     * first, then a top header before its list, then higher categoryWeight, then a sub header
     * before its items. Next come category names in ascending order when both are set, and finally
     * sortRank. For example, weights 2.0 and 1.0 give order2 - order1 = -1, so the first row sorts
     * ahead.
     */
    @Override
    public int compare(Object object1, Object object2) {
        SearchResultItem t1 = (SearchResultItem) object1;
        SearchResultItem t2 = (SearchResultItem) object2;

        float order1 = t1.categoryListWeight;
        float order2 = t2.categoryListWeight;
        if (order2 != order1)
            return (order2 - order1 > 0) ? 1 : -1;

        //check if categoryList header
        if (t1.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP))
            return -1;
        else if (t2.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP))
            return 1;

        order1 = t1.categoryWeight;
        order2 = t2.categoryWeight;

        if (order2 != order1)
            return (order2 - order1 > 0) ? 1 : -1;

        //check if category header
        if (t1.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB))
            return -1;
        else if (t2.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB))
            return 1;

        String category1 = t1.category;
        String category2 = t2.category;

        // A null category on either side skips the category comparison.
        if (category1 != null && category2 != null && !category1.equals(category2))
            return category1.compareTo(category2);

        // Ranks are MAX_VALUE for headers, 0 for plain rows and -1 for collapsed rows; the higher
        // rank sorts first, and equal ranks return 0.
        order1 = sortRank(t1);
        order2 = sortRank(t2);

        if (order2 - order1 > 0)
            return 1;
        else if (order2 == order1)
            return 0;
        return -1;
    }

    /**
     * Adds the local suggestions as a "following" category. It goes right after the first category
     * flagged showLocalResultNext, or at the front if none is flagged. Local items whose remoteid
     * also appears remotely are dropped first. This changes both localResults and the given list,
     * skips categories without an item list, and expects every local item to have a non-null
     * remoteid.
     */
    private void mergeLocalResults(List<SearchResultCategory> categories) {
        // Defaults to the front. For example, with categories A, B and C where only B has
        // showLocalResultNext, insertAt becomes 2 and the local category lands between B and C.
        int insertAt = 0;
        int categorySize = categories.size();
        for (int index = 0; index < categorySize; index++) {
            SearchResultCategory category = categories.get(index);
            if (category.showLocalResultNext) {
                insertAt = index + 1;
                break;
            }
        }

        // Duplicates are collected first and removed afterwards, because removing from
        // localResults while iterating over it would throw ConcurrentModificationException.
        List<SearchResultItem> localDuplicates = null;
        for (SearchResultItem local : localResults) {
            for (SearchResultCategory category : categories) {
                if (category.searchResultItems == null) {
                    continue;
                }
                for (SearchResultItem remote : category.searchResultItems) {
                    if (local.remoteid.equals(remote.remoteid)) {
                        if (localDuplicates == null) {
                            localDuplicates = new ArrayList<SearchResultItem>();
                        }
                        localDuplicates.add(local);
                    }
                }
            }
        }
        if (localDuplicates != null) {
            for (SearchResultItem result : localDuplicates) {
                localResults.remove(result);
            }
        }
        // When every local item was a duplicate, no empty category is added.
        if (localResults.isEmpty() == false) {
            SearchResultCategory category = new SearchResultCategory();
            category.searchResultItems = localResults;
            category.categoryTitle = getContext().getString(R.string.following_title);
            categories.add(insertAt, category);
        }
    }

    /**
     * Stops and hides the spinner and takes the shared loading row out of the adapter; this runs
     * both on completion and before every reset.
     */
    private void hideLoading() {
        if (progressSpinner != null) {
            progressSpinner.clearAnimation();
            progressSpinner.setVisibility(View.GONE);
        }
        newSearchAdapter.removeItem(loadingItem);
    }

    /**
     * Only TOC style has the popular-searches panel.
     */
    private void restorePopularSearches() {
        if (rootScreenStyle == FlipboardManager$RootScreenStyle.TOC) {
            showPopularSearches();
        }
    }

    /**
     * Cancelling a task that already ran has no effect; nulling the field lets later calls skip
     * it.
     */
    private void cancelDelayTimer() {
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    /**
     * Resets everything tied to the previous query: groups, category lists, rows, insertOffset and
     * the medium count, and removes the footer. seenRemoteIds and localResults are kept until the
     * next local search replaces them.
     */
    private void clearSearchResults() {
        FlipboardManager.checkUiThread("FLSearchView:clearSearchResults");
        categoryGroups.clear();
        queryHistory.clear();
        categoryLists.clear();

        hideLoading();
        newSearchAdapter.clear();
        restorePopularSearches();
        insertOffset = 0;
        mediumResultCount = 0;
        if(resultListView.getFooterViewsCount() > 0) {
            resultListView.removeFooterView(footerView);
        }
    }


    /**
     * Last tie-breaker in compare: headers rank highest and collapsed rows lowest.
     */
    private static float sortRank(SearchResultItem item) {
        if (item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_TOP) ||
                item.feedType.contains(SearchResultItem.FEED_TYPE_HEADER_SUB)) {
            return Float.MAX_VALUE;
        } else if (item.feedType.contains(SearchResultItem.FEED_TYPE_COLLAPSED)) {
            return -1f;
        } else {
            return 0f;
        }
    }

    /**
     * The keyboard search action opens the typed text directly as a flip search section instead of
     * running a search. With empty text it re-runs TEXT_CHANGED, which clears the results. Only
     * the search action is consumed.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == editorActionSearch) {
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            String textContent = searchEditText.getText().toString().trim();
            if (flipSearchItem != null && !TextUtils.isEmpty(textContent)) {
                setFlipSearchSection(textContent);
                openSection(new Section(flipSearchItem));
            } else {
                handleInput(Input.TEXT_CHANGED);
            }
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    /*
     * Edit text change listener
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Every edit, including setText calls made in code, goes through handleInput.
        handleInput(Input.TEXT_CHANGED);
    }

    /**
     * Maps a category key to its group; the first item of an unseen category creates the group and
     * its header rows.
     */
    Map<String, SearchCategoryItem> categoryGroups;
    /**
     * Category list names that already have a top header; the set's size is reported as
     * number_categories after a FULL search.
     */
    HashSet<String> categoryLists;

    View footerView;
    String lastQuery;
    /**
     * Set by LOCAL_SEARCH_COMPLETE and merged into the next full category list; stays null until
     * the first local search.
     */
    List<SearchResultItem> localResults;
    /**
     * Remote ids to skip; replaced by each local search result and extended by
     * addMediumSearchResult.
     */
    HashSet<String> seenRemoteIds;
    /**
     * Set true by every response and false when SEARCH_COMPLETE carries an error; reported as
     * success.
     */
    boolean searchSucceeded;
    int resultCount = 0;
    /**
     * Item count reported as number_items; reset when a search starts or a response arrives, and
     * raised as rows are added.
     */
    int numberItems = 0;
    String resultType = null;
    String navFrom = UsageEvent$SearchNavFrom.main_search.name();
    /**
     * Pending delay task; cancelDelayTimer drops it before a new one is armed.
     */
    TimerTask delayTimer;
    boolean topResultOffered;
    /**
     * Row the list scrolls to during a footer-triggered search.
     */
    int scrollPosition;

    /**
     * Adds one streamed item to its category group, creating the group's top and sub headers the
     * first time the category appears. It then re-sorts the adapter from insertOffset, and the
     * group's own list. It returns false without adding when the id was already seen or, in
     * compact layout, when the category starts with flipboard; only true results are counted.
     */
    private boolean addSearchResult(SearchResultItem item) {
        FlipboardManager.checkUiThread("FLSearchView:addSearchResult");
        //dedup based on remoteid
        if (item.remoteid != null && seenRemoteIds != null && seenRemoteIds.contains(item.remoteid)) {
            return false;
        }

        if (compactLayout && item.category != null && item.category.startsWith("flipboard")) {
            return false;
        }

        // ArrayMap accepts a null key, so items without a category all share one group.
        SearchCategoryItem currentGroup = categoryGroups.get(item.category);
        if (currentGroup == null) {
            currentGroup = new SearchCategoryItem(this, item.category, item.categoryWeight, item.categoryListWeight);
            categoryGroups.put(item.category, currentGroup);
            //we have a new category group to show get the header
            SearchResultItem header = new SearchResultItem();
            header.title = item.categoryTitle;
            header.feedType = SearchResultItem.FEED_TYPE_HEADER_SUB;
            header.category = item.category;
            header.categoryTitle = item.categoryTitle;
            header.service = item.service;
            header.categoryList = item.categoryList;
            header.categoryWeight = item.categoryWeight;
            header.categoryListWeight = item.categoryListWeight;

            if (item.categoryList != null && !categoryLists.contains(item.categoryList)) {
                categoryLists.add(item.categoryList);
                SearchResultItem listHeader = new SearchResultItem();
                listHeader.title = item.categoryList;
                listHeader.feedType = SearchResultItem.FEED_TYPE_HEADER_TOP;
                listHeader.category = item.category;
                listHeader.categoryTitle = item.categoryTitle;
                listHeader.service = item.service;
                listHeader.categoryList = item.categoryList;
                listHeader.categoryWeight = item.categoryWeight;
                listHeader.categoryListWeight = item.categoryListWeight;
                listHeader.bannerColor = item.bannerColor;
                newSearchAdapter.addItem(listHeader);
            }
            newSearchAdapter.addItem(header);
        }
        // Every added item is marked as a third-party result, whatever feedType it arrived with.
        item.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;
        newSearchAdapter.addItem(item);
        currentGroup.visibleItems.add(item);
        newSearchAdapter.sortSegment(this, insertOffset);

        Collections.sort(currentGroup.visibleItems, this);

        //deal with expand and collapsing
        if (currentGroup.expanded && currentGroup.visibleItems.size() > 3) {
            if (currentGroup.children.isEmpty()) {
                if (currentGroup.visibleItems.size() > 4) {
                    //remove children and re-add the collapsed item
                    for (int index = 0; index < 2; index++) {
                        int childIndex = currentGroup.visibleItems.size() - 1;
                        SearchResultItem child = currentGroup.visibleItems.remove(childIndex);
                        currentGroup.children.add(child);
                        newSearchAdapter.removeItem(child);
                    }

                    currentGroup.visibleItems.add(currentGroup);
                    newSearchAdapter.addItem(currentGroup);
                }
            } else {
                int childIndex = currentGroup.visibleItems.size() - 2;
                SearchResultItem child = currentGroup.visibleItems.remove(childIndex);
                currentGroup.children.add(child);
                newSearchAdapter.removeItem(child);
            }
        }

        return true;
    }

    /**
     * Start of the sortable row range; it grows past fixed rows and resets to 0 in
     * clearSearchResults.
     */
    int insertOffset = 0;
    int mediumResultCount = 0;
    /**
     * Cap on medium rows per query.
     */
    final int maxMediumResults = 4;
    /**
     * Adds up to maxMediumResults medium rows without headers, skipping known ids, and records
     * each added id so later items with the same id are skipped. It expects seenRemoteIds to have
     * been set by an earlier local search whenever the item has a remoteid.
     */
    private void addMediumSearchResult(SearchResultItem item) {
        FlipboardManager.checkUiThread("FLSearchView:addMediumSearchResult");
        //check if card already exists
        if (item.remoteid != null && seenRemoteIds.contains(item.remoteid)
                || mediumResultCount >= maxMediumResults) {
            return;
        }

        item.feedType = SearchResultItem.FEED_TYPE_3RD_PARTY_RESULT;

        newSearchAdapter.addItem(item);
        // Stored as a String so that lookups with string ids match.
        String id = item.remoteid instanceof String ? (String)item.remoteid : String.valueOf(item.remoteid);
        seenRemoteIds.add(id);
        newSearchAdapter.sortSegment(this, insertOffset);
        mediumResultCount++;
    }

    /**
     * Saves the state name and the raw field text; restoreState reads both keys.
     */
    public final void saveState(Bundle bundle) {
        bundle.putString("state_state", state.name());
        bundle.putString(SEARCH_TEXT_KEY, searchEditText.getText().toString());
    }

    /**
     * The state is set before the text because setText fires TEXT_CHANGED, which for non-blank
     * text moves to DELAYING and schedules a new search. A missing or empty text leaves the field
     * untouched.
     */
    public final void restoreState(Bundle bundle) {
        if(bundle.getString("state_state") != null){
            state = State.valueOf(bundle.getString("state_state"));
        }
        String searchText = bundle.getString(SEARCH_TEXT_KEY);
        if(searchText != null && searchText.length() != 0){
            searchEditText.setText(searchText);
        }
    }

    public SearchListAdapter getNewSearchAdapter(){
        return newSearchAdapter;
    }
}
