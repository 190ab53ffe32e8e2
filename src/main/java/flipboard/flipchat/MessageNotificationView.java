package flipboard.flipchat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.toolbox.rx.SimpleSubscriber;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Banner for an incoming message. Tapping it opens the conversation it belongs to.
 */
public class MessageNotificationView extends LinearLayout implements View.OnClickListener {
    @Bind(R.id.background) public View background;
    @Bind(R.id.avatar) public FLImageView avatar;
    @Bind(R.id.message) public FLTextView message;
    public FLConversation conversation;

    public MessageNotificationView(Context context) {
        super(context);
    }

    public MessageNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public MessageNotificationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Bound here because the child views exist only once inflation has finished.
        ButterKnife.bind(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Uses whatever conversation holds at tap time, so assign it before the banner is shown.
        getContext().startActivity(ConversationActivity.createIntent(getContext(), conversation));
    }

    /** The activity in front and whether it shows banners; null while none is. */
    static Activity front;
    static boolean showBanners;
    static Subscription incoming;

    /**
     * Called by each FlipboardActivity from onResume (with itself and whether it wants
     * conversations) and from onPause (with null). The first call that wants conversations
     * subscribes to incoming messages for the rest of the process: each one shows as a banner over
     * the activity in front, or as a system notification (NotificationPresenterService) while no
     * activity is in front. An activity that opts out, like ConversationActivity, shows neither.
     */
    public static void setFront(Activity activity, boolean conversationsEnabled) {
        front = activity;
        showBanners = conversationsEnabled;
        if (incoming != null || !conversationsEnabled) {
            return;
        }
        incoming = FlipchatRepository.notifications
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SimpleSubscriber<Notification>() {
                    @Override
                    public void onNext(Notification notification) {
                        FLMessage message = notification.message;
                        String text = message.feedItem != null ? message.feedItem.title : message.message;
                        if (front == null) {
                            Context context = FlipboardApplication.instance;
                            context.startService(NotificationPresenterService.createIntent(context, text, notification.conversation.id));
                        } else if (showBanners) {
                            ViewGroup container = (ViewGroup) front.findViewById(android.R.id.content);
                            MessageNotificationView view = (MessageNotificationView) LayoutInflater.from(front).inflate(R.layout.flipchat_message_notification, container, false);
                            view.conversation = notification.conversation;
                            view.background.setBackgroundColor(notification.conversation.color);
                            view.avatar.setImage(message.author.avatar);
                            view.message.setText(front.getString(R.string.conversation_sent_you, message.author.name, text));
                            // Hidden until MessageNotificationView$1 has its height to slide it in from.
                            view.setVisibility(INVISIBLE);
                            container.addView(view);
                            view.post(new MessageNotificationView$1(view, container));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The chat connection ended; the next activity to come to the front
                        // subscribes again.
                        incoming = null;
                    }
                });
    }
}
