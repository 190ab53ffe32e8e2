/*
 * A section header that lets the user confirm, or change, the email of their flipboard account. On
 * inflation it binds its four child views, fills the field with the account's stored email and
 * logs a display event. Measuring and layout stack the title and message at the top, with the
 * field and the button sharing a bottom row. A click validates the field text, sends it through
 * the update-email call and shows a follow-up or error dialog, but only once setActivity has
 * supplied a host. The static shouldPromptConfirmEmail decides from account age and a configured
 * delay whether to prompt at all.
 */
package flipboard.gui.section.header;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.Gravity;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLButton;
import flipboard.gui.FLEditText;
import flipboard.gui.FLTextView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.model.FlapObjectResult;
import flipboard.service.Account;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultObserver;
import flipboard.service.User;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class ConfirmEmailHeaderView extends FLViewGroup {

    @Bind(R.id.confirm_email_title) FLTextView titleTextView;
    @Bind(R.id.confirm_email_message) FLTextView messageTextView;
    @Bind(R.id.confirm_email_confirm_button) FLButton confirmButtonView;
    @Bind(R.id.confirm_email_user_email) FLEditText emailEditTextView;

    /**
     * Hosts every dialog this view shows. It stays null until setActivity is called, and while it
     * is null, results and errors from the confirm call show nothing.
     */
    FlipboardActivity activity;

    public ConfirmEmailHeaderView(Context context) {
        super(context);
    }

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfirmEmailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding must come first, because the fields are read below and in onMeasure and
        // onLayout, and they are null until bound.
        ButterKnife.bind(this);
        // Assumes the current user has a flipboard account with a user service, since each link in
        // the chain is dereferenced directly.
        String email = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard").userService.email;
        emailEditTextView.setText(email);
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.display, UsageEvent$EventCategory.general);
        event.set("type", "confirm_email");
        event.submit();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildWithMargins(titleTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(messageTextView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        measureChildWithMargins(confirmButtonView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        // The button's outer width is passed as space already used, so the field and button fit
        // one row together: on a 400px width with a 120px button, the field gets at most 280px.
        measureChildWithMargins(emailEditTextView, widthMeasureSpec, getOuterWidth(confirmButtonView), heightMeasureSpec, 0);
        // The height is title plus message above a bottom row as tall as the taller of field and
        // button, inside the padding.
        int height = Math.max(getOuterHeight(emailEditTextView), getOuterHeight(confirmButtonView)) + getTotalOuterHeight(titleTextView, messageTextView) + getPaddingTop() + getPaddingBottom();

        // Width always takes the full spec size whatever its mode, while height goes through
        // resolveSize so an exact or at-most parent can clamp it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int innerHeight = height - paddingTop - paddingBottom;

        int y = paddingTop;
        int rightEdge = r - l;
        int contentLeft = paddingLeft;
        int contentRight = rightEdge - paddingRight;

        // Each call returns the height it used, which advances y so the message starts directly
        // below the title.
        y += layoutVerticalTop(titleTextView, y, contentLeft, contentRight, Gravity.CENTER);
        y += layoutVerticalTop(messageTextView, y, contentLeft, contentRight, Gravity.CENTER);
        // The button is pinned to the right content edge, and the field fills the rest of the row.
        // With a 400px width, 16px side padding and a 120px button: contentRight 384, button from
        // 264 to 384, field from 16 to 264.
        int confirmButtonLeft = contentRight - getOuterWidth(confirmButtonView);
        // Both bottom-row views are placed against the bottom padding edge, so any extra height given by
        // the parent collects between the message and the row rather than below it.
        layoutVerticalBottom(confirmButtonView, height - paddingBottom, confirmButtonLeft, contentRight, Gravity.CENTER);
        layoutVerticalBottom(emailEditTextView, height - paddingBottom, contentLeft, confirmButtonLeft, Gravity.CENTER);
    }

    @OnClick(R.id.confirm_email_confirm_button)
    public void confirmEmail() {
        // Trimmed so surrounding spaces neither fail validation nor get sent to the server.
        String email = emailEditTextView.getText().toString().trim();
        if (StringUtil.isInvalidEmail(email)) {
            showErrorDialog(getResources().getString(R.string.fl_account_reason_invalid_email));
        } else {
            // Callbacks are moved to the main thread because every branch builds and shows
            // dialogs.
            FlapService.getFlapNetwork().updateEmail(email).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<FlapObjectResult>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    if (activity != null) {
                        String response = activity.getString(R.string.please_try_again_later);
                        showErrorDialog(response);
                    }
                }

                @Override
                public void onNext(FlapObjectResult flapObjectResult) {
                    if (activity != null) {
                        if (flapObjectResult.success) {
                            BaseDialogFragment dialogFragment = new BaseDialogFragment();
                            dialogFragment.setTitleRes(R.string.confirm_email_follow_up_prompt_alert_title);
                            // The follow-up message has the submitted, trimmed address inserted
                            // into its format string.
                            dialogFragment.message = String.format(getResources().getString(R.string.confirm_email_follow_up_prompt_alert_message), email);
                            // Only above API 14 does the dialog offer "open mail", since
                            // makeMainSelectorActivity needs API 15. Older devices get a single OK
                            // button and no callbacks.
                            if (Build.VERSION.SDK_INT > 14) {
                                dialogFragment.setNegativeTextRes(R.string.not_now_button);
                                dialogFragment.setPositiveTextRes(R.string.open_mail_button);
                                dialogFragment.callback = new ForwardingDialogCallbacks() {
                                    @Override
                                    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                                    public void onPositive(DialogFragment fragment) {
                                        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.alert);
                                        event.set("type", "confirm_email_prompt");
                                        event.set("method", "open_mail");
                                        event.submit();
                                        // Builds a selector intent that opens the main entry of
                                        // whichever app is in the email category.
                                        Intent emailAppIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
                                        // Starting the mail app is skipped when the view has no
                                        // context, no selector intent was made or no app handles it.
                                        if (ConfirmEmailHeaderView.this.getContext() != null && emailAppIntent != null) {
                                            try {
                                                ConfirmEmailHeaderView.this.getContext().startActivity(emailAppIntent);
                                            } catch (ActivityNotFoundException ignored) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancel(DialogFragment fragment) {
                                        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.exit, UsageEvent$EventCategory.alert);
                                        event.set("type", "confirm_email_prompt");
                                        event.set("method", "not_now");
                                        event.submit();
                                    }
                                };
                            } else {
                                dialogFragment.setNeutralTextRes(R.string.ok_button);
                            }
                            // The enter event is logged after the dialog is shown; each of its two
                            // buttons logs a matching exit event.
                            dialogFragment.showSafely(activity, "confirm_success_dialog");
                            UsageEvent event = UsageEvent.create(UsageEvent$EventAction.enter, UsageEvent$EventCategory.alert);
                            event.set("type", "confirm_email_prompt");
                            event.submit();
                            // Read again after success. The user info is fetched with no observer
                            // only when the submitted address differs from the stored one.
                            String currentEmail = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard").userService.email;
                            if (!email.equals(currentEmail)) {
                                FlipboardManager.sharedInstance.currentUser.fetchUserInfo((ResultObserver) null);
                            }
                        } else {
                            // On a failed result, the server's display message becomes the error
                            // dialog's text.
                            showErrorDialog(flapObjectResult.displaymessage);
                        }
                    }

                }
            });
        }
    }

    /**
     * Shows a fixed-title error dialog with a single OK button, and does nothing while no activity
     * is set.
     */
    private void showErrorDialog(String message) {
        if (activity != null) {
            BaseDialogFragment dialogFragment = new BaseDialogFragment();
            dialogFragment.setTitleRes(R.string.compose_upload_failed_title);
            dialogFragment.message = message;
            dialogFragment.setPositiveTextRes(R.string.ok_button);
            dialogFragment.showSafely(activity, "error_dialog");
        }
    }

    /**
     * Must be called before the confirm button can show any outcome.
     */
    public void setActivity(FlipboardActivity activity) {
        this.activity = activity;
    }

    /**
     * True only when the flipboard account and its user service exist, the email is unconfirmed,
     * the creation time is positive, and the whole days since creation strictly exceed the
     * configured delay. With a delay of 7, an account 8.5 days old gives 8 and prompts, while one
     * 7.9 days old gives 7 and does not.
     */
    public static boolean shouldPromptConfirmEmail(User user) {
        boolean shouldPrompt = false;
        Account account = user.getAccount("flipboard");
        if (account != null && account.userService != null && !account.userService.confirmedEmail && account.userService.createdTime > 0) {
            // createdTime is in seconds
            long getReadyTime = account.userService.createdTime * 1000;
            // The current time is cut to whole seconds so it matches the second precision of the
            // creation time.
            long currentTime = System.currentTimeMillis() / 1000 * 1000;
            // Integer division floors the elapsed milliseconds to whole days.
            long daysAfterGettingReady = (currentTime - getReadyTime) / (1000 * 60 * 60 * 24);
            if (daysAfterGettingReady > FlipboardManager.sharedInstance.getConfigSetting().confirmEmailPromptDelayDays) {
                shouldPrompt = true;
            }
        }
        return shouldPrompt;
    }
}
