/*
 * Drives the flip UI (FlipUIView) and turns its events into actions: a picked magazine becomes a
 * flip, a create request opens the create-magazine screen, and a picked friend gets the item in a
 * chat. If the item is a local image, it is uploaded first. resolveImageUrl reserves a URL and
 * uploads the image, and the handler then calls itself again with sourceUrl replaced and
 * needsUpload cleared. publishFlip composes the post with its commentary, mentions and share
 * targets and logs a usage event. doneCallback is called as each flow hands off.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import flipboard.activities.ActivityResultListener;
import flipboard.activities.FlipboardActivity;
import flipboard.usage.UsageEventFactory;
import flipboard.app.R;
import flipboard.flipchat.ConversationActivity;
import flipboard.flipchat.FLConversation;
import flipboard.flipchat.FlipchatRepository;
import flipboard.gui.section.component.MagazineActionListener;
import flipboard.io.NetworkManager;
import flipboard.json.JsonMapper;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.Friend;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineRequest;
import flipboard.service.FLAdManager;
import flipboard.service.FlapException;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$EventDataType;
import flipboard.toolbox.usage.UsageEvent$MethodEventData;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.util.FlipboardNavigator;
import flipboard.util.FlipboardUtil;
import flipboard.util.ShareUtil;
import flipboard.util.StringPair;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * Coordinates flipping a page into a magazine
 */
public final class MagazineFlipController implements FriendSelectionListener, MagazineActionListener {
    /**
     * Supplies the commentary field, the share toggles, the magazine grid and the friend list that
     * this controller reads and listens to.
     */
    public final FlipUIView view;
    final FlipboardActivity activity;
    private final Section section;
    final FeedItem item;
    final UsageEvent$SocialActionNavFrom navFrom;
    /**
     * Called from flipIntoMagazine, from the create-magazine result and after a friend share, so
     * it must be non-null by then.
     */
    DoneCallback doneCallback;
    /**
     * Copied from the item at construction; when null, a friend share sends sourceUrl as text
     * instead of the item.
     */
    final String itemId;
    /**
     * True only for an image item whose source is not an http(s) URL, such as a local file path;
     * cleared once the upload returns a URL.
     */
    boolean needsUpload;
    /**
     * Starts as the item's source URL and is replaced by the uploaded image URL, which later flips
     * and chat messages use.
     */
    String sourceUrl;
    /**
     * May be null; it is told when the commentary field is clicked or gains focus.
     */
    public CommentaryActionListener actionListener;

    public MagazineFlipController(FlipboardActivity activity, Section section, FeedItem item,
            UsageEvent$SocialActionNavFrom navFrom, DoneCallback doneCallback) {
        view = new FlipUIView(activity);
        this.activity = activity;
        this.section = section;
        this.item = item;
        this.navFrom = navFrom;
        view.commentary.setText(null);
        this.doneCallback = doneCallback;

        itemId = item.id;
        sourceUrl = item.getSourceURL();
        // URLUtil.isNetworkUrl accepts only http and https, so any other scheme or a bare path
        // counts as needing an upload.
        needsUpload = item.isImage() && !URLUtil.isNetworkUrl(sourceUrl);

        view.magazineGridComponent.listener = this;
        view.setOnFriendSelectedListener(this);
        view.commentary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) {
                    actionListener.onAction();
                }
            }
        });

        view.commentary.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus notifies; losing focus does nothing.
                if (actionListener != null && hasFocus) {
                    actionListener.onAction();
                }
            }
        });
    }

    @Override
    public void onMagazineSelected(Magazine magazine) {
        flipIntoMagazine(magazine);
    }

    @Override
    public void onCreateMagazine() {
        // Upload first, then call again; the second call sees needsUpload false and takes the else
        // branch. If the upload errors, onNext never runs and the create screen never opens.
        if (needsUpload) {
            resolveImageUrl(sourceUrl).compose(Transformers.forViewClick(view)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    // resolveImageUrl emits a single String, the uploaded image's URL.
                    sourceUrl = (String) o;
                    needsUpload = false;
                    onCreateMagazine();
                }
            });
        } else {
            String sourceName = null;
            String imageJson = null;
            // Exactly one of imageJson and sourceName is non-null: the item's image as JSON if it
            // has one, otherwise the source URL.
            if (item.getImage() != null) {
                imageJson = JsonMapper.toJson(item.getImage());
            } else {
                sourceName = sourceUrl;
            }
            FlipboardNavigator.openCreateMagazine(activity, navFrom.toString(),
                    false, imageJson, sourceName,
                    2732,
                    new ActivityResultListener() {
                        @Override
                        public void onActivityResult(int i, int resultCode, Intent data) {
                            // Runs only on RESULT_OK with data. The user's magazines are searched
                            // for the id returned in "extra_created_magazine_id", and only a match
                            // is flipped into and completes the flow.
                            if (resultCode == Activity.RESULT_OK && data != null) {
                                for (Magazine m : FlipboardManager.sharedInstance.currentUser.getAllMagazines()) {
                                    if (m.remoteid.equals(data.getStringExtra("extra_created_magazine_id"))) {
                                        publishFlip(m);
                                        doneCallback.onComplete();
                                        break;
                                    }
                                }
                            }
                        }
                    }
            );
        }
    }

    /**
     * Reads the shared image to a local path, reserves a remote URL from the service, and emits
     * the pair (reserved URL, path). flatMap hands that pair to FlapService.uploadImage, whose
     * String result is the URL the callers store.
     */
    private Observable<String> resolveImageUrl(final String sourceUrl) {
        return Observable.create(new Observable.OnSubscribe<StringPair>()  {
            @Override
            public void call(final Subscriber<? super StringPair> subscriber) {
                final String path = ShareUtil.readShareImage(activity, sourceUrl);

                final FlipboardManager manager = FlipboardManager.sharedInstance;
                // onStart is called by hand because Observable.create does not call it for this
                // subscriber.
                subscriber.onStart();
                manager.reserveUrl(new ResultCallback2<FLObject>() {
                    @Override
                    public void notifySuccess(FLObject result1) {
                        // The reserved URL is read from the "result" key of the response.
                        subscriber.onNext(new StringPair(result1.getString("result"), path));
                    }

                    @Override
                    public void notifyFailure(String errorMessage) {
                        // A reservation failure ends the chain with an error, so no upload is
                        // attempted.
                        subscriber.onError(new FlapException(errorMessage));
                    }
                });
            }
        }).flatMap(new Func1<StringPair, Observable<String>>() {
            @Override
            public Observable<String> call(StringPair result) {
                return FlapService.uploadImage(result);
            }
        });
    }

    final void flipIntoMagazine(final Magazine magazine) {
        // Same upload-then-call-again pattern as onCreateMagazine, keeping the chosen magazine for
        // the second call.
        if (needsUpload) {
            resolveImageUrl(sourceUrl).compose(Transformers.forViewClick(view)).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
                @Override
                public void onNext(Object o) {
                    sourceUrl = (String) o;
                    needsUpload = false;
                    flipIntoMagazine(magazine);
                }
            });
        } else {
            // A dummy magazine is first created on the server. The parsed result is logged, added
            // to the current user and published on the UI thread.
            if (magazine.isDummyMagazine) {
                final FlipboardManager manager = FlipboardManager.sharedInstance;
                new CreateMagazineRequest(manager, manager.currentUser).submit(magazine.title, magazine.magazineVisibility,
                        magazine.link != null ? magazine.link.toString() : null,
                        new ResultCallback2<FLObject>() {
                            @Override
                            public void notifySuccess(FLObject result) {
                                FLObject magazineObject = result.getObject("magazine");
                                // If the response has no "magazine" object or it fails to parse,
                                // nothing is published and no error is shown.
                                if (magazineObject != null) {
                                    final Magazine newMagazine = JsonMapper.fromJson(magazineObject.toString(), Magazine.class);
                                    if (newMagazine != null) {
                                        FlipboardUtil.logMagazineUsage(newMagazine, navFrom.toString());
                                        manager.currentUser.addMagazine(newMagazine);

                                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                publishFlip(newMagazine);
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void notifyFailure(String errorMessage) {
                                manager.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Offline gets its own message; any other failure shows
                                        // the generic flip error.
                                        String message = !NetworkManager.instance.isOnline()
                                                ? activity.getString(R.string.flip_error_offline)
                                                : activity.getString(R.string.flip_error_generic);
                                        activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, message);
                                    }
                                });
                            }
                        }
                );
            } else {
                publishFlip(magazine);
            }
            // Called right away in both branches, before the create request or the flip network
            // call has returned.
            doneCallback.onComplete();
        }
    }

    /**
     * Gathers the commentary, mentions and share targets, fills in the usage event, and sends the
     * compose request. The preference and success toast at the end are applied without waiting for
     * the network result.
     */
    final void publishFlip(final Magazine magazine) {
        FLObject[] mentions = view.commentary.getMentions();
        String commentary = view.commentary.getStrippedText();

        final UsageEvent event = UsageEventFactory.create(UsageEvent$EventCategory.item, UsageEvent$EventAction.flip, section, item, null);
        final String magazineId = magazine.getAuthStrippedRemoteId();

        List<String> shareTargets = new ArrayList<>();
        // Social targets count only when there is commentary: with both toggles on and an empty
        // field, shareTargets stays empty.
        if (view.commentary.length() > 0) {
            if (view.twitterShareToggle.isChecked()) {
                shareTargets.add("twitter");
            }
            if (view.facebookShareToggle.isChecked()) {
                shareTargets.add("facebook");
            }
        }

        event.set(UsageEvent$CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent$EventDataType.public_mag : UsageEvent$EventDataType.private_mag);
        event.set(UsageEvent$CommonEventData.magazine_name, magazine.title);
        event.set(UsageEvent$CommonEventData.magazine_category, magazine.magazineCategory != null ? magazine.magazineCategory : "");
        event.set(UsageEvent$CommonEventData.magazine_id, magazineId);
        // Example: stripped commentary "Nice read" with one mention gives with_caption,
        // number_items 9 and tap_count 1.
        event.set(UsageEvent$CommonEventData.method, commentary.length() == 0 ? UsageEvent$MethodEventData.without_caption : UsageEvent$MethodEventData.with_caption);
        event.set(UsageEvent$CommonEventData.target_id, shareTargets);
        event.set(UsageEvent$CommonEventData.number_items, commentary.length());
        event.set(UsageEvent$CommonEventData.tap_count, mentions.length);
        event.set(UsageEvent$CommonEventData.nav_from, navFrom);

        AdNativeImpressionValues adValues = item.getAdMetricValues();
        if (adValues != null) {
            // The ad flip impression is tracked before the flip is confirmed by the server.
            FLAdManager.trackView(adValues.flip);
        }
        if (magazine.magazineIsDefault) {
            event.set(UsageEvent$CommonEventData.magazine_type,
                    ViewUtil.prefixed("default_", magazine.title));
        }
        String sectionIdentifier = section != null ? section.tocSection.remoteid : null;
        String service = magazine.service;
        List<String> targets = new ArrayList<>();
        // The magazine's own target comes first, then any social targets, such as [magazineTarget,
        // "twitter", "facebook"].
        targets.add(magazine.magazineTarget);
        targets.addAll(shareTargets);

        FlapService.getFlapNetwork().compose(commentary, service, sourceUrl, sectionIdentifier, targets, mentions)
                .map(new Func1<FlapObjectResult, String>() {
                    @Override
                    public String call(FlapObjectResult flapObjectResult) {
                        // An unsuccessful result is turned into an error, so the subscriber's
                        // onError shows the failure banner and the usage event is not submitted.
                        if (!flapObjectResult.success) {
                            throw new RuntimeException("Flap returned false");
                        }

                        Section magazineSection = FlipboardManager.sharedInstance.currentUser
                                .getSectionByRemoteId(magazine.remoteid);
                        if (magazineSection != null) {
                            // Clear the last fetch time of the magazine's section
                            magazineSection.lastFetchTime = 0;
                        }
                        // The event is submitted only after a successful compose.
                        event.submit();
                        return (String) flapObjectResult.result;
                    }
                })
                .compose(Transformers.forViewClick(view))
                .subscribe(new SimpleSubscriber<String>() {
                    @Override
                    public void onError(Throwable e) {
                        String message = !NetworkManager.instance.isOnline()
                                ? activity.getString(R.string.flip_error_offline)
                                : activity.getString(R.string.flip_error_generic);
                        activity.getMessageBanner().showWithIcon(R.drawable.progress_fail, message);
                    }
                });
        // Recorded, and the success toast shown, as soon as the request is started, even if it
        // later fails.
        FlipboardManager.sharedInstance.prefs.edit().putBoolean("hasFlippedIntoMagazine", true).apply();
        ImageToast.showSuccessToast(activity, String.format(activity.getString(R.string.flipped_into_format), magazine.title));
    }

    @Override
    public void onFriendSelected(Friend friend) {
        // Looks up or creates a chat with the friend by id, sends the content, and then opens that
        // conversation.
        FlipchatRepository.getOrCreateConversation(String.valueOf(friend.id))
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap(new Func1<FLConversation, Observable<? extends FLConversation>>() {
                @Override
                public Observable<? extends FLConversation> call(final FLConversation conversation) {
                    Observable<?> sendMagazine;
                    // Without an item id, the source URL goes as plain text; otherwise the item
                    // itself is sent.
                    if (itemId == null) {
                        sendMagazine = FlipchatRepository.sendText(conversation, sourceUrl);
                    } else {
                        sendMagazine = FlipchatRepository.sendItem(conversation, item);
                    }
                    if (view.commentary.getText().length() > 0) {
                        String commentary = view.commentary.getText().toString();
                        // concat sends the typed commentary before the item or URL. The raw text
                        // is used here, not the stripped text publishFlip uses.
                        sendMagazine = Observable.concat(FlipchatRepository.sendText(conversation, commentary), sendMagazine);
                    }
                    // Only the last send is passed on, so the chat opens once, after every
                    // message is sent.
                    return sendMagazine.last()
                            .map(new Func1<Object, FLConversation>() {
                                @Override
                                public FLConversation call(Object ignored) {
                                    return conversation;
                                }
                            });
                }
            })
            .compose(Transformers.<FLConversation>forViewClick(view))
            .subscribe(new SimpleSubscriber<FLConversation>() {
                @Override
                public void onNext(FLConversation conversation) {
                    // The flow is marked done before the conversation screen is started.
                    doneCallback.onComplete();
                    activity.startActivity(ConversationActivity.createIntent(activity, conversation));
                }

                @Override
                public void onError(Throwable e) {
                    // Errors go only to the base subscriber; no banner is shown for a failed chat
                    // share.
                    super.onError(e);
                }
            });
    }
}
