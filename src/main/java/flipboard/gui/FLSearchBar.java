/*
 * Turns typed text into topic searches and hands the category results to a registered observer.
 * Each text change goes through handleInput: a non-blank trimmed query starts a search on a
 * SearchManager, and an empty one clears the cached results and reports an empty list at once. The
 * search callback routes its answers back into handleInput. A result is kept only when it came
 * from this bar's own callback and its term still matches the current text. init creates both the
 * manager and the callback, and it runs from the one-argument constructor and from
 * onFinishInflate.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.service.Flap$SearchType;
import flipboard.service.SearchCallback;
import flipboard.service.SearchManager;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Made to search categories
 */
public class FLSearchBar extends FLSearchEditText {

    public static final Log LOG = Log.getLog("flsearchview");

    private SearchManager searchService;
    private SearchCallback searchListener;
    /**
     * Receives loaded categories and error notifications; while it is null, results are still
     * stored but not reported.
     */
    SearchResultsListener observer;
    /**
     * Latest category list, created lazily in handleInput and replaced, not merged, by each
     * accepted result list.
     */
    private ArrayList<SearchResultCategory> results;

    public FLSearchBar(Context context) {
        super(context);
        init();
    }

    public FLSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init() {
        searchService = new SearchManager(true);
        searchListener = new SearchCallback() {
            @Override
            public void onItem(String searchTerm, SearchResultItem item) {
                // Passes the single item as args[2]; the SEARCH_RESULTS branch rejects a
                // SearchResultItem in that slot, so items never reach the observer.
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, searchTerm, item);
            }

            @Override
            public void onCategories(String searchTerm, List<SearchResultCategory> list,
                                     long serviceStartTime) {
                // Four arguments (this callback, term, list, start time), so the start time is the
                // last one.
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, searchTerm, list,
                        serviceStartTime);
            }

            @Override
            public void onMoreCategories(String searchTerm, List<SearchResultCategory> list,
                                         int limit, long serviceStartTime) {
                // Five arguments; the start time is still last, so the same branch reads it and
                // never looks at the limit.
                handleInput(FLSearchBar$Input.SEARCH_RESULTS, this, searchTerm, list, limit,
                        serviceStartTime);
            }

            @Override
            public void onEmpty(String searchTerm, long serviceStartTime) {

            }

            @Override
            public void onError(Throwable throwable, String s, long serviceStartTime) {
                LOG.warn("search error: %s", throwable);
                new Exception(throwable.getMessage());
                // On failure the observer gets onSearchSelected with the start time, and no result
                // list is reported.
                if (observer != null) {
                    observer.onSearchSelected(serviceStartTime);
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        handleInput(FLSearchBar$Input.TEXT_CHANGED);
    }

    final void handleInput(FLSearchBar$Input type, Object... args) {
        // Lazy creation gives the empty-query branch a list to clear and report even before any
        // search has answered.
        if (results == null) {
            results = new ArrayList<SearchResultCategory>();
        }

        switch (type) {
            case TEXT_CHANGED:
                String query = getText().toString().trim();
                if (query.length() > 0) {
                    if (SearchManager.isNotBlank(query)) {
                        // Searches for the trimmed text with type MORE and category "topic",
                        // passing -1 as the last argument.
                        searchService
                                .search(query, Flap$SearchType.MORE, searchListener, "topic", -1);
                    }
                } else {
                    // An empty box makes no request: the list is cleared and reported as empty
                    // with zero elapsed time.
                    results.clear();
                    if (observer != null) {
                        observer.onCategoriesLoaded(results, true, 0L);
                    }
                }

                break;
            case SEARCH_RESULTS:
                // Inside the anonymous callback this is the callback itself, so args[0] identifies
                // results from this bar's listener; comparing args[1] with the current trimmed
                // text drops late answers, e.g. results for "ca" arriving after the text became
                // "cat".
                if (args[0] == searchListener && args[1]
                        .equals(getText().toString().trim())  // ignore out of order results
                        && !(args[2] instanceof SearchResultItem)) {
                    results = (ArrayList<SearchResultCategory>) args[2];
                    // The start time is read only when there are more than three arguments; a
                    // single item result from onItem is not handled here.
                    long elapsedTimeInMS = args.length > 3 ? ((Long) args[args.length - 1])
                            .longValue() : 0L;
                    if (observer != null) {
                        // The second argument is true only when the answered term is empty.
                        observer.onCategoriesLoaded(results, args[1].toString().isEmpty(),
                                elapsedTimeInMS);
                    }
                }
                break;
            case ENTER_PRESSED:
                // Hide virtual keyboard
                InputMethodManager inputManager =
                        (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    public void setSearchResultObserver(SearchResultsListener listener) {
        observer = listener;
    }
}
