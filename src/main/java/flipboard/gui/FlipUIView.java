/*
 * Builds the share panel by inflating flip_ui into itself, binding its views and filling a
 * magazine grid with all of the current user's magazines. It shows a Twitter or Facebook toggle
 * only when a compose account for that service exists, pre-checked from the user's saved share
 * services. When the pref_key_enable_conversations preference is on, it reads per-friend tap
 * counts from a memory-over-disk cache, fetches the friend list, sorts it by those counts and
 * shows it in a horizontal RecyclerView. On a tap, FriendsAdapter calls the listener set through
 * setOnFriendSelectedListener, then increments and saves that friend's count, which orders the
 * list the next time the view is built.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.serialization.CacheSerializer;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.Friend;
import flipboard.model.flapresponse.FriendsResponse;
import flipboard.service.Account;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.cache.CacheStore;
import flipboard.toolbox.cache.DiskCache;
import flipboard.toolbox.cache.MemoryCache;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlipUIView extends LinearLayout {
    @Bind(R.id.flip_ui_commentary)
    FLMentionEditText commentary;
    @Bind(R.id.flip_ui_share_facebook)
    FLChameleonToggleButton facebookShareToggle;
    @Bind(R.id.flip_ui_header)
    LinearLayout header;
    @Bind(R.id.flip_ui_grid)
    FLDynamicGridView magazineGrid;
    @Bind(R.id.flip_ui_share_twitter)
    FLChameleonToggleButton twitterShareToggle;
    @Bind(R.id.friends_list)
    RecyclerView friendsList;

    /**
     * Created in setup on every path, so setFriends and setOnFriendSelectedListener can be called
     * even when the friend list is not attached.
     */
    FriendsAdapter friendsAdapter;

    MagazineGridComponent magazineGridComponent;

    /**
     * Both this field and friendClickCounts are assigned only when the conversations preference is
     * on, and both stay null otherwise. The map holds a tap count per friend id and is stored
     * under the key friends_click_count.
     */
    CacheStore cache;
    Map<String, Integer> friendClickCounts;

    public FlipUIView(Context context) {
        super(context);
        setup();
    }

    public FlipUIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipUIView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    /**
     * Order matters: flip_ui must be inflated into this view before ButterKnife.bind, and the
     * bound fields are used below only after binding.
     */
    private void setup() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background_light));
        inflate(getContext(), R.layout.flip_ui, this);

        ButterKnife.bind(this);

        magazineGridComponent = new MagazineGridComponent(magazineGrid);
        magazineGridComponent.animateLoads = false;
        magazineGridComponent.setMagazines(FlipboardManager.sharedInstance.currentUser.getAllMagazines(), true);

        List<Account> accounts = new ArrayList<Account>(FlipboardManager.sharedInstance.getComposeAccounts());
        boolean enableTwitter = false;
        boolean enableFacebook = false;
        // Stays null when the user has no userState, which leaves both toggles unchecked.
        List<String> selectedServices = null;
        User user = FlipboardManager.sharedInstance.currentUser;
        if (user.userState != null) {
            selectedServices = user.userState.getSelectedShareServices();
        }
        for (Account account : accounts) {
            // For example, with saved services [twitter] and accounts for twitter and facebook,
            // the Twitter toggle is checked and the Facebook toggle is shown unchecked. Accounts
            // of any other service are ignored by the switch.
            boolean checked = selectedServices != null && selectedServices.contains(account.getService());
            String serviceName = account.getService();
            switch (serviceName) {
                case "twitter":
                    twitterShareToggle.setChecked(checked);
                    enableTwitter = true;
                    break;
                case "facebook":
                    facebookShareToggle.setChecked(checked);
                    enableFacebook = true;
                    break;
            }
        }
        int grey = getResources().getColor(R.color.gray_medium);
        int white = getResources().getColor(R.color.gray);
        if (enableTwitter) {
            // The configured tile color is expected as six hex digits. Prefixing FF gives
            // Color.parseColor a fully opaque #AARRGGBB string, and parseColor throws
            // IllegalArgumentException for any other format.
            int twitterColor = Color.parseColor("#FF" + FlipboardManager.sharedInstance.getConfigService("twitter").tocServiceTileColor);
            twitterShareToggle.setColors(grey, twitterColor, white, twitterColor);
            twitterShareToggle.setVisibility(View.VISIBLE);
        } else {
            twitterShareToggle.setVisibility(View.GONE);
        }
        if (enableFacebook) {
            int facebookColor = Color.parseColor("#FF" + FlipboardManager.sharedInstance.getConfigService("facebook").tocServiceTileColor);
            facebookShareToggle.setColors(grey, facebookColor, white, facebookColor);
            facebookShareToggle.setVisibility(View.VISIBLE);
        } else {
            facebookShareToggle.setVisibility(View.GONE);
        }

        friendsAdapter = new FriendsAdapter(FlipUIView.this, getContext());
        if (FlipboardManager.sharedInstance.prefs.getBoolean("pref_key_enable_conversations", false)) {
            cache = new MemoryCache(new DiskCache(getContext().getCacheDir(), new CacheSerializer()));
            friendClickCounts = cache.get("friends_click_count", new com.google.gson.reflect.TypeToken<HashMap<String, Integer>>() {}.getType());
            // Null when no counts have been saved yet; the empty map is then filled by taps in
            // FriendsAdapter.
            if (friendClickCounts == null) {
                friendClickCounts = new android.support.v4.util.ArrayMap<>();
            }

            friendsList.setVisibility(View.VISIBLE);
            friendsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            friendsList.setItemAnimator(new DefaultItemAnimator());
            friendsList.setAdapter(friendsAdapter);

            FlapService.getFlapNetwork().getFriends("flipboard")
                    .compose(Transformers.<FriendsResponse>forViewClick(this))
                    .subscribe(new SimpleSubscriber<FriendsResponse>() {
                        @Override
                        public final void onNext(FriendsResponse friendsResponse) {
                            if (friendsResponse.friends != null) {
                                // Most frequently selected friends first
                                Collections.sort(friendsResponse.friends, new Comparator<Friend>() {
                                    public final int compare(Friend a, Friend b) {
                                        int aClickCount = friendClickCounts.containsKey(a.id) ? friendClickCounts.get(a.id) : 0;
                                        int bClickCount = friendClickCounts.containsKey(b.id) ? friendClickCounts.get(b.id) : 0;
                                        // Sorts by descending tap count, with unknown ids counting
                                        // as 0. If a has 3 taps and b has 5, the result is 2, so b
                                        // comes first. Collections.sort is stable, so equal counts
                                        // keep the server's order.
                                        return bClickCount - aClickCount;
                                    }
                                });
                                setFriends(friendsResponse.friends);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The column count is the width divided by the minimum column width, truncated. A 1000 px
        // width with a 300 px minimum gives 3 columns, and a width below one minimum gives 0.
        magazineGrid.setNumColumns((int) (getWidth() / getResources().getDimension(R.dimen.min_magazine_column_width)));
    }

    public void setOnFriendSelectedListener(FriendSelectionListener friendSelectedListener) {
        friendsAdapter.friendSelectedListener = friendSelectedListener;
    }

    /**
     * Stores the given list itself in the adapter rather than a copy, then redraws every row.
     */
    public void setFriends(List<Friend> friends) {
        friendsAdapter.friends = friends;
        friendsAdapter.notifyDataSetChanged();
    }

    /**
     * Holds its FlipUIView so the row click handler can reach the shared click-count map and
     * cache.
     */
    static final class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {
        final FlipUIView owner;
        List<Friend> friends = new ArrayList<>();
        FriendSelectionListener friendSelectedListener;
        private LayoutInflater inflater;

        public FriendsAdapter(FlipUIView owner, Context context) {
            this.owner = owner;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i) {
            return new ViewHolder(this, inflater.inflate(R.layout.friend_list_item, viewGroup, false));
        }

        @Override
        public final void onBindViewHolder(final ViewHolder friendViewHolder, final int i) {
            friendViewHolder.avatar.setImage(friends.get(i).image);
            friendViewHolder.name.setText(friends.get(i).username);
            // The handler captures the position i from bind time. notifyDataSetChanged in
            // setFriends rebinds rows, so i indexes the current list.
            friendViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // friendSelectedListener must have been set through
                    // setOnFriendSelectedListener. owner.friendClickCounts and owner.cache exist
                    // only when the conversations preference was on during setup.
                    friendSelectedListener.onFriendSelected(friends.get(i));
                    int count = 0;
                    if (owner.friendClickCounts.containsKey(friends.get(i).id)) {
                        count = owner.friendClickCounts.get(friends.get(i).id);
                    }
                    // A friend with 2 recorded taps goes to 3; a friend with none is stored as 1.
                    owner.friendClickCounts.put(friends.get(i).id, count + 1);
                    // The whole map is written back on each tap so the count survives until the
                    // next setup reads it.
                    owner.cache.put("friends_click_count", owner.friendClickCounts);
                }
            });
        }

        @Override
        public final int getItemCount() {
            return friends.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.avatar)
            FLImageView avatar;
            @Bind(R.id.name)
            FLTextView name;

            final FriendsAdapter owner;

            public ViewHolder(FriendsAdapter owner, View itemView) {
                super(itemView);
                this.owner = owner;
                ButterKnife.bind(this, itemView);
            }
        }
    }

}
