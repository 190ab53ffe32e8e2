/*
 * Shows either a Follow label or a following icon for one FeedSectionLink, picked by animateToggle
 * from whether the current user has a followed section with that link's remote id. Tapping the
 * label calls setFollowing(true), which follows in the background and then calls any listener set
 * through setOnClickListener. Tapping the icon calls setFollowing(false), which asks for
 * confirmation before removing the section. While attached, the button listens on the user's
 * message bus and re-toggles for matching section changes, or reverts the link's state when a sync
 * fails. setSectionLink must be called before either tap, since setFollowing reads fields of the
 * link directly.
 */
package flipboard.gui;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.model.FeedSectionLink;
import flipboard.model.TocSection;
import flipboard.service.FlipboardManager;
import flipboard.service.HintManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.User$Message;
import flipboard.service.User$19;
import flipboard.service.UserEvent;
import flipboard.toolbox.Format;
import flipboard.toolbox.rx.Transformers;
import flipboard.util.FlipboardNavigator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FollowButton extends FrameLayout {
    /**
     * Origin label passed unchanged to the follow step and to removeSection.
     */
    String from;
    FeedSectionLink sectionLink;
    public TextView followText;
    public FLChameleonImageView followingIcon;
    /**
     * Set only through the overridden setOnClickListener and called only after a tap on the Follow
     * label.
     */
    OnClickListener clickListener;

    public FollowButton(Context context) {
        super(context);
        initView(context);
    }

    public FollowButton(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public FollowButton(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.follow_button, this, true);
        followText = (TextView) findViewById(R.id.follow_button_internal);
        followingIcon = (FLChameleonImageView) findViewById(R.id.following_button_internal);
        followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Follow runs before the outside listener is told. The sectionLink check below
                // guards only the hint log, not setFollowing.
                setFollowing(true);
                if (clickListener != null) {
                    clickListener.onClick(FollowButton.this);
                }
                if (sectionLink != null && sectionLink.isTopic()) {
                    HintManager.instance.logHintAction("followTopicButtonTapped");
                }
            }
        });

        followingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Unfollowing is not immediate: setFollowing(false) only opens a confirmation
                // dialog.
                setFollowing(false);
            }
        });

    }

    public void setInverted(boolean isInverted) {
        if (isInverted) {

            followText.setBackgroundResource(R.drawable.paperbutton_round);
            followText.setTextColor(getResources().getColor(R.color.text_black));

            followingIcon.setBackgroundResource(R.drawable.paperbutton_following);
            followingIcon.setDefaultColorResource(R.color.separator_inverted);

        } else {

            followText.setBackgroundResource(R.drawable.paperbutton_round_blue);
            followText.setTextColor(getResources().getColor(R.color.text_white));

            followingIcon.setBackgroundResource(R.drawable.paperbutton_following_dark);
            followingIcon.setDefaultColorResource(R.color.grey_text_attribution);

        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    final void setFollowing(boolean isFollowed) {
        final FeedSectionLink link = sectionLink;

        // Profile links cannot be followed while logged out. The user gets a login prompt whose OK
        // button opens favorites, and no follow state changes.
        if ("profile".equals(link.feedType) && FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
            // The context must be a FlipboardActivity, or the cast throws ClassCastException. The
            // same holds for the unfollow dialog below.
            final FlipboardActivity activity = (FlipboardActivity) getContext();
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitleRes(R.string.login_alert_title);
            dialog.setMessageRes(R.string.login_alert_follow_item_msg_format);
            dialog.setPositiveTextRes(R.string.ok_button);
            dialog.setNegativeTextRes(R.string.cancel_button);
            dialog.callback = new ForwardingDialogCallbacks() {
                public final void onPositive(DialogFragment dialogFragment) {
                    FlipboardNavigator.openFavorites(activity);
                }
            };
            dialog.show(activity.getSupportFragmentManager(), "login");
            return;
        }
        Section sectionByRemoteId = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(link.remoteid);
        // A link the user has no section for yet is wrapped in a new Section so following it still
        // works.
        final Section section = sectionByRemoteId != null ? sectionByRemoteId : new Section(link);
        // The link's state changes before any server work; a later SYNC_FAILED message for this
        // section flips it back.
        link.isFollowingAuthor = isFollowed;

        if (isFollowed) {
            User user = FlipboardManager.sharedInstance.currentUser;
            // Runs User$19, built from the user and from, on the section on the background
            // scheduler. setFollowing never calls animateToggle, so the label only switches when a
            // matching message reaches the message bus handler.
            Observable.just(section).subscribeOn(FlipboardManager.backgroundScheduler).doOnNext(new User$19(user, from)).subscribe();
            HintManager.instance.logHintAction("sectionAddButtonTapped");
            return;
        }
        BaseDialogFragment dialog = new BaseDialogFragment();
        dialog.setTitleRes(R.string.remove_subscription_alert_title);
        dialog.message = Format.format(getResources().getString(R.string.remove_subscription_alert_message), link.title);
        dialog.setPositiveTextRes(R.string.unfollow_button);
        dialog.setNegativeTextRes(R.string.cancel_button);
        dialog.callback = new ForwardingDialogCallbacks() {
            @Override
            public final void onPositive(DialogFragment dialogFragment) {
                FlipboardManager.sharedInstance.currentUser.removeSection(section, true, true, from);
            }
        };
        dialog.showSafely((FlipboardActivity) getContext(), "unfollow_confirmation");
        // Runs right after the dialog is shown, before the user answers, so the section is hidden
        // whichever button is pressed.
        FlipboardManager.sharedInstance.currentUser.addHiddenSection(section);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // When a link is bound, re-reads its followed state each time the view is attached.
        if (sectionLink != null) {
            animateToggle(isSectionFollowed(sectionLink));
        }

        // Skipped in the layout editor preview.
        if (!isInEditMode()) {
            // Listens only for section added, section removed, following changed and sync failed
            // messages. They are delivered on the main thread because the handlers change views.
            FlipboardManager.sharedInstance.currentUser.messageBus.observe(new User$Message[]{
                            User$Message.SECTION_ADDED,
                            User$Message.SECTION_REMOVED,
                            User$Message.FOLLOWING_CHANGED,
                            User$Message.SYNC_FAILED}).compose(Transformers.forViewClick(this)).observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1() {
                        @Override
                        public final void call(Object obj) {
                            UserEvent event = (UserEvent) obj;
                            Section s = event.section;

                            switch (event.message) {
                                case SYNC_FAILED:
                                    // A failed sync with no section does nothing further, and one
                                    // for another remote id is ignored. Only a failure for this
                                    // link's section is reverted.
                                    if (s == null) {
                                        break;
                                    } else if (!s.tocSection.remoteid.equals(sectionLink.remoteid)) {
                                        return;
                                    }

                                    // Sync failed: revert the local follow state
                                    TocSection tocsection = s.tocSection;
                                    // Reverts by flipping the link's flag and copying it to the
                                    // section's TocSection: a Follow tap set true, so the failure
                                    // makes both false. The views are not re-toggled here; only an
                                    // error toast is shown.
                                    boolean isFollowingAfterFailure = sectionLink.isFollowingAuthor = !sectionLink.isFollowingAuthor;
                                    tocsection.isFollowingAuthor = isFollowingAfterFailure;
                                    FlipboardActivity activity = (FlipboardActivity) getContext();
                                    ImageToast.showErrorToast(activity, getResources().getString(R.string.generic_social_error_message_generic));


                                    break;

                                default:
                                    // Other messages apply only to a section matching this link,
                                    // and the button then shows that section's followed state.
                                    if (s == null || !s.matchesLink(sectionLink)) {
                                        return;
                                    }
                                    animateToggle(s.isFollowedAuthor());
                                    break;
                            }
                        }
                    }).subscribe();
        }
    }

    public void setSectionLink(FeedSectionLink link) {
        sectionLink = link;
        // Shows the new link's state right away rather than waiting for a bus message.
        animateToggle(isSectionFollowed(link));
    }

    /**
     * Forgets the link of an earlier binding and shows the Follow label, until setSectionLink.
     */
    public void reset() {
        sectionLink = null;
        followingIcon.clearAnimation();
        followText.clearAnimation();
        followingIcon.setVisibility(View.GONE);
        followText.setVisibility(View.VISIBLE);
    }

    private static boolean isSectionFollowed(FeedSectionLink link) {
        Section sectionByRemoteId = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(link.remoteid);
        return sectionByRemoteId != null && sectionByRemoteId.isFollowedAuthor();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // A null listener is ignored, so once set, the listener cannot be cleared by passing null.
        // The view's own click listener is never replaced, and clickListener fires only from the
        // Follow label.
        if (listener != null) {
            clickListener = listener;
        }
    }

    private void animateToggle(boolean isFollowed) {
        final View toShow;
        if (isFollowed) {
            toShow = followingIcon;
        } else {
            toShow = followText;
        }
        final View toHide;
        if (isFollowed) {
            toHide = followText;
        } else {
            toHide = followingIcon;
        }
        AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
        // With zero duration and zero start offset, both fades finish at once and the swap is
        // effectively immediate. The end listeners set the final GONE and VISIBLE states.
        long duration = 0L;
        fadeOut.setDuration(duration);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationEnd(Animation paramAnonymousAnimation) {
                toHide.setVisibility(View.GONE);
                toHide.clearAnimation();
            }

            public final void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public final void onAnimationStart(Animation paramAnonymousAnimation) {
            }
        });
        AlphaAnimation show = new AlphaAnimation(0.0F, 1.0F);
        show.setDuration(duration);
        show.setStartOffset(duration);
        show.setAnimationListener(new Animation.AnimationListener() {
            public final void onAnimationEnd(Animation paramAnonymousAnimation) {
                toShow.setVisibility(View.VISIBLE);
                toShow.clearAnimation();
            }

            public final void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public final void onAnimationStart(Animation paramAnonymousAnimation) {
                // Made visible at the start so the fade-in can be seen; the view being hidden is
                // set GONE only when its fade ends.
                toShow.setVisibility(View.VISIBLE);
            }
        });
        toHide.startAnimation(fadeOut);
        toShow.startAnimation(show);
    }

    public final void centerIcon() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) followingIcon.getLayoutParams();
        // The icon's existing params are changed and set back, which makes the view lay out again
        // with the new gravity.
        params.gravity = 17;
        followingIcon.setLayoutParams(params);
    }

}
