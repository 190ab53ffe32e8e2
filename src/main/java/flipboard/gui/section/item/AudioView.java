/*
 * Timeline card for an audio feed item. bindSection fills the title, duration, publisher,
 * attribution and action bar, blurs the item's image into the background and picks the play or
 * pause overlay from the shared FLAudioManager. While attached to a window the view observes that
 * manager: onMessage refreshes the overlay, and updateView applies an explicit state through
 * AudioView$4. The audioState field both paths keep decides what a tap on the overlay does when
 * clickEnabled is set. onMeasure, when clicks are off, stretches the card to the available height
 * once its content nearly fills it.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.gui.DownloadCallback;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.item.DetailItem;
import flipboard.gui.section.AttributionServiceInfo;
import flipboard.gui.section.CoverHelper;
import flipboard.gui.section.ItemActionBar;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager;
import flipboard.service.audio.FLAudioManager$AudioState;
import flipboard.toolbox.MessageListener;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.util.Log;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AudioView extends LinearLayout implements DetailItem, MessageListener {
    public static Log log = FLAudioManager.log;

    @Bind(R.id.item_title)
    public FLTextView titleView;
    @Bind(R.id.item_duration)
    public FLTextView durationView;
    @Bind(R.id.item_subtitle)
    public FLTextView subtitleView;
    @Bind(R.id.item_image)
    public FLImageView imageView;
    @Bind(R.id.attribution_service)
    public AttributionServiceInfo attributionService;
    @Bind(R.id.item_action_bar)
    public ItemActionBar itemActionBar;
    @Bind(R.id.item_play_overlay)
    public ImageView playOverlay;
    @Bind(R.id.audio_item_center_container)
    public ViewGroup centerContainer;
    @Bind(R.id.content_container)
    public LinearLayout contentContainer;

    /**
     * Null until AudioView$4 first sees BUFFERING for this item.
     */
    public FLBusyView busyView;
    public final FlipboardManager flipboardManager = FlipboardManager.sharedInstance;
    /**
     * Set in onFinishInflate; the click handler checks it for null.
     */
    FLAudioManager audioManager;
    /**
     * Starts as NOT_PLAYING; AudioView$4 writes any state here, onMessage only PLAYING.
     */
    FLAudioManager$AudioState audioState = FLAudioManager$AudioState.NOT_PLAYING;
    /**
     * Zero means not yet known; the first custom measure then fills it from the display height
     * minus vertical padding.
     */
    public int availableHeight;
    /**
     * Read once at the end of bindSection, so it must be set before binding; when true it also
     * turns off the custom measuring.
     */
    public boolean clickEnabled = false;

    Section section;
    FeedItem item;

    public AudioView(Context context) {
        super(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding happens here, so bindSection must not run before inflation finishes or the view
        // fields are still null.
        ButterKnife.bind(this);
        audioManager = flipboardManager.getAudioManager();
    }

    @Override
    public void setBlend(boolean isBlend) {

    }

    @Override
    public final void bindSection(Section section, FeedItem item) {
        this.section = section;
        this.item = item;

        titleView.setText(item.title);
        // The duration is formatted as elapsed seconds, for example 95 becomes 01:35; a value that
        // formats as 00:00, such as 0, hides the field.
        if (!DateUtils.formatElapsedTime((int)item.duration).toString().equals("00:00")) {
            durationView.setText(DateUtils.formatElapsedTime((int) item.duration));
            durationView.setVisibility(VISIBLE);
        } else { durationView.setVisibility(GONE);}

        // The solid black stays as the background when the item has no image or the blur yields
        // nothing.
        setBackgroundColor(getResources().getColor(R.color.true_black));
        final Image image = item.getImage();
        if (image != null) {
            imageView.setImage(image);
            imageView.setListener(new DownloadCallback() {
                @Override
                public void onStart() {
                    FLImageView.LOG.error("onDownloadFailed, no bitmap to blur with.");
                }

                @Override
                public void onFinished(final CachedBitmap cachedBitmap) {
                    // The blur runs on the computation scheduler and the result is applied after
                    // observeOn switches to the main thread.
                    Observable.just(cachedBitmap)
                            .compose(Transformers.forViewClick(AudioView.this))
                            .subscribeOn(Schedulers.computation())
                            .map(new Func1() {
                                @Override
                                public Object call(Object value) {
                                    CachedBitmap cachedBitmap = (CachedBitmap) value;
                                    Bitmap bitmap = CoverHelper.blurBitmap(getContext(), cachedBitmap.load());
                                    BitmapDrawable bitmapDrawable = null;
                                    // A null blur result gives a null drawable, which onNext
                                    // ignores, so the black background remains.
                                    if (bitmap != null) {
                                        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                                        bitmapDrawable.setColorFilter(getResources().getColor(R.color.image_foreground_darkening), PorterDuff.Mode.DARKEN);
                                    }
                                    return bitmapDrawable;
                                }
                            }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new SimpleSubscriber() {
                                @Override
                                public void onNext(Object value) {
                                    BitmapDrawable bitmapDrawable = (BitmapDrawable) value;
                                    if (bitmapDrawable != null) {
                                        setBackgroundDrawable(bitmapDrawable);
                                    }
                                }
                            });
                }

                @Override
                public void onStatusChanged(Download$Status status) {
                }
            });
        }

        String publisherName = CoverHelper.getPublisherName(item);
        if (publisherName != null) {
            subtitleView.setText(publisherName);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }

        attributionService.bindSection(section, item);

        if (!item.hideCaretIcon) {
            attributionService.setCaretEnabled(true);
        }
        attributionService.setInverted(true);

        itemActionBar.setInverted(true);
        itemActionBar.bindItem(section, item);

        FLAudioManager manager = flipboardManager.getAudioManager();
        // The pause icon shows only when this item equals the manager's current item and the
        // manager is playing.
        boolean playingThis = item.equals(manager.getCurrentItem()) && manager.isPlaying();
        playOverlay.setImageResource(playingThis
                ? R.drawable.audio_pause_button_inverted
                : R.drawable.audio_play_button_inverted);

        // The listener is attached only if clickEnabled was already true here.
        if (clickEnabled) {
            playOverlay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (audioManager != null) {
                        // The tap acts on audioState: while buffering it calls removeSongById,
                        // while playing it calls playSongById with the pause tag, and otherwise it
                        // starts this item in this section.
                        switch (audioState) {
                            case BUFFERING:
                                audioManager.removeSongById("bufferingFromTimeline");
                                break;
                            case PLAYING:
                                audioManager.playSongById("pauseFromTimeline");
                                break;
                            case NOT_PLAYING:
                            default:
                                audioManager.play(AudioView.this.item, AudioView.this.section, "playFromTimeline");
                        }
                        // Inside a SectionActivity whose sectionFragment is set, each tap also
                        // re-registers the fragment's audio observer and refreshes its scrubber.
                        if (getContext() instanceof SectionActivity) {
                            SectionActivity sectionActivity = (SectionActivity) getContext();
                            if (null != sectionActivity.sectionFragment) {
                                sectionActivity.sectionFragment.registerAudioObserver();
                                sectionActivity.sectionFragment.refreshScrubber();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Observing only while attached means cards that have left the window stop receiving
        // manager messages.
        flipboardManager.getAudioManager().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        flipboardManager.getAudioManager().removeObserver(this);
    }

    @Override
    public final void onMessage(Object sender, Object message, Object data) {
        // The sender must be an FLAudioManager; the cast fails for any other sender.
        final FLAudioManager manager = (FLAudioManager) sender;
        flipboardManager.post(new Runnable() {
            @Override
            public void run() {
                // playOverlay is still null if a message arrives before inflation has bound the
                // views.
                if (null != playOverlay) {
                    boolean playingThis = item.equals(manager.getCurrentItem()) && manager.isPlaying();
                    playOverlay.setImageResource(playingThis
                            ? R.drawable.audio_pause_button_inverted
                            : R.drawable.audio_play_button_inverted);
                    // Only PLAYING is recorded; when playback stops, audioState keeps its previous
                    // value until updateView changes it.
                    if (playingThis) {
                        audioState = FLAudioManager$AudioState.PLAYING;
                    }
                }
            }
        });
    }

    /**
     * Shows the playback state the section reports for item, on the UI thread (AudioView$4).
     */
    public final void updateView(FLAudioManager$AudioState state, FeedItem item) {
        flipboardManager.post(new AudioView$4(this, item, state));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With clicks enabled the size from super.onMeasure stands.
        if (!clickEnabled) {
            int maxWidth = getMeasuredWidth();
            if (availableHeight == 0) {
                // This cast needs the view's context to be an Activity.
                Activity activity = (Activity) getContext();
                availableHeight = ViewUtil.getDisplayHeight(activity) - getPaddingTop() - getPaddingBottom();
            }
            int heightForContent = 0;
            heightForContent = contentContainer.getMeasuredHeight() + attributionService.getMeasuredHeight() + itemActionBar.getMeasuredHeight();
            float screenFilledRatio = (float)heightForContent/availableHeight;
            // content that already fills most of the available height is stretched to fill all of it
            boolean doStretch = heightForContent <= availableHeight && screenFilledRatio >= 0.7;
            // With availableHeight 1000, content of 800 gives ratio 0.8 and a height of 1000.
            // Content of 600 gives ratio 0.6 and stays at 600. Content of 1200 exceeds the
            // available height and stays at 1200.
            int measuredHeight = doStretch ? availableHeight : heightForContent;
            setMeasuredDimension(maxWidth, measuredHeight);
        }
    }
}
