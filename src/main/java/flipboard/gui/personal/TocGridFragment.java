/*
 * Shows the current user's sections in a draggable grid, with a remove button for drags,
 * pull-to-refresh, and refreshing of sections near the visible ones. The fragment observes the
 * user from onCreateView until onDestroyView, and it refills the grid when User reports
 * SECTIONS_CHANGED. Scroll callbacks keep firstVisibleItem and visibleItemCount current.
 * refreshVisibleSections uses them to load stale sections around that window after scrolling
 * stops, when items first appear, after a section change, or on a pull to refresh.
 */
package flipboard.gui.personal;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;

import flipboard.activities.PageFragment;
import flipboard.app.R;
import flipboard.gui.FLDynamicGridView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionLoader;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class TocGridFragment extends PageFragment implements SwipeRefreshLayout.OnRefreshListener, MessageListener {
    FLDynamicGridView gridView;
    int firstVisibleItem;
    /**
     * True while a dragged item is over the remove button; the touch listener swaps the button
     * image whenever this value flips.
     */
    boolean isDragOverDelete;
    ImageButton removeButton;
    SwipeRefreshLayout refreshLayout;
    /**
     * Read once in onCreate. When it is true, setSections appends a synthetic topic picker item.
     */
    boolean showTopicPicker;
    int visibleItemCount;

    @Override // flipboard.toolbox.MessageListener
    public final void onMessage(Object instance, Object message, Object arg) {
        // The observer is registered on the current user, so instance is that User. Only
        // SECTIONS_CHANGED is acted on, and the grid update is posted to the UI thread.
        final User user = (User) instance;
        if (((User$Message) message) == User$Message.SECTIONS_CHANGED) {
            FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    setSections(user.sections);
                    refreshVisibleSections(false);
                }
            });
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.showTopicPicker = FlipboardManager.sharedInstance.isInTopicLocale();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(inflater.getContext(), R.layout.toc_grid_fragment, null);
        this.removeButton = (ImageButton) view.findViewById(R.id.left_drawer_toc_remove);
        this.gridView = (FLDynamicGridView) view.findViewById(R.id.left_drawer_toc_grid);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        this.refreshLayout.setColorSchemeResources(R.color.brand_red);
        this.refreshLayout.setOnRefreshListener(this);
        this.gridView.setViewAdapter(new TocGridAdapter(this, (byte) 0));
        this.gridView.setOnDragListener(new org.askerov.dynamicgrid.DynamicGridView.OnDragListener() {
            @Override
            public final void onDragStarted() {
                TocGridFragment.this.removeButton.setVisibility(View.VISIBLE);
                // The button starts one width to the left of its place and slides in over 225 ms.
                TocGridFragment.this.removeButton.setTranslationX((float) (-TocGridFragment.this.removeButton.getWidth()));
                TocGridFragment.this.removeButton.animate().translationX(0.0f).setDuration(225);
            }
        });
        this.gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                boolean lastDragOverDelete;
                // Outside a drag the listener does nothing. Returning false in every case lets the
                // grid go on handling the event.
                if (!TocGridFragment.this.gridView.isDragging) {
                    return false;
                }
                lastDragOverDelete = TocGridFragment.this.isDragOverDelete;
                // A touch counts as over delete when it is left of the button's right edge and
                // between its top and bottom. For example, with right 120, top 800 and bottom 920,
                // a touch at (90, 850) counts and a touch at (90, 950) does not.
                TocGridFragment.this.isDragOverDelete = event.getX() < ((float) TocGridFragment.this.removeButton.getRight()) && event.getY() > ((float) TocGridFragment.this.removeButton.getTop()) && event.getY() < ((float) TocGridFragment.this.removeButton.getBottom());
                if (lastDragOverDelete != TocGridFragment.this.isDragOverDelete) {
                    if (TocGridFragment.this.isDragOverDelete) {
                        TocGridFragment.this.removeButton.setImageResource(R.drawable.delete_state_active);
                    } else {
                        TocGridFragment.this.removeButton.setImageResource(R.drawable.delete_state);
                    }
                }
                return false;
            }
        });
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle scroll state, so sections are refreshed once scrolling stops
                // rather than on every scroll frame.
                if (scrollState == 0) {
                    TocGridFragment.this.refreshVisibleSections(false);
                }
            }

            @Override
            public final void onScroll(AbsListView view, int firstVisibleItem2, int visibleItemCount2, int totalItemCount) {
                int oldVisibleItemCount = TocGridFragment.this.visibleItemCount;
                TocGridFragment.this.firstVisibleItem = firstVisibleItem2;
                TocGridFragment.this.visibleItemCount = visibleItemCount2;
                // Refreshes when the visible count first goes from 0 to a positive number, so
                // sections load as soon as items appear, without waiting for a scroll.
                if (oldVisibleItemCount == 0 && visibleItemCount2 > 0) {
                    TocGridFragment.this.refreshVisibleSections(false);
                }
            }
        });
        setSections(FlipboardManager.sharedInstance.currentUser.sections);
        // Paired with removeObserver in onDestroyView, so the user stops calling back into this
        // fragment once its views are gone.
        FlipboardManager.sharedInstance.currentUser.addObserver(this);
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        FlipboardManager.sharedInstance.currentUser.removeObserver(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.toc).submit();
    }

    private void setSections(List<Section> sections) {
        // Works on a copy, so removing cover stories and appending the picker never touch the
        // user's own list.
        List<Section> wrappedSections = new ArrayList<>(sections);
        // Cover stories, when first, is dropped from the grid.
        Section coverStories = wrappedSections.isEmpty() ? null : wrappedSections.get(0);
        if (coverStories != null && coverStories.isCoverStories()) {
            wrappedSections.remove(0);
        }
        if (this.showTopicPicker) {
            Section synthetic = new Section("synthetic/topicPicker", null, null, null, true);
            synthetic.tocSection.userid = FlipboardManager.sharedInstance.currentUser.uid;
            wrappedSections.add(synthetic);
        }
        this.gridView.setItems(wrappedSections);
    }

    final void refreshVisibleSections(boolean force) {
        SectionLoader loader = FlipboardManager.sharedInstance.createSectionLoader(FlipboardManager.sharedInstance.currentUser, force);
        loader.loadLimit = 2;
        List<Section> sections = new ArrayList<>(FlipboardManager.sharedInstance.currentUser.sections);
        // The window runs from two items before the first visible item to two items past the last
        // visible one, clamped to index 1 and to the list size. For example, firstVisibleItem 5,
        // visibleItemCount 6 and 20 sections give indices 3 through 10. These indices point into
        // User.sections, and index 0 is never refreshed.
        int firstSection = Math.max(this.firstVisibleItem - 2, 1);
        int itemCount = sections.size();
        int endSection = Math.min(this.visibleItemCount + firstSection + 2, itemCount);
        Log tocLog = Log.getLog("toc");
        String.format("Attempting to refresh sections %s to %s", Integer.valueOf(firstSection), Integer.valueOf(endSection - 1));
        long refreshThreshold = SystemClock.elapsedRealtime();
        while (firstSection < endSection) {
            Section section = sections.get(firstSection);
            // Only sections whose last fetch was more than 600000 ms (ten minutes) ago, by elapsed
            // realtime, are queued.
            if (refreshThreshold - section.lastFetchTime > 600000) {
                Log tocLog2 = Log.getLog("toc");
                String.format("Refreshing %s: %s", Integer.valueOf(firstSection), section.getTitle());
                loader.addSection(section, null, null);
            }
            firstSection++;
        }
        // Schedules a check, with 800 as its delay argument, that turns the pull-to-refresh
        // spinner off if it is still showing. The spinner change is posted to the UI thread.
        FlipboardManager.sharedInstance.postDelayedWithDelayFirst(800, new Runnable() {
            @Override
            public final void run() {
                if (refreshLayout.isRefreshing()) {
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            refreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
        loader.start();
    }

    @Override // android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        // Setting lastFetchTime to zero makes each section's age equal to the current elapsed
        // realtime. The 600000 ms check then passes for every section in the window once the
        // device has been up longer than that.
        for (Section section : FlipboardManager.sharedInstance.currentUser.sections) {
            section.lastFetchTime = 0;
        }
        refreshVisibleSections(true);
    }
}
