/*
 * Loads the blocked users from the Flap network on creation and shows each one as a row with an
 * unblock button. Both network calls deliver on the main thread, so the adapter and the loading
 * view are touched only there. The adapter is the only record of the list. Unblocking removes the
 * row first and reinserts it at its old position when the request fails or is refused.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.TextDisplay;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.model.flapresponse.BlockedUsersResponse;
import flipboard.service.FlapService;
import flipboard.util.Log;

import java.util.Collections;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Lists the users the current user blocks and unblocks one on a tap of its button.
 */
public class ManageBlockedUsersActivity extends FlipboardActivity {
    /**
     * The service name sent with both the blocks request and the unblock request.
     */
    static final String SERVICE = "flipboard";
    ArrayAdapter<FeedSectionLink> adapter;
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_blocked_users);
        setSupportActionBar(getToolbar());
        loadingView = findViewById(R.id.loading);
        // The layout resource 0 is never inflated, because getView is overridden and inflates
        // blocked_user_row itself.
        adapter = new ArrayAdapter<FeedSectionLink>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is rebound completely, including a new click listener, so a
                // reused button always unblocks the user now shown in that row.
                View row = convertView != null ? convertView : View.inflate(ManageBlockedUsersActivity.this, R.layout.blocked_user_row, null);
                final FeedSectionLink user = getItem(position);
                // A user without a title falls back to the username, and the same name feeds the
                // button label.
                String name = user.title != null ? user.title : user.username;
                ((FLImageView) row.findViewById(R.id.image)).setImage(user.getImage());
                ((TextDisplay) row.findViewById(R.id.title)).setText(name);
                Button unblock = (Button) row.findViewById(R.id.unblock_button);
                unblock.setText(getString(R.string.unblock_user_with_name, name));
                unblock.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unblock(user);
                    }
                });
                return row;
            }
        };
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        loadBlockedUsers();
    }

    final void loadBlockedUsers() {
        // observeOn moves the callbacks to the main thread, which they need because they change
        // the adapter and views.
        FlapService.getFlapNetwork().blocks(SERVICE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<BlockedUsersResponse>() {
            @Override
            public void onNext(BlockedUsersResponse response) {
                // A response without items adds nothing. addAll appends, so each call to this
                // method adds its rows after any rows already present.
                if (response.items != null) {
                    adapter.addAll(response.items);
                }
            }

            @Override
            public void onCompleted() {
                // The loading view is hidden by whichever callback ends the stream, completion or
                // error.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                Log.mainLog.warn("%-E", e);
                loadingView.setVisibility(View.GONE);
                getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
            }
        });
    }

    /**
     * The row goes at once; it comes back if the server refuses.
     */
    final void unblock(final FeedSectionLink user) {
        final int position = adapter.getPosition(user);
        adapter.remove(user);
        FlapService.getFlapNetwork().unblock(Collections.singletonList(user.userID), SERVICE).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FlapObjectResult>() {
            @Override
            public void onNext(FlapObjectResult result) {
                // A reply with success false is routed into onError, so the rollback and the
                // banner run just as they do for a network failure.
                if (!result.success) {
                    onError(new IllegalStateException("unblock refused"));
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.mainLog.warn("%-E", e);
                // Math.min clamps to the current size: if the user was at position 5 but only 3
                // rows remain, it is appended at 3 rather than throwing.
                adapter.insert(user, Math.min(position, adapter.getCount()));
                getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
            }
        });
    }

    @Override
    public final String getScreenName() {
        return "blocked_users";
    }
}
