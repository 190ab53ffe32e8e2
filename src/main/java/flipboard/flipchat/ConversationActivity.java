/*
 * Shows one conversation. onCreate decodes the conversation from JSON in the launching intent,
 * tints the window and header with its color, binds the layout views, and streams its messages
 * from the repository into a MessagesAdapter in one-second batches. Typing in the input field
 * reports a typing state to the repository, send posts the text, and the delete menu item removes
 * the conversation and then finishes. The input bar and the message list animate in on entry.
 * finishAfterTransition animates them out first and only then runs the platform exit transition.
 */
package flipboard.flipchat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.SimpleTextWatcher;
import flipboard.json.JsonMapper;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

@TargetApi(21)
public class ConversationActivity extends FlipboardActivity {
    @Bind(R.id.conversation_background) View conversationBackground;
    @Bind(R.id.conversation_avatar) FLImageView conversationAvatar;
    @Bind(R.id.conversation_name) TextView conversationName;
    @Bind(R.id.user_avatar) FLImageView userAvatar;
    @Bind(R.id.message_list) RecyclerView messageList;
    @Bind(R.id.input_layout) View inputLayout;
    @Bind(R.id.input_field) EditText inputField;

    /**
     * Decoded once in onCreate from the intent extra; every later step reads this copy.
     */
    FLConversation conversation;
    /**
     * Its messages list is appended to directly by the message stream, followed by a range-insert
     * notification.
     */
    MessagesAdapter adapter;

    /**
     * Stores the conversation as JSON under the "conversation" key, which onCreate reads back, so
     * the key and the model type must agree on both sides.
     */
    public static Intent createIntent(Context c, FLConversation conversation) {
        Intent intent = new Intent(c, ConversationActivity.class);
        intent.putExtra("conversation", JsonMapper.toJson(conversation));
        return intent;
    }

    /**
     * Reports conversations as disabled to the base activity while this screen is open.
     */
    @Override protected final boolean isConversationsEnabled() {
        return false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the extra written by createIntent.
        conversation = JsonMapper.fromJson(getIntent().getStringExtra("conversation"), FLConversation.class);

        // Tint the system bars with the conversation's color
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(conversation.color);
            // The navigation bar gets the conversation color mixed with a translucent black
            // resource, while the status bar above uses the plain color.
            window.setNavigationBarColor(ViewUtil.blendColors(
                    getResources().getColor(R.color.translucent_black_10),
                    conversation.color));
        }

        useBottomSheet = true;
        setContentView(R.layout.activity_conversation);
        setSupportActionBar(getToolbar());
        // Binding runs after setContentView and the toolbar setup because the views must already
        // be in the hierarchy; every use of the bound fields below depends on it.
        ButterKnife.bind(this);

        conversationBackground.setBackgroundColor(conversation.color);

        // The header shows the first participant other than the current user, so the conversation
        // must hold at least one such participant.
        conversationName.setText(conversation.getOnlyOtherParticipant().name);

        conversationAvatar.setImage(conversation.getOnlyOtherParticipant().avatar);
        conversationAvatar.setOnClickListener(new ParticipantClickListener(this, conversation.getOnlyOtherParticipant()));

        // The current user's avatar opens that user's own participant view, built fresh by me().
        userAvatar.setImage(FLParticipant.me().avatar);
        userAvatar.setOnClickListener(new ParticipantClickListener(this, FLParticipant.me()));

        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setItemAnimator(new ConversationItemAnimator(this));
        // A fixed size lets the list skip re-measuring itself when items are inserted. Up to 10
        // off-screen item views are kept for reuse without rebinding.
        messageList.setHasFixedSize(true);
        messageList.setItemViewCacheSize(10);
        adapter = new MessagesAdapter(this, conversation);
        messageList.setAdapter(adapter);

        // Messages are gathered into a list every second, and empty lists are filtered out so the
        // adapter only hears about real additions.
        FlipchatRepository.getMessages(conversation)
                .buffer(1, TimeUnit.SECONDS)
                .compose(Transformers.<List<FLMessage>>forViewClick(messageList))
                .filter(new Func1<List<FLMessage>, Boolean>() {
                    @Override public Boolean call(List<FLMessage> messages) {
                        return messages.size() > 0;
                    }
                })
                .subscribe(new SimpleSubscriber<List<FLMessage>>() {
                    @Override public void onNext(List<FLMessage> messages) {
                        adapter.messages.addAll(messages);
                        // For example, with 5 messages shown and a batch of 3, addAll makes the
                        // size 8, so the inserted range starts at 8 - 3 = 5 with count 3. The list
                        // then scrolls to position 7, the newest message.
                        adapter.notifyItemRangeInserted(adapter.messages.size() - messages.size(), messages.size());
                        messageList.scrollToPosition(adapter.getItemCount() - 1);
                    }
                });

        inputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including the clear done by send. Any text reports
                // typing as true, and an empty field reports false.
                if (inputField.getText().length() == 0) {
                    FlipchatRepository.setTyping(conversation, false);
                } else {
                    FlipchatRepository.setTyping(conversation, true);
                }
            }
        });

        // Entry animation: after 400 ms the input bar rises 100 px and the list 200 px into place.
        // Both fade from 0 to 1 over 150 ms, slowing as they finish.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(inputLayout, View.TRANSLATION_Y, 100, 0),
                ObjectAnimator.ofFloat(inputLayout, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(messageList, View.TRANSLATION_Y, 200, 0),
                ObjectAnimator.ofFloat(messageList, View.ALPHA, 0, 1));
        animatorSet.setDuration(150);
        animatorSet.setStartDelay(400);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_conversation, menu);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.delete:
                // finish is called only after the delete emits, and it runs on the main thread
                // because closing the activity is UI work.
                FlipchatRepository.deleteConversation(conversation)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override public void call(Object o) {
                                finish();
                            }
                        }, new Action1<Throwable>() {
                            @Override public void call(Throwable throwable) {
                                // Keep the conversation open if the delete fails.
                            }
                        });
                return true;
        }
        // Any item other than delete goes to the base activity.
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(21)
    @Override public void finishAfterTransition() {
        // Animate the input and message list out before running the exit transition
        AnimatorSet animatorSet = new AnimatorSet();
        // Each animator is given only an end value, so it starts from the view's current position
        // and alpha. This keeps the exit smooth even if the entry animation has not finished.
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(inputLayout, View.TRANSLATION_Y, 100),
                ObjectAnimator.ofFloat(inputLayout, View.ALPHA, 0),
                ObjectAnimator.ofFloat(messageList, View.TRANSLATION_Y, 200),
                ObjectAnimator.ofFloat(messageList, View.ALPHA, 0));
        animatorSet.setDuration(150);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Calling super from the end listener holds back the platform exit transition
                // until both views are hidden.
                ConversationActivity.super.finishAfterTransition();
            }
        });
        animatorSet.start();
    }

    @Override public final String getScreenName() {
        return "conversation";
    }

    @OnClick(R.id.send_button) public void send() {
        // Empty input is ignored. The text is captured before the field is cleared, and that clear
        // also reports typing as false through the watcher.
        if (inputField.length() > 0) {
            String message = inputField.getText().toString();
            inputField.setText("");
            // The SimpleSubscriber overrides nothing, so the result of the send is not shown on
            // this screen.
            FlipchatRepository.sendText(conversation, message)
                    .compose(Transformers.forViewClick(messageList))
                    .subscribe(new SimpleSubscriber<Object>());
        }
    }
}
