/*
 * Runs the screen where a signed-in user names a new magazine, chooses whether it is public,
 * submits it and then invites contributors. onCreate binds the views, picks a background image
 * from the launching intent and wires text watchers that enable the next button. The first tap in
 * onNextClick freezes the form into a header and submits a create request; its callback stores the
 * created magazine, sets magazineCreated and animates the invite rows into view. After that, the
 * same button finishes the screen, and the invite rows call onInviteClick, which needs magazine to
 * be set.
 */
package flipboard.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.SimpleTextWatcher;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.hints.HintOverlayView;
import flipboard.json.JsonMapper;
import flipboard.model.FLObject;
import flipboard.model.Image;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineRequest;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section$MagazineVisibility;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$InviteFrom;
import flipboard.toolbox.usage.UsageEvent$InviteTarget;
import flipboard.util.ColorUtil;
import flipboard.util.FlipboardNavigator;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import rx.android.view.OnClickEvent;
import rx.android.view.ViewObservable;
import rx.functions.Action1;

public class CreateMagazineActivity extends FlipboardActivity {
    @Bind(R.id.create_magazine_background_image) FLImageView backgroundImageView;
    @Bind(R.id.create_magazine_next_button) TextView nextButton;
    @Bind(R.id.toolbar) FLToolbar toolbar;
    @Bind(R.id.create_magazine_edit_title) EditText editTitle;
    @Bind(R.id.create_magazine_edit_description) EditText editDescription;
    @Bind(R.id.create_magazine_visibility_toggle) SwitchCompat discoverabilityToggle;
    @Bind(R.id.create_magazine_discoverability_container) View discoverabilityContainer;
    @Bind(R.id.create_magazine_button_container) LinearLayout buttonsContainer;
    @Bind(R.id.create_magazine_invite_people) TextView invitePeopleText;
    @Bind(R.id.create_magazine_call_to_action) TextView callToActionTextView;
    @Bind(R.id.create_magazine_share_link) TextView shareLinkText;
    @Bind(R.id.create_magazine_edit_container) View editContainer;
    @Bind(R.id.create_magazine_discoverability_summary) TextView discoverabilitySummary;
    @Bind(R.id.create_magazine_edit_text_container) View editTextsContainer;
    /**
     * Bound in this order, and the order drives the animation stagger in the success callback: the
     * first entry starts with no delay.
     */
    @Bind({R.id.create_magazine_call_to_action, R.id.create_magazine_invite_people_divider, R.id.create_magazine_invite_people,
            R.id.create_magazine_share_link_divider, R.id.create_magazine_share_link}) List<View> inviteViews;

    /**
     * Set only from the launch extras (image JSON or URL). It stays null when the default image is
     * shown or extras are absent, and it is passed as-is to the share request.
     */
    private String backgroundImageUrl;
    /**
     * Null until the create request succeeds. onInviteClick and sendInvite dereference it, so they
     * depend on the success path having run.
     */
    Magazine magazine;
    String navFrom;
    /**
     * Switches onNextClick from submitting to finishing; it is set inside the UI-thread runnable
     * of the success callback.
     */
    boolean magazineCreated;
    /**
     * Holds the second education hint only while it is shown. onInviteClick hides it and resets it
     * to null, so later taps skip it.
     */
    HintOverlayView educationHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_magazine);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Default result, so leaving by back or after a failure reports cancelled; the success
        // callback replaces it with RESULT_OK and the new magazine id.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Image precedence is a serialized Image first, then a plain URL, then the configured
        // default URL. The default is shown but not stored in backgroundImageUrl. With no extras
        // at all, no image is set and navFrom stays null.
        if (extras != null) {
            if (extras.containsKey("extra_image_json")) {
                Image image = JsonMapper.fromJson(extras.getString("extra_image_json"), Image.class);
                backgroundImageView.setImage(image);
                backgroundImageUrl = image.getLargestAvailableUrl();
            } else if (extras.containsKey("extra_image_url")) {
                backgroundImageUrl = extras.getString("extra_image_url");
                backgroundImageView.setImage(backgroundImageUrl);
            } else {
                backgroundImageView.setImage(FlipboardManager.sharedInstance.getConfigSetting().DefaultMagazineImageURLString);
            }
            navFrom = extras.getString("navFrom");
        }
        editTitle.setTypeface(FlipboardManager.sharedInstance.boldTypeface);
        editTitle.setHint(getString(R.string.edit_magazine_title_placeholder).toUpperCase());
        // Enables and styles the next button as soon as the title has any character. It disables
        // the button whenever the title is emptied, whatever the description holds.
        editTitle.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.paperbutton_round);
                    nextButton.setTextColor(getResources().getColor(R.color.gray_dark));
                } else {
                    nextButton.setTextColor(getResources().getColor(R.color.gray_medium));
                    nextButton.setBackgroundDrawable(null);
                    nextButton.setEnabled(false);
                }
            }
        });
        // Shows the uppercased placeholder only while the title is empty and restores it when the
        // text is cleared.
        editTitle.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (editTitle.length() == 0) {
                    editTitle.setHint(getString(R.string.edit_magazine_title_placeholder).toUpperCase());
                } else {
                    editTitle.setHint(null);
                }
            }
        });
        if (intent.getBooleanExtra("in_education_flow", false)) {
            View hintView = getLayoutInflater().inflate(R.layout.education_hint, null);
            FLTextView stepText = ButterKnife.findById(hintView, R.id.education_hint_step_text);
            stepText.setText(R.string.group_mag_edu_hint1_step1);
            FLTextView titleText = ButterKnife.findById(hintView, R.id.education_hint_title);
            titleText.setText(R.string.group_mag_edu_hint1_text1);
            FLTextView messageText = ButterKnife.findById(hintView, R.id.education_hint_message);
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(R.string.group_mag_edu_hint1_text2);

            final HintOverlayView titleHint = new HintOverlayView(this);
            titleHint.show(this, editTitle, hintView);
            // take(1) limits this to the first click on the title. doOnNext fills in the example
            // title with the cursor at its end, then the subscriber hides the hint for that same
            // event. forLifecycle ties the subscription to this activity's lifecycle.
            ViewObservable.clicks(editTitle).compose(Transformers.<OnClickEvent>forLifecycle(this)).take(1).doOnNext(new Action1<OnClickEvent>() {
                @Override
                public void call(OnClickEvent clickEvent) {
                    editTitle.requestFocus();
                    editTitle.setText(R.string.group_mag_edu_example_title);
                    editTitle.setSelection(editTitle.length());
                }
            }).subscribe(new Action1<OnClickEvent>() {
                @Override
                public void call(OnClickEvent clickEvent) {
                    titleHint.hide();
                }
            });
        }
        editDescription.setTypeface(FlipboardManager.sharedInstance.normalTypeface);
        // A non-empty description also enables the button, but clearing it disables the button
        // only when the title is empty too.
        editDescription.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.paperbutton_round);
                    nextButton.setTextColor(getResources().getColor(R.color.gray_dark));
                } else if (editTitle.length() == 0) {
                    nextButton.setTextColor(getResources().getColor(R.color.gray_medium));
                    nextButton.setBackgroundDrawable(null);
                    nextButton.setEnabled(false);
                }
            }
        });

        Drawable drawable1 = ResourcesCompat.getDrawable(getResources(), R.drawable.mag_invite_people, null);
        // mutate gives this drawable its own state, so the gray tint does not spread to other
        // drawables loaded from the same resource.
        drawable1.mutate().setColorFilter(ColorUtil.getColorFilter(getResources().getColor(R.color.gray_90)));
        invitePeopleText.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null, null);
        Drawable drawable2 = ResourcesCompat.getDrawable(getResources(), R.drawable.mag_share_link, null);
        drawable2.mutate().setColorFilter(ColorUtil.getColorFilter(getResources().getColor(R.color.gray_90)));
        shareLinkText.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null, null);

        // A private profile forces a private magazine. The switch is unchecked and disabled, and
        // the disabled container no longer delivers clicks, so the request is sent with
        // privateMagazine for such users.
        if (FlipboardManager.sharedInstance.currentUser.privateProfile) {
            discoverabilityToggle.setChecked(false);
            discoverabilityToggle.setEnabled(false);
            discoverabilitySummary.setText(R.string.magazine_private_profile_msg);
            discoverabilityContainer.setEnabled(false);
        }
    }

    @Override
    public final String getScreenName() {
        // The same literal is used as the source of the create-account dialog in onNextClick.
        return "magazine_create";
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.create_magazine_next_button) void onNextClick() {
        // There are three states. A logged-out user is sent to account creation and nothing is
        // submitted. After a successful create, the button reads skip and finishes the screen.
        // Otherwise the form is submitted.
        if (FlipboardManager.sharedInstance.currentUser.isLoggedOut()) {
            SocialHelper.showCreateAccountDialog(this, "magazine_create");
        } else if (magazineCreated) {
            // In the education flow, finishing also opens home with a flag that asks it to
            // continue the new-magazine education.
            if (getIntent().getBooleanExtra("in_education_flow", false)) {
                Bundle b = new Bundle();
                b.putString("source", "group_edu");
                Intent i = FlipboardNavigator.createHomeIntent(this, b);
                i.putExtra("show_new_magazine_education", true);
                startActivity(i);
            }
            finish();
        } else {
            // Both values are trimmed before sending. An empty description hides its field below
            // and is still passed to the request.
            final String createdTitle = editTitle.getText().toString().trim();
            final String createdDescription = StringUtil.trim((CharSequence) editDescription.getText().toString());
            // The form becomes a read-only header before the response arrives: the title is
            // uppercased, disabled, centered and set to 26dp. On failure the activity finishes, so
            // the form is never restored.
            editTextsContainer.setPadding(0, ViewUtil.dpToPx(20.0F, this), 0, 0);
            editTitle.setInputType(editTitle.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            editTitle.setText(createdTitle.toUpperCase());
            editTitle.setEnabled(false);
            editTitle.setBackgroundDrawable(null);
            editTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            editTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
            if (TextUtils.isEmpty(createdDescription)) {
                editDescription.setVisibility(View.GONE);
            } else {
                editDescription.setEnabled(false);
                editDescription.setBackgroundDrawable(null);
                editDescription.setGravity(Gravity.CENTER_HORIZONTAL);
                editDescription.setInputType(editDescription.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                editDescription.setTextColor(getResources().getColor(R.color.white_60));
                editDescription.setTypeface(FlipboardManager.sharedInstance.mediumTypeface);
                editDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                editDescription.setPadding(0, 0, 0, 0);
            }

            final ProgressDialogFragment createMagazineProgress = new ProgressDialogFragment();
            createMagazineProgress.setMessageRes(R.string.create_magazine_progress_text);
            // Cancelling the dialog only dismisses it; nothing here stops the request, and its
            // callback still runs.
            createMagazineProgress.callback = new ForwardingDialogCallbacks() {
                @Override
                public final void onCancel(android.support.v4.app.DialogFragment dialog) {
                    dialog.dismiss();
                }
            };
            // Both callbacks cancel this post through the same Runnable reference, so this
            // instance must be the one posted below.
            final Runnable showProgress = new Runnable() {
                @Override
                public void run() {
                    createMagazineProgress.show(getSupportFragmentManager(), "creating_magazine");
                }
            };
            // Only show dialog if request took 500ms
            FlipboardManager.sharedInstance.postDelayed(showProgress, 500L);

            // Both outcomes are handled through ResultCallback2. The UI changes are posted to the
            // UI thread, so either method may be called off it.
            ResultCallback2 cr = new ResultCallback2() {
                @Override
                public void notifySuccess(Object data) {
                    // The progress cleanup is posted to the UI thread and acts only while the
                    // activity is resumed; in that case, the pending show is cancelled and the
                    // dialog dismissed.
                    FLObject result = (FLObject) data;
                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                FlipboardManager.sharedInstance.cancelPost(showProgress);
                                if (resumed) {
                                    createMagazineProgress.dismiss();
                                }
                            }
                        }
                    });
                    // The magazine object is serialized back to JSON and parsed as Magazine, which
                    // turns the generic FLObject into the typed model. It is then logged with
                    // navFrom and added to the current user's magazines.
                    FLObject mag = result.getObject("magazine");
                    if (mag != null) {
                        String[] magParts = new String[1];
                        magParts[0] = JsonMapper.toJson(mag);
                        magazine = JsonMapper.fromJson(magParts[0], Magazine.class);
                        FlipboardUtil.logMagazineUsage(magazine, navFrom);
                        manager.currentUser.addMagazine(magazine);
                        // After success, magazineCreated switches the next button to skip, the
                        // discoverability row and toolbar are hidden, and the invite views animate
                        // in.
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                magazineCreated = true;
                                nextButton.setText(R.string.skip_button);
                                discoverabilityContainer.setVisibility(View.GONE);
                                toolbar.setVisibility(View.GONE);
                                List<View> animateViews = inviteViews;
                                // In the education flow, a second hint is anchored on the invite
                                // row and put first in a copied list. The bound inviteViews list
                                // is left unchanged, and the hint animates before the rows.
                                if (getIntent().getBooleanExtra("in_education_flow", false)) {
                                    View hintView = getLayoutInflater().inflate(R.layout.education_hint, null);
                                    FLTextView stepText = ButterKnife.findById(hintView, R.id.education_hint_step_text);
                                    stepText.setText(R.string.group_mag_edu_hint2_step2);
                                    FLTextView titleText = ButterKnife.findById(hintView, R.id.education_hint_title);
                                    titleText.setText(R.string.group_mag_edu_hint2_text);
                                    educationHint = new HintOverlayView(CreateMagazineActivity.this);

                                    educationHint.show(CreateMagazineActivity.this, invitePeopleText, hintView);
                                    animateViews = new ArrayList<>(inviteViews);
                                    animateViews.add(0, educationHint);
                                }

                                // Each view starts transparent and pushed down by screen height
                                // minus its top, then slides and fades in over 500 ms with a mild
                                // overshoot. Start delays grow by 100 ms per index: with only the
                                // five invite views the last starts at 400 ms, or at 500 ms when
                                // the hint takes index 0.
                                int x = 0;
                                while (x < animateViews.size()) {
                                    final View animateView = animateViews.get(x);
                                    animateView.setAlpha(0);
                                    animateView.setTranslationY(ViewUtil.getScreenHeight() - animateView.getTop());
                                    final AnimatorSet animatorSet = new AnimatorSet();
                                    final ObjectAnimator translation = ObjectAnimator.ofFloat(animateView, View.TRANSLATION_Y, ViewUtil.getScreenHeight() - animateView.getTop(), animateView.getTop());
                                    final ObjectAnimator fade = ObjectAnimator.ofFloat(animateView, View.ALPHA, 0.0f, 1.0f);
                                    animatorSet.playTogether(translation, fade);
                                    animatorSet.setDuration(500);
                                    animatorSet.setInterpolator(new OvershootInterpolator(0.4f));
                                    // Clears the translation at the end, so the view rests at its
                                    // laid-out position.
                                    animatorSet.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            animateView.setTranslationY(0);
                                        }
                                    });
                                    animatorSet.setStartDelay(100 * x);
                                    animatorSet.start();
                                    x++;
                                }
                            }
                        });
                        // Reports the new magazine's remote id to the caller with RESULT_OK; the
                        // return skips the failure call below.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("extra_created_magazine_id", magazine.remoteid);
                        setResult(RESULT_OK, resultIntent);
                        return;
                    }
                    // A response without a magazine object is handled as a failure.
                    notifyFailure(getString(R.string.generic_social_error_message_generic));
                }

                @Override
                public void notifyFailure(String errorMessage) {
                    // After the progress cleanup, the banner shows the create-magazine error
                    // string and the activity finishes whether or not it is resumed, so the caller
                    // gets the default cancelled result.
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resumed) {
                                FlipboardManager.sharedInstance.cancelPost(showProgress);
                                if (resumed) {
                                    createMagazineProgress.dismiss();
                                }
                            }
                            getMessageBanner().showWithIcon(R.drawable.progress_fail, getResources().getString(R.string.create_magazine_error_message));
                            finish();
                        }
                    });
                }
            };
            Section$MagazineVisibility visibility;
            // Visibility follows the switch; for a private profile, onCreate forced it off, which
            // gives privateMagazine.
            if (discoverabilityToggle.isChecked()) {
                visibility = Section$MagazineVisibility.publicMagazine;
            } else {
                visibility = Section$MagazineVisibility.privateMagazine;
            }
            // The request receives the trimmed title, the description, the visibility and cr as
            // its callback.
            CreateMagazineRequest c = new CreateMagazineRequest(manager, manager.currentUser);
            c.setArguments(createdTitle, createdDescription, visibility, cr);
        }
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.create_magazine_invite_people, R.id.create_magazine_share_link}) void onInviteClick(View v) {
        // The invite row and the share-link row both land here; this flag picks the path in
        // sendInvite.
        final boolean isShareLink = v.getId() == R.id.create_magazine_share_link;
        // The share request is built from the magazine id, title and backgroundImageUrl. Each
        // emitted pair is passed to sendInvite with first as the link and second as the url. The
        // subscription is bound to the activity lifecycle.
        FlapService.shareSection(this, magazine.remoteid, magazine.title, backgroundImageUrl, true)
                .doOnNext(new Action1<Pair<String, String>>() {
                    @Override
                    public void call(Pair<String, String> share) {
                    }
                }).doOnNext(new Action1<Pair<String, String>>() {
            @Override
            public void call(Pair<String, String> share) {
                sendInvite(isShareLink, share.first, share.second);
            }
        }).compose(Transformers.<Pair<String, String>>forLifecycle(this)).subscribe(new SimpleSubscriber<Pair<String, String>>());
        // The education hint is hidden at tap time, before any share result arrives, and cleared
        // so it is hidden only once.
        if (educationHint != null) {
            educationHint.hide();
            educationHint = null;
        }
    }

    /**
     * The share-link path shares text built from the invite format with the magazine title and
     * link; the other path emails the invite. Both log a tap_invite_contributor event with the
     * magazine id and url, and only the email path adds the email target.
     */
    private void sendInvite(boolean shareLink, String link, String url) {
        if (shareLink) {
            ViewUtil.shareText(this, String.format(getString(R.string.message_invite_to_contribute_body), magazine.title, link));
            UsageEvent.create(UsageEvent$EventAction.tap_invite_contributor, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.magazine_id, magazine.remoteid)
                    .set(UsageEvent$CommonEventData.url, url)
                    .set(UsageEvent$CommonEventData.nav_from, UsageEvent$InviteFrom.magazine_create).submit();
        } else {
            // Attach a snapshot of the magazine header to the invite email
            Bitmap bitmap = Bitmap.createBitmap(editContainer.getWidth(), editContainer.getHeight(), Bitmap.Config.RGB_565);
            // createBitmap above requires editContainer to have a non-zero width and height.
            // RGB_565 uses 2 bytes per pixel with no alpha, so a 1080 by 600 header takes
            // 1,296,000 bytes.
            Canvas canvas = new Canvas(bitmap);
            // Renders the frozen title and description into the bitmap as they look on screen.
            editContainer.draw(canvas);
            Uri uri = SocialHelper.writeCoverImage(this, bitmap);
            // The sender name comes from the current user's flipboard account.
            SocialHelper.sendInviteEmail(this, FlipboardManager.sharedInstance.currentUser.getAccount("flipboard").getName(), magazine.title, link, url, uri);
            // Recycled once both calls have used it; nothing later in this method reads the
            // bitmap.
            bitmap.recycle();
            UsageEvent.create(UsageEvent$EventAction.tap_invite_contributor, UsageEvent$EventCategory.general)
                    .set(UsageEvent$CommonEventData.magazine_id, magazine.remoteid)
                    .set(UsageEvent$CommonEventData.url, url)
                    .set(UsageEvent$CommonEventData.target_id, UsageEvent$InviteTarget.email)
                    .set(UsageEvent$CommonEventData.nav_from, UsageEvent$InviteFrom.magazine_create).submit();
        }
    }

    @SuppressWarnings("unused")
    @OnClick({R.id.create_magazine_visibility_toggle, R.id.create_magazine_discoverability_container})
    void onDiscoverabilityToggled(View v) {
        // A tap on the container flips the switch here. A tap on the switch itself arrives already
        // toggled, so only the summary below needs updating.
        if (v.getId() == R.id.create_magazine_discoverability_container) {
            discoverabilityToggle.setChecked(!discoverabilityToggle.isChecked());
        }
        // For a private profile, both views are disabled, so this never runs and the
        // private-profile message from onCreate stays.
        if (discoverabilityToggle.isChecked()) {
            discoverabilitySummary.setText(R.string.magazine_public_msg);
        } else {
            discoverabilitySummary.setText(R.string.magazine_private_msg);
        }
    }
}
