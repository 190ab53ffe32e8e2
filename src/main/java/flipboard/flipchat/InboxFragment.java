/*
 * Fills a vertical RecyclerView with conversations and keeps their order current from
 * FlipchatRepository's stream of conversation changes. onCreateView inflates the layout and binds
 * conversationsList, onViewCreated then sets up the list and adapter and subscribes, and
 * onDestroyView unbinds the field. Each batch is applied to the adapter's conversations list in
 * order: DELETE removes an entry, and other changes that carry a last message move it to the top.
 */
package flipboard.flipchat;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.toolbox.rx.Transformers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Lists the user's conversations and redraws them whenever a batch of changes arrives from
 * FlipchatRepository.
 */
public class InboxFragment extends BaseFragment {
    @Bind(R.id.conversations_list) RecyclerView conversationsList;
    ConversationsAdapter adapter;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inbox, container, false);
        // Must come before onViewCreated, which uses conversationsList; the field is null until
        // bound.
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conversationsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        conversationsList.setItemAnimator(new DefaultItemAnimator());
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need not re-measure it.
        conversationsList.setHasFixedSize(true);
        conversationsList.setItemViewCacheSize(10);
        adapter = new ConversationsAdapter(getActivity());
        conversationsList.setAdapter(adapter);
        // buffer emits a list every second even when no change arrived. The filter drops those
        // empty lists, so a quiet second causes no redraw, while ten changes within one second
        // cause a single redraw.
        Observable<List<Change<FLConversation>>> changes = FlipchatRepository.getConversationChanges()
                .buffer(1, TimeUnit.SECONDS)
                .compose(Transformers.<List<Change<FLConversation>>>forViewClick(conversationsList))
                .filter(new Func1<List<Change<FLConversation>>, Boolean>() {
                    @Override
                    public Boolean call(List<Change<FLConversation>> changes) {
                        return changes.size() > 0;
                    }
                });
        Action1<List<Change<FLConversation>>> onNext = new Action1<List<Change<FLConversation>>>() {
            @Override
            public void call(List<Change<FLConversation>> changes) {
                // Changes apply in batch order and each update is inserted at index 0, so a batch
                // that updates A and then B leaves B at the top with A below it.
                for (Change<FLConversation> change : changes) {
                    if (change.type == Change$Type.DELETE) {
                        adapter.conversations.remove(change.value);
                    } else {
                        // An update with no lastMessage leaves the list untouched, so such a
                        // conversation is neither moved nor added.
                        if (change.value.lastMessage != null) {
                            // Remove and re-add so the updated conversation moves to the top of the list.
                            adapter.conversations.remove(change.value);
                            adapter.conversations.add(0, change.value);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        Action1<Throwable> onError = new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                // After an error the subscription ends, and the list stops following changes until
                // the view is created again.
                e.printStackTrace();
            }
        };
        Action0 onCompleted = new Action0() {
            @Override
            public void call() {
            }
        };
        // Subscribe with the onNext, onError and onCompleted handlers
        changes.subscribe(onNext, onError, onCompleted);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
