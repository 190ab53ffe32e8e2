package flipboard.flipchat;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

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
}
