/*
 * Connects the conversation screen's layout to that activity's fields. bind looks up each view by
 * resource id in the given source, casts it to the field's declared type and stores it on the
 * target. It also wires the send button so a click calls target.send. unbind clears the same view
 * fields. The text passed with each lookup names the field or method, so the finder can report
 * which binding failed.
 */
package flipboard.flipchat;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ConversationActivity$$ViewBinder<T extends ConversationActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Lookups are required, so bind can only run once the layout holding all these ids is in
        // place.
        view = (View) finder.findRequiredView(source, R.id.conversation_background, "field 'conversationBackground'");
        target.conversationBackground = view;
        view = (View) finder.findRequiredView(source, R.id.conversation_avatar, "field 'conversationAvatar'");
        // castView checks the found view against the field's type and reports the same field name
        // if it does not fit.
        target.conversationAvatar = (flipboard.gui.FLImageView) finder.castView(view, R.id.conversation_avatar, "field 'conversationAvatar'");
        view = (View) finder.findRequiredView(source, R.id.conversation_name, "field 'conversationName'");
        target.conversationName = (android.widget.TextView) finder.castView(view, R.id.conversation_name, "field 'conversationName'");
        view = (View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatar'");
        target.userAvatar = (flipboard.gui.FLImageView) finder.castView(view, R.id.user_avatar, "field 'userAvatar'");
        view = (View) finder.findRequiredView(source, R.id.message_list, "field 'messageList'");
        target.messageList = (android.support.v7.widget.RecyclerView) finder.castView(view, R.id.message_list, "field 'messageList'");
        view = (View) finder.findRequiredView(source, R.id.input_layout, "field 'inputLayout'");
        target.inputLayout = view;
        view = (View) finder.findRequiredView(source, R.id.input_field, "field 'inputField'");
        target.inputField = (android.widget.EditText) finder.castView(view, R.id.input_field, "field 'inputField'");
        view = (View) finder.findRequiredView(source, R.id.send_button, "method 'send'");
        // The debouncing listener ignores clicks that follow another one too quickly, so a rapid
        // double tap calls send once.
        view.setOnClickListener(
                new butterknife.internal.DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                        android.view.View clicked
                    ) {
                        target.send();
                    }
                }
        );
    }

    @Override
    public void unbind(T target) {
        // Only the view fields are cleared here; the click listener set on the send button stays
        // attached to that view.
        target.conversationBackground = null;
        target.conversationAvatar = null;
        target.conversationName = null;
        target.userAvatar = null;
        target.messageList = null;
        target.inputLayout = null;
        target.inputField = null;
    }
}
