/*
 * Saves a feed item's largest image to the device. saveImage logs a usage event and enqueues the
 * image download. It then attaches a SaveImageCallback that copies the file once the download is
 * ready, and shows a progress dialog first if the download isn't ready yet. The dialog's callback
 * detaches that same observer through DismissDownloadListener, and the failure retry reuses
 * showSavingDialog. cropToSquare and getFileExtension serve SaveImageCallback when it builds the
 * saved file's name and the notification.
 */
package flipboard.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.io.Download;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.usage.UsageLogger;

/**
 * Utility class for saving a feed item's image.
 */
public class ImageSaver {

    public static Log log = Log.getLog("imageSave");

    /**
     * Crops the bitmap to a centered square, scaled down to at most 512 pixels per side.
     */
    static Bitmap cropToSquare(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int xOff = 0;
        int yOff = 0;
        // A 1000x600 bitmap gives xOff 200 and a 600-pixel side; a 600x1000 one gives yOff 200
        // with height set to 600, so the side is always the shorter dimension.
        if (width > height) {
            xOff = (width - height) / 2;
        } else {
            yOff = (height - width) / 2;
            height = width;
        }
        Matrix scaleOp = null;
        float maxSize = 512.0f;
        // A 600-pixel side scales by 512/600, about 0.853, down to 512. Sides of 512 or less leave
        // scaleOp null and are copied unscaled.
        if (height > maxSize) {
            float scaleRatio = maxSize / height;
            scaleOp = new Matrix();
            scaleOp.setScale(scaleRatio, scaleRatio);
        }
        // The side length is in source pixels; the matrix then shrinks the output, and filtering
        // smooths it.
        return Bitmap.createBitmap(bitmap, xOff, yOff, height, height, scaleOp, true);
    }

    /**
     * Takes the text after the last slash: "image/jpeg" gives ".jpeg", and a value with no slash
     * gives null. A null argument throws.
     */
    public static String getFileExtension(String mimeType) {
        String fileExtension = null;
        int lastSlash = mimeType.lastIndexOf('/');
        if (lastSlash >= 0) {
            fileExtension = "." + mimeType.substring(lastSlash + 1, mimeType.length()).trim();
        }
        return fileExtension;
    }

    public static void saveImage(final FlipboardActivity activity, final FeedItem item, Section section) {
        // Images that can't be saved are logged as unwanted, and nothing is downloaded.
        if (!item.canSaveImage()) {
            UsageLogger.logEvent(UsageEvent$EventAction.unwanted, "try_save_invalid_image");
            return;
        }

        // do some usage logging
        UsageEvent event = UsageEvent.create(UsageEvent$EventAction.save_image, UsageEvent$EventCategory.general);
        if (section != null) {
            event.set(UsageEvent$CommonEventData.section_id, section.tocSection.remoteid);
        }
        if (item != null) {
            event.set(UsageEvent$CommonEventData.item_id, item.getIdString())
                    .set(UsageEvent$CommonEventData.item_type, item.type)
                    .set(UsageEvent$CommonEventData.url, item.sourceURL)
                    .set(UsageEvent$CommonEventData.display_style, item.getDisplayStyle());
        }
        event.submit();

        final FlipboardManager manager = FlipboardManager.sharedInstance;

        String imageURL = item.getLargestUrl();

        assert imageURL != null;

        Download download = DownloadCache.instance.enqueue(imageURL, true, false);

        // When save is finished, save the file to the user's directory
        final SaveImageCallback saveCallback = new SaveImageCallback(item, activity, manager);

        // check if ready and show progress dialog
        if (!download.isReady()) {
            // The progress dialog is needed only while the download is pending, and its dismiss
            // listener holds the same saveCallback that is registered below.
            showSavingDialog(activity, download, saveCallback);
        }

        // add callback to download after setting this callback
        download.addObserver(saveCallback);
    }

    /**
     * Displays a "saving image" progress dialog.
     *
     * @param downloadCallback The callback passed into download.addObserver to
     * set as a listener to the indeterminate progress dialog.
     */
    static void showSavingDialog(final FlipboardActivity activity, Download download, DownloadTask downloadCallback) {
        ProgressDialogFragment savingDialog = new ProgressDialogFragment();
        savingDialog.setMessageRes(R.string.save_image_loading);
        savingDialog.showDismissButton = true;
        // Touches outside the dialog don't close it, so it is closed through its dismiss button
        // and the callback.
        savingDialog.cancelableOnTouchOutside = false;
        savingDialog.callback = new DismissDownloadListener(download, downloadCallback);
        // When the activity isn't resumed, the dialog is skipped, since showing a fragment after
        // state is saved can throw. The download and its observer carry on regardless.
        // SaveSuccessRunnable and SaveFailureRunnable find the dialog by the "saving_image" tag.
        if (activity.resumed) {
            savingDialog.show(activity.getSupportFragmentManager(), "saving_image");
        }
    }
}
