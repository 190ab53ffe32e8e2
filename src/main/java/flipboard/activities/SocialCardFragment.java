/*
 * Builds a screen that shows one social post, its comment list, and an optional reply box, either
 * as a full screen or as a dismissible dialog. Callers set mSection and call setFeedItem (which
 * fills mFirstItem, mSecondItem and mActionItem) before the view is created; onCreateView returns
 * no view if any of these is null. onCreateView picks the ConfigService, binds the list, header,
 * attribution, reply box and toolbar. Tapping send calls send, which posts the comment through
 * FlapService on a background scheduler, handles the result on the main thread, rebinds the list
 * and resets the reply box with prefillMentions.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import flipboard.app.R;
import flipboard.gui.CommentaryList;
import flipboard.gui.FLImageView;
import flipboard.gui.FLMentionEditText;
import flipboard.gui.SocialCardMainItem;
import flipboard.gui.TextDisplay;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.FlipboardDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.CoverHelper;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FlapObjectResult;
import flipboard.service.Account;
import flipboard.service.DialogHelper;
import flipboard.service.FLAdManager;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.toolbox.usage.UsageEvent$SocialCardNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.util.FirstLaunchListener;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.SocialHelper;

import java.util.HashSet;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Displays a social network post with its comments and a reply box.
 */
public final class SocialCardFragment extends FlipboardDialogFragment implements View.OnClickListener {
    /**
     * Logger under the "social_card" tag; used only for the null-item warnings in onCreateView.
     */
    Log log = Log.getLog("social_card");
    FlipboardManager flipboardManager = FlipboardManager.sharedInstance;

    /**
     * Required before onCreateView; with a null section no view is returned.
     */
    public Section mSection;
    //the primary item of the shown item
    public FeedItem mFirstItem;
    /**
     * The item given to setFeedItem; mFirstItem is its getPrimaryItem(). The header, attribution,
     * muting and the network comment target are all read from this item.
     */
    public FeedItem mSecondItem;
    //item used for the toolbar social actions and for flipping
    public FeedItem mActionItem;
    /**
     * Chosen in onCreateView, so it is null until the view exists. send replaces it after a
     * successful service login.
     */
    ConfigService mConfigService;
    CommentaryList mCommentaryList;
    /**
     * Whether the character limit applies to this reply box.
     */
    boolean mHasCharacterLimit;
    /**
     * When characters are being limited, show this with the number of characters left.
     */
    TextDisplay mLengthCounter;
    /**
     * Defaults to false; when true, the image, title and subtitle header of mSecondItem is shown.
     */
    boolean showMainItem;
    /**
     * When true, the toolbar back button dismisses instead of navigating up, flipping dismisses
     * after opening the share sheet, and the root gets the share background.
     */
    public boolean showShareBackground = false;
    boolean showToolbar = true;
    FLMentionEditText mReplyBox;
    Button mSendButton;

    /**
     * Recorded as nav_from in the view usage event sent from onCreateView.
     */
    public UsageEvent$SocialCardNavFrom navFrom;
    /**
     * The section button is added only when this flag is set and mFromSection is non-null; title
     * and extras are passed along with it.
     */
    boolean hasFromSection;
    Section mFromSection;
    String mFromTitle;
    Bundle mFromExtras;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host activity is a FlipboardActivity; any other host fails this cast.
        final FlipboardActivity activity = (FlipboardActivity) getActivity();
        // Inflated before the null checks, so an early return discards it and the fragment ends up
        // with no view.
        final View root = View.inflate(activity, R.layout.social_card_screen, null);

        if (mSection == null) {
            log.warn("section is null");
            return null;
        }
        if (mSecondItem == null) {
            log.warnFormat("secondary item is null: %s", mSection);
            return null;
        }
        if (mFirstItem == null) {
            log.warnFormat("primary item is null: %s", mSection);
            return null;
        }

        //comment view tracking
        UsageEventFactory.event(UsageEvent$EventCategory.item, UsageEvent$EventAction.social_card_view,
                mSection, mFirstItem, null)
                .set(UsageEvent$CommonEventData.nav_from, navFrom)
                .submit();

        // Posts with social context or Google Reader items use the primary item's own service
        // config. Anything else falls back to the "flipboard" config, so a plain item posts and
        // logs in through Flipboard.
        if (mSecondItem.hasSocialContext() || mSecondItem.isGoogleReaderItem()) {
            mConfigService = FlipboardManager.sharedInstance.getConfigService(mFirstItem.service);
        } else {
            mConfigService = FlipboardManager.sharedInstance.getConfigService("flipboard");
        }

        /* Main comment/response list */
        mCommentaryList = (CommentaryList) root.findViewById(R.id.social_card_scrollview);
        // The list is bound to the primary item, so the comments shown come from mFirstItem, not
        // from mSecondItem.
        mCommentaryList.setActivity(activity);
        mCommentaryList.bind(mSection, mConfigService, mFirstItem);

        /* Main item image, title and subtitle area, shown only when requested. */
        if (showMainItem) {
            SocialCardMainItem socialCardMainItem = (SocialCardMainItem) root.findViewById(R.id.main_item);
            socialCardMainItem.setVisibility(View.VISIBLE);
            Section section = mSection;
            FeedItem feedItem = mSecondItem;
            if (section != null && feedItem != null) {
                socialCardMainItem.section = section;
                socialCardMainItem.feedItem = feedItem;
                if (feedItem.getImageUrl() != null) {
                    socialCardMainItem.itemImage.setImage(feedItem.getImageUrl());
                    socialCardMainItem.itemImage.setVisibility(View.VISIBLE);
                } else {
                    socialCardMainItem.itemImage.setVisibility(View.GONE);
                }
                if (feedItem.getTitle() != null) {
                    socialCardMainItem.topTextView.setText(feedItem.getTitle());
                    socialCardMainItem.topTextView.setVisibility(View.VISIBLE);
                } else {
                    socialCardMainItem.topTextView.setVisibility(View.GONE);
                }
                // A null subtitle hides the bottom line instead of leaving empty text.
                String subtitle = CoverHelper.getSubtitle(feedItem);
                if (subtitle != null) {
                    socialCardMainItem.bottomTextView.setText(subtitle);
                    socialCardMainItem.bottomTextView.setVisibility(View.VISIBLE);
                } else {
                    socialCardMainItem.bottomTextView.setVisibility(View.GONE);
                }
            }
        }

        /* Service/avatar/metadata attribution. */
        AttributionServiceInfo attributionServiceInfo = (AttributionServiceInfo) root.findViewById(R.id.social_card_attribution);
        // Set before bindSection so the attribution view already knows it is in card mode while
        // binding.
        attributionServiceInfo.socialCardMode = true;
        attributionServiceInfo.bindSection(mSection, mSecondItem);

        /* Forming response area. Only show if this item is replyable */
        if (mFirstItem.canReply) {
            // The reply box exists only inside this branch, so mReplyBox, mSendButton and
            // mLengthCounter stay null for items that cannot be replied to.
            mReplyBox = ((FLMentionEditText) root.findViewById(R.id.social_card_reply_box));
            mReplyBox.setService(mFirstItem.service);

            //Set the user's avatar.
            final FLImageView myAvatar = (FLImageView) root.findViewById(R.id.social_card_my_avatar);
            // The account may be null when the user has not connected this service; the default
            // avatar is shown then. The account is stored as the avatar's tag, and clicks go to
            // the commentary list.
            Account account = flipboardManager.currentUser.getAccount(mConfigService.id);
            myAvatar.setTag(account);
            myAvatar.setOnClickListener(mCommentaryList);
            if (account != null && account.userService.getProfileImage() != null) {
                myAvatar.setImage(account.userService.getProfileImage());
            } else {
                myAvatar.setBitmap(R.drawable.avatar_default);
            }

            FLImageView myServiceIcon = (FLImageView) root.findViewById(R.id.social_card_my_service_icon);
            // Flipboard items hide the service badge; other items show the 16px icon of the chosen
            // service.
            if (mSecondItem.isFlipboardItem()) {
                myServiceIcon.setVisibility(View.GONE);
            } else {
                myServiceIcon.setImage(mConfigService.icon16URL);
            }

            //only twitter and weibo have character limit
            mHasCharacterLimit = "twitter".equalsIgnoreCase(mConfigService.id) ||
                    "weibo".equalsIgnoreCase(mConfigService.id);
            //auto filling mention members
            prefillMentions();

            // These lookups and the watcher come after prefillMentions, so setting the prefilled
            // text does not run the counter or enable the send button; only later edits do.
            mLengthCounter = (TextDisplay) root.findViewById(R.id.social_card_response_length);
            mSendButton = (Button) root.findViewById(R.id.social_card_send_button);
            mSendButton.setOnClickListener(this);

            /* Show the submit button now that the user has tapped on the EditText. */
            mReplyBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reveals the send button on the first tap into the reply box.
                    if (v == mReplyBox) {
                        ViewUtil.setVisibility((View) mSendButton, View.VISIBLE);
                    }
                }
            });
            // Focus reaching the box by other means, such as the keyboard, also reveals the send
            // button.
            mReplyBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ViewUtil.setVisibility((View) mSendButton, View.VISIBLE);
                    }
                }
            });

            /* Character count-down when the service limits the reply length. */
            mReplyBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    boolean valid = true;
                    if (mHasCharacterLimit) {
                        FlipboardUtil.setVisibility(mLengthCounter, View.VISIBLE);

                        // The limit is 140 characters, measured on the raw box text including any
                        // prefilled mentions. Example: 150 characters gives -10, shown in red, and
                        // the reply is invalid.
                        int remainingCharacters = 140 - mReplyBox.getText().length();
                        mLengthCounter.setText(String.valueOf(remainingCharacters));
                        valid = remainingCharacters >= 0;
                        mLengthCounter.setTextColor(getResources().getColor(remainingCharacters >= 0 ? R.color.text_lightgray : R.color.red));
                    }

                    // Independent of the limit, an empty box disables sending. Example: no limit
                    // and zero characters gives a disabled button.
                    if (valid && mReplyBox.getText().length() > 0) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                    mSendButton.setEnabled(valid);
                    // Any edit makes the button visible, even when it is disabled.
                    mSendButton.setVisibility(View.VISIBLE);
                }
            });

        } else {
            //if not replyable, hide the response footer
            root.findViewById(R.id.social_card_response_footer).setVisibility(View.GONE);
        }

        /* Toolbar */
        final FLToolbar toolbar = (FLToolbar) root.findViewById(R.id.toolbar);
        if (showToolbar) {
            toolbar.setVisibility(View.VISIBLE);
            // In dialog mode the card closes itself. Otherwise the activity navigates up; the null
            // check covers a fragment already detached when the click arrives.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showShareBackground) {
                        dismiss();
                    } else {
                        FlipboardActivity activity = (FlipboardActivity) getActivity();
                        if (activity != null) {
                            activity.navigateUp();
                        }
                    }
                }
            });
            if (hasFromSection && mFromSection != null) {
                toolbar.setSectionButton(mFromSection, mFromExtras, mFromTitle);
            }

            final Menu menu = toolbar.getMenu();

            //add social actions and mute author menus
            if (mSection != null && mSecondItem != null) {
                // Social actions act on mActionItem, while the mute entries below act on
                // mSecondItem.
                toolbar.inflateSocialActions(mSection, mSecondItem, false, mActionItem, UsageEvent$SocialActionNavFrom.social_card);
                final MenuItem hideUserItem = menu.add(getString(R.string.hide_user_everywhere));
                // The per-section mute entry exists only for cover stories; elsewhere it is null,
                // and no real menu item can equal it.
                final MenuItem hideSectionItem = mSection.isCoverStories() ? menu.add(Format.format(getString(R.string.hide_user_in_section_format), getString(R.string.cover_stories_section_name))) : null;
                toolbar.addMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Items not handled here return false.
                        boolean ret = true;
                        if (item == hideUserItem) {
                            showMuteDialog(null);
                        } else if (item == hideSectionItem) {
                            showMuteDialog(mSection);
                        } else if (item.getItemId() == R.id.menu_flip) {
                            if (showShareBackground) {
                                // In dialog mode the flip origin is passed to the share sheet and
                                // the card is then dismissed. In screen mode no origin is passed
                                // and the card stays open.
                                SocialHelper.showSharePreviewSheet(activity, activity.getFlipOrigin(), mSection, mActionItem, UsageEvent$SocialActionNavFrom.social_card);
                                dismiss();
                            } else {
                                SocialHelper.showSharePreviewSheet(activity, null, mSection, mActionItem, UsageEvent$SocialActionNavFrom.social_card);
                            }
                        } else {
                            ret = false;
                        }
                        return ret;
                    }
                });
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }

        if (showShareBackground) {
            // Applied last, after the toolbar setup, so the share drawable replaces the layout's
            // background only in dialog mode.
            root.setBackgroundDrawable(android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.share_background, null));
        }
        return root;
    }

    /**
     * Returns silently when the fragment is not attached. A null section, or a section that is not
     * cover stories, mutes the author everywhere. A cover stories section mutes only within it,
     * and the message then also names the section. The mute itself runs only on the positive
     * button.
     */
    void showMuteDialog(final Section section) {
        if (!attached) {
            return;
        } else {
            final boolean inSection = section != null && section.isCoverStories();
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitleRes(R.string.confirm_mute_user_title);
            final String authorName = CoverHelper.getAuthorName(mSecondItem);
            if (inSection) {
                dialog.message = Format.format(getResources().getString(R.string.confirm_mute_user_in_section_msg_format),
                        authorName, mConfigService.getName(), section.getTitle());
            } else {
                dialog.message = Format.format(getResources().getString(R.string.confirm_mute_user_everywhere_msg_format),
                        authorName, mConfigService.getName());
            }
            dialog.setNegativeTextRes(R.string.cancel_button);
            dialog.setPositiveTextRes(R.string.hide_confirm_button);
            dialog.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onPositive(android.support.v4.app.DialogFragment which) {
                    User user = FlipboardManager.sharedInstance.currentUser;
                    if (inSection) {
                        user.muteAuthor(mSecondItem, section);
                    } else {
                        user.muteAuthor(mSecondItem, (Section) null);
                    }
                }
            };
            // Shown under the fragment tag "mute".
            dialog.show(getFragmentManager(), "mute");
        }
    }

    /**
     * Prefills the reply box with @-mentions of the item's author and linked users,
     * when the service enables default share text.
     */
    void prefillMentions() {
        // Builds "@name " tokens for the author and for each section link username, skipping
        // duplicates and the user's own Twitter screen name. Example: own name "me", author
        // "alice", links "bob", "alice", "me" gives "@alice @bob ". When default share text is
        // disabled, the box is cleared to "". The cursor is placed at the end of the text.
        String defaultText = "";
        if (mConfigService.defaultShareTextEnabled) {
            FeedItem originalItem = mFirstItem;
            StringBuilder replyToText = new StringBuilder();
            Set<String> alreadyRepliedTo = new HashSet<String>();
            // skip the user's own Twitter screen name
            Account twitterAccount = FlipboardManager.sharedInstance.currentUser.getAccount("twitter");
            // Only the Twitter account's screen name is excluded, whatever service the card
            // belongs to.
            if (twitterAccount != null) {
                alreadyRepliedTo.add(twitterAccount.userService.screenname);
            }

            // Set.add returns false for a name already present, so each name is appended at most
            // once.
            if (originalItem.authorUsername != null && alreadyRepliedTo.add(originalItem.authorUsername)) {
                replyToText.append(Format.format("@%s ", originalItem.authorUsername));
            }
            if (originalItem.sectionLinks != null) {
                for (FeedSectionLink sectionLink : originalItem.sectionLinks) {
                    if (sectionLink.username != null && alreadyRepliedTo.add(sectionLink.username)) {
                        replyToText.append(Format.format("@%s ", sectionLink.username));
                    }
                }
            }
            defaultText = replyToText.toString();
        }
        mReplyBox.setText(defaultText);
        mReplyBox.setSelection(defaultText.length());
    }

    /**
     * Responsible for sending the user's comment to the original remote service.
     */
    public void send(View view) {
        // The body is posted to the UI thread, so the keyboard hiding at the end of this method
        // may run before it. If the view is gone by then, nothing is sent.
        flipboardManager.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                Account account = flipboardManager.currentUser.getAccount(mConfigService.id);
                // Without an account for the current service, nothing is sent and the text stays
                // in the box. Flipboard shows the create-account dialog; other services show a
                // login prompt, and on success mConfigService is replaced for the next send.
                if (account == null) {
                    if ("flipboard".equals(mConfigService.id)) {
                        SocialHelper.showCreateAccountDialog((FlipboardActivity) getActivity(), "social_card_view");
                    } else {
                        SocialHelper.showServiceLoginPrompt((FlipboardActivity) getActivity(), mConfigService, new FirstLaunchListener() {
                            @Override
                            public void onConfigResult(boolean success, ConfigService config) {
                                if (success) {
                                    mConfigService = config;
                                }
                            }
                        });
                    }
                    return;
                }

                // The mentions and stripped text are read here, before prefillMentions at the end
                // of this block overwrites the box.
                final FLObject[] mentions = mReplyBox.getMentions();
                String strippedText = mReplyBox.getStrippedText();
                String comment = String.valueOf(strippedText);
                // The comment is added to the primary item locally first. A null result stops
                // here, before any network call.
                FeedItem p = mFirstItem.addCommentOnUIThread(comment);
                if (p == null) {
                    return;
                }

                // The remote comment targets the social id of the primary item of mSecondItem. The
                // request runs on the background scheduler, and its callbacks run on the main
                // thread.
                FlapService.getFlapNetwork().comment(mSecondItem.getPrimaryItem().getSocialId(), comment, mentions)
                        .subscribeOn(FlipboardManager.backgroundScheduler)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<FlapObjectResult<FLObject>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                FlipboardActivity activity = (FlipboardActivity) getActivity();
                                // The error dialog is shown only while the fragment is attached
                                // and has an activity.
                                if (attached && activity != null) {
                                    String reason, title;
                                    // The title is the same either way; only the reason text
                                    // differs between online and offline.
                                    if (NetworkManager.instance.isOnline()) {
                                        reason = activity.getString(R.string.reply_to_error_generic);
                                        title = activity.getString(R.string.social_action_reply_to_error_title);
                                    } else {
                                        reason = activity.getString(R.string.reply_to_error_offline);
                                        title = activity.getString(R.string.social_action_reply_to_error_title);
                                    }
                                    DialogHelper.showError(activity, title, reason, false);
                                }
                            }

                            @Override
                            public void onNext(FlapObjectResult<FLObject> result) {
                                // On failure, only an "action" value of "relogin" in the result
                                // opens ServiceLoginActivity for this service. Any other failure
                                // ends with no message and no list refresh.
                                if (!result.success) {
                                    if (result.result != null && "relogin".equals(((FLObject) result.result).get("action"))) {
                                        Intent loginIntent = new Intent(getActivity(), ServiceLoginActivity.class);
                                        loginIntent.putExtra("service", mConfigService.getService());
                                        loginIntent.putExtra("extra_content_discovery_from_source",
                                                "usageSocialLoginOriginRelogin");
                                        startActivity(loginIntent);
                                    }
                                    return;
                                }
                                // The number of mentions sent is logged in the tap_count field of
                                // the comment event.
                                UsageEventFactory.event(UsageEvent$EventCategory.item, UsageEvent$EventAction.comment, mSection, mFirstItem, mFirstItem.service)
                                        .set(UsageEvent$CommonEventData.tap_count, mentions.length)
                                        .submit();
                                // Items carrying ad metrics also report the ad's comment tracking
                                // value.
                                AdNativeImpressionValues adMetrics = mSecondItem.getAdMetricValues();
                                if (adMetrics != null) {
                                    FLAdManager.trackView(adMetrics.comment);
                                }
                                // The list is rebound only after a successful result, so it then
                                // shows the comment.
                                mCommentaryList.bind(mSection, mConfigService, mFirstItem);
                            }
                        });

                // The box is reset right after the request is subscribed, without waiting for
                // success or failure, so a failed reply's text is lost from the box.
                prefillMentions();
            }
        });

        //hide the keyboard
        Activity activity = getActivity();
        // Hides the keyboard only when the activity has a focused view, since its window token is
        // required.
        if (activity != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the send button is routed here; other views register their own listeners.
        if (v.getId() == R.id.social_card_send_button) {
            send(v);
        }
    }

    /**
     * A null item is ignored and the previous items are kept. Call this before the view is
     * created, since onCreateView reads these fields only once.
     */
    public void setFeedItem(FeedItem item) {
        if (item != null) {
            mSecondItem = item;
            mActionItem = item;
            mFirstItem = item.getPrimaryItem();
        }
    }
}
