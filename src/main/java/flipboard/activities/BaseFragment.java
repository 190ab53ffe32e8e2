/*
 * Fragment base class that republishes each lifecycle callback as an event on a BehaviorSubject. A
 * subscriber to lifecycleEvents first gets the latest event and then every later one. Both start
 * calls add an extra marking the intent as launched from here, unless the caller already set it. A
 * fragment with an options menu gets toolbar menu clicks routed to onOptionsItemSelected, using
 * the view's own toolbar or else the host activity's, and onDestroyView removes that listener
 * again. onDestroy also sets the public destroyed flag and runs a leak check.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.toolbox.rx.LifecycleEventProvider;

import rx.Observable;
import rx.android.lifecycle.LifecycleEvent;
import rx.subjects.BehaviorSubject;

public class BaseFragment extends Fragment implements LifecycleEventProvider {
    /**
     * Set to true in onDestroy and never cleared in this class, so callers can test whether the
     * fragment has been destroyed.
     */
    public boolean destroyed;
    /**
     * Keeps the most recent lifecycle event, replays it to each new subscriber, then forwards
     * every later one.
     */
    private final BehaviorSubject<LifecycleEvent> lifecycleSubject = BehaviorSubject.create();
    /** The toolbar that onViewCreated gave a menu listener to, and that listener. */
    private FLToolbar menuToolbar;
    private Toolbar.OnMenuItemClickListener menuItemClickListener;

    @Override
    public final Observable<LifecycleEvent> lifecycleEvents() {
        // onBackpressureBuffer queues events for a slow consumer rather than failing it, because a
        // subject cannot slow its emitter down.
        return this.lifecycleSubject.asObservable().onBackpressureBuffer();
    }

    @Override
    public final void startActivity(Intent intent) {
        // If the caller already set this extra, its value is left as is; otherwise it is set to
        // true.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivity(intent);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Same marking rule as startActivity, so both launch paths tag intents alike.
        if (!intent.hasExtra("launched_by_flipboard_activity")) {
            intent.putExtra("launched_by_flipboard_activity", true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.lifecycleSubject.onNext(LifecycleEvent.ATTACH);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.lifecycleSubject.onNext(LifecycleEvent.CREATE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.lifecycleSubject.onNext(LifecycleEvent.CREATE_VIEW);
        // Only fragments that declared an options menu get click wiring, and a toolbar inside the
        // fragment's own view is preferred over the activity's.
        if (hasOptionsMenu()) {
            FLToolbar toolbar = (FLToolbar) view.findViewById(R.id.toolbar);
            if (toolbar == null) {
                // This cast requires the host to be a FlipboardActivity; if it has no toolbar
                // either, menu clicks are left unwired.
                toolbar = ((FlipboardActivity) getActivity()).getToolbar();
            }
            if (toolbar != null) {
                // Kept so onDestroyView removes exactly this listener from exactly this toolbar.
                menuToolbar = toolbar;
                menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem item) {
                        return BaseFragment.this.onOptionsItemSelected(item);
                    }
                };
                toolbar.addMenuItemClickListener(menuItemClickListener);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(LifecycleEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.lifecycleSubject.onNext(LifecycleEvent.RESUME);
    }

    @Override
    public void onPause() {
        // Teardown events are emitted before calling super, while the fragment is still in its
        // previous state; setup events are emitted only after super returns.
        this.lifecycleSubject.onNext(LifecycleEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        this.lifecycleSubject.onNext(LifecycleEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        this.lifecycleSubject.onNext(LifecycleEvent.DESTROY_VIEW);
        // The activity's toolbar outlives the view, so the listener added with it goes with it.
        if (menuToolbar != null) {
            menuToolbar.removeMenuItemClickListener(menuItemClickListener);
            // Cleared so a second onDestroyView without a new onViewCreated does not try to remove
            // the listener again.
            menuToolbar = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        this.lifecycleSubject.onNext(LifecycleEvent.DESTROY);
        this.destroyed = true;
        super.onDestroy();
        FlipboardApplication.checkLeaks();
    }

    @Override
    public final void onDetach() {
        this.lifecycleSubject.onNext(LifecycleEvent.DETACH);
        super.onDetach();
    }
}
