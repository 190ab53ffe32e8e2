/*
 * Takes content shared from another app and offers it for flipping in a bottom sheet. onCreate
 * reads the intent extras: an optional target section, the navigation source, the shared text and
 * an attached stream. From these it works out either a URL in the text or a local image path; a
 * local plain-text file is read in as the text. With neither, it passes the extras on to
 * ComposeActivity. With a URL, it resolves the link through the flipus network call off the main
 * thread, then shows the sheet on the main thread; a relative image path shows the sheet directly.
 * showShareSheet fills the sheet with a MagazineFlipController and ends the activity when the
 * sheet goes away.
 */
package flipboard.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.app.R;
import flipboard.gui.DoneCallback;
import flipboard.gui.FLImageView;
import flipboard.gui.MagazineFlipController;
import flipboard.gui.SheetActionListener;
import flipboard.model.FeedItem;
import flipboard.model.flapresponse.FlipusResponse;
import flipboard.model.flapresponse.FlipusResponse$FlipData;
import flipboard.model.flapresponse.FlipusResponse$FlipData$FlipDataImage;
import flipboard.service.FlapException;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.util.FlipboardUtil;
import flipboard.util.SocialHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class ShareActivity extends FlipboardActivity {
    /**
     * Both views are null until ButterKnife.bind runs in onCreate. showShareSheet only uses them
     * when there is a preview image.
     */
    @Bind(R.id.background) View background;
    @Bind(R.id.preview_image) FLImageView previewImage;

    /**
     * Set in onCreate before showShareSheet can run. showShareSheet passes it to the share usage
     * event and to the flip controller.
     */
    private UsageEvent$SocialActionNavFrom navFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skips all setup when the activity is already finishing by the time the superclass
        // returns.
        if (!isFinishing()) {
            Bundle extras = getIntent().getExtras();

            // Without extras, no layout is set and nothing is shared.
            if (extras != null) {
                useBottomSheet = true;
                setContentView(R.layout.activity_share);

                // Must come after setContentView, because the bound views are looked up in the
                // layout that was just set.
                ButterKnife.bind(this);
                // The sheet is given a transparent backdrop and no default transformer. When there
                // is a preview image, showShareSheet supplies its own transition instead.
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                bottomSheet.setDefaultViewTransformer(null);

                // Fetch section for flipping into, if it's included
                Section targetSection = null;
                if (extras.containsKey("extra_section_id")) {
                    // targetSection stays null when the extra is absent, and it is passed on as it
                    // stands.
                    targetSection = manager.currentUser.getSectionByRemoteId(extras.getString("extra_section_id"));
                }

                if (extras.containsKey("flipboard.extra.navigating.from")) {
                    // valueOf throws if the string names no constant of the enum. With no extra,
                    // the source falls back to other_app.
                    navFrom = UsageEvent$SocialActionNavFrom.valueOf(extras.getString("flipboard.extra.navigating.from"));
                } else {
                    navFrom = UsageEvent$SocialActionNavFrom.other_app;
                }

                String text = extras.getString(Intent.EXTRA_TEXT);
                String imagePath = null;
                Uri imageUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                if (imageUri != null) {
                    // A null result leaves nothing to share from the stream, so only the text can
                    // supply a URL.
                    imagePath = FlipboardUtil.getImagePathFromUri(imageUri, this);
                    if (imagePath != null) {
                        if (!imagePath.startsWith("http://") && !imagePath.startsWith("https://")) {
                            // A local file: plain text supplies the text, anything else is shared as an image
                            File attachment = new File(imagePath);
                            // Canonical paths are compared, so a shared file anywhere under the
                            // app's own data directory is refused with a generic error and the
                            // activity finishes.
                            if (isInsideAppData(attachment)) {
                                getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                                finish();
                                return;
                            }
                            String mimeType = UrlUtil.getMimeType(attachment);
                            if (mimeType != null && mimeType.equalsIgnoreCase("text/plain")) {
                                // Read at most 10000 characters, marking a cut-off with an ellipsis
                                char[] buffer = new char[10000];
                                Reader reader = null;
                                try {
                                    reader = new BufferedReader(new FileReader(attachment));
                                    // A single read call fills the buffer. It returns -1 on an
                                    // empty file.
                                    int count = reader.read(buffer, 0, buffer.length);
                                    // True only when the read filled all 10000 slots. For example,
                                    // a 12000-character file gives count 10000, so slot 9999 is
                                    // replaced by the ellipsis.
                                    boolean atEnd = (count == buffer.length);
                                    if (atEnd) {
                                        buffer[buffer.length - 1] = '\u2026';
                                    }
                                } catch (IOException ex) {
                                    Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                                } finally {
                                    if (reader != null) {
                                        try {
                                            reader.close();
                                        } catch (IOException ex) {
                                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                                        }
                                    }
                                }
                                // The text is built from the whole buffer, even after a read error
                                // has been logged. imagePath is cleared so the file is not also
                                // treated as an image.
                                text = new String(buffer);
                                imagePath = null;
                            }
                        } else {
                            // A web URL is treated as the text to flip.
                            text = imagePath;
                            imagePath = null;
                        }
                    } else {
                        imagePath = null;
                    }
                }

                String url = null;
                if (text != null) {
                    // Only the first URL the set's iterator yields is used; any other URLs in the
                    // text are ignored.
                    Set<String> urls = ViewUtil.extractUrls(text, 0);
                    if (urls.size() > 0) {
                        url = urls.iterator().next();
                    }
                }

                if (url == null && imagePath == null) {
                    // Nothing to flip, hand over to the compose activity
                    Intent composeIntent = new Intent(this, ComposeActivity.class);
                    // Forwards the original extras unchanged, so ComposeActivity receives the same
                    // text and stream.
                    composeIntent.putExtras(extras);
                    startActivity(composeIntent);
                    finish();
                } else {
                    // Flipping requires a network connection.
                    if (SocialHelper.isNotOffline()) {
                        // Final copies so the anonymous classes below can read these values.
                        final String imageToPost = imagePath;
                        final Section finalTargetSection = targetSection;
                        // A URL takes precedence: when the text has one, the attached image path
                        // is not used. onNext takes its image from the response instead.
                        if (url != null) {
                            // The request runs on the background scheduler, and map also runs off
                            // the main thread. Only after observeOn are the results delivered on
                            // the main thread, where the views can be touched.
                            FlapService.getFlapNetwork().flipus(url)
                                    .subscribeOn(FlipboardManager.backgroundScheduler)
                                    .map(new Func1<FlipusResponse, Pair<String, String>>() {
                                        @Override
                                        public Pair<String, String> call(FlipusResponse response) {
                                            // A response that is not ok throws FlapException
                                            // inside map. The subscriber's onError then shows the
                                            // generic error and finishes.
                                            if (response.flus.ok) {
                                                String sourceUrl = response.flus.url;
                                                String imageUrl = null;
                                                FlipusResponse$FlipData responseData = response.getFlipData().second;
                                                if (responseData != null && responseData.images != null && !responseData.images.isEmpty()) {
                                                    // Takes the first image that has a smallest-image
                                                    // URL. For example, images [A with none, B with "x"]
                                                    // give "x". If no image has one, imageUrl stays null
                                                    // and no preview is shown.
                                                    for (FlipusResponse$FlipData$FlipDataImage image : responseData.images) {
                                                        imageUrl = image.getSmallestImageUrl();
                                                        if (imageUrl != null) {
                                                            break;
                                                        }
                                                    }
                                                }
                                                return new Pair<>(sourceUrl, imageUrl);
                                            } else {
                                                throw new FlapException("Flipus response not ok.");
                                            }
                                        }
                                    })
                                    .compose(Transformers.<Pair<String, String>>forLifecycle(this))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new SimpleSubscriber<Pair<String, String>>() {
                                        @Override
                                        public void onNext(Pair<String, String> pair) {
                                            String sourceUrl = pair.first;
                                            String imageToPost = pair.second;
                                            // A bare item carrying only the resolved source URL.
                                            // showShareSheet shows an error instead of the sheet
                                            // if getSourceURL returns null.
                                            FeedItem flippedItem = new FeedItem();
                                            flippedItem.sourceURL = sourceUrl;
                                            showShareSheet(finalTargetSection, flippedItem, imageToPost);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                                            finish();
                                        }
                                    });
                        } else if (Uri.parse(imageToPost).isRelative()) {
                            FeedItem photoItem = new FeedItem();
                            photoItem.sourceURL = imageToPost;
                            photoItem.type = "image";
                            // A local photo gets no preview transition, because the image path
                            // passed on is null.
                            showShareSheet(finalTargetSection, photoItem, null);
                        } else {
                            getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
                            finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, so ".." segments and links cannot hide a location. It
     * matches the data directory itself or anything under it. With dataDir "/data/data/pkg",
     * "/data/data/pkg/../pkg/files/x" resolves to "/data/data/pkg/files/x" and matches, while
     * "/data/data/pkg2/x" does not, because of the separator suffix. If either path cannot be
     * resolved, the file is treated as inside.
     */
    private boolean isInsideAppData(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException ex) {
            return true;
        }
    }

    /**
     * imagePath is null when there is no preview. In that case only the sheet content is shown,
     * with no background fade or scaling.
     */
    private void showShareSheet(final Section targetSection, final FeedItem item, String imagePath) {
        final com.flipboard.bottomsheet.f previewTransition;

        // Returns after the banner without showing the sheet and without finishing the activity.
        if (item.getSourceURL() == null) {
            getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.flip_error_generic));
            return;
        }

        if (imagePath != null) {
            // The black background starts fully transparent, so the transition below can fade it
            // in.
            background.setAlpha(0);
            background.setBackgroundColor(getResources().getColor(R.color.black));
            previewImage.setImage(imagePath);
            previewTransition = new com.flipboard.bottomsheet.a() {
                @Override
                public void a(float frac, float total, BottomSheetLayout bottomSheetLayout, View view) {
                    // The fraction is clamped to 1. For example, frac 50 of total 100 gives alpha
                    // 0.5 and scale 0.75. At or beyond total, both alpha and scale reach 1.
                    float offset = Math.min(frac / total, 1);
                    background.setAlpha(offset);
                    previewImage.setScaleX(offset * 0.5F + 0.5F);
                    previewImage.setScaleY(offset * 0.5F + 0.5F);
                }
            };
        } else {
            previewTransition = null;
        }

        // Track social item share nav from.
        UsageEventFactory.createShareEvent(navFrom).submit();

        // The controller gets the possibly null target section, the item and navFrom. Its view is
        // the content handed to the sheet below, and its done callback calls the sheet's c.
        final MagazineFlipController view = new MagazineFlipController(this, targetSection, item, navFrom, new DoneCallback() {
            @Override
            public void onComplete() {
                bottomSheet.c();
            }
        });
        view.actionListener = new SheetActionListener() {
            @Override
            public void onAction() {
                bottomSheet.a();
            }
        };
        bottomSheet.setOnSheetStateChangeListener(new com.flipboard.bottomsheet.d() {
            @Override
            public void a(BottomSheetLayout.State state) {
                // Hiding the sheet closes the whole activity.
                if (state == BottomSheetLayout.State.HIDDEN) {
                    ViewUtil.dismissActivity(ShareActivity.this);
                }
            }
        });
        // Queues the call to run later on the UI thread, after the current onCreate or onNext has
        // returned.
        bottomSheet.post(new Runnable() {
            @Override
            public void run() {
                // Shows the controller's view with the optional preview transition. The callback
                // finishes the activity and suppresses the exit animation by passing 0, 0.
                bottomSheet.a(view.view, previewTransition, new com.flipboard.bottomsheet.e() {
                    @Override
                    public void a(BottomSheetLayout bottomSheetLayout) {
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            }
        });
    }

    @Override
    public final String getScreenName() {
        return "share";
    }
}
