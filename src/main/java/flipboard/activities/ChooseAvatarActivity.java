/*
 * Lets the user pick a profile picture from the camera, the gallery, the profile image of another
 * logged-in service, or remove it, and keeps the chosen URL in the one-element avatarUrls array.
 * That array is handed back through the retained non-configuration instance, so the choice
 * survives a configuration change, and showAvatar draws it on start. Camera and gallery results
 * reach processImageResult, which shrinks gallery images to at most 256 pixels, applies the EXIF
 * rotation, crops the bitmap to a square, compresses it to JPEG and uploads it. The upload
 * callback stores the returned URL and refreshes the avatar. A gallery path that is a web URL is
 * downloaded first, and processImageResult then runs again on the local file.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.ImageToast;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.io.Download;
import flipboard.io.Download$Status;
import flipboard.io.DownloadCache;
import flipboard.io.DownloadTask;
import flipboard.io.ImageSource;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.toolbox.Format;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class ChooseAvatarActivity extends FlipboardActivity {
    /**
     * One-element array so the anonymous dialog and upload callbacks can replace the current URL
     * in place; it is also the object retained across configuration changes.
     */
    protected String[] avatarUrls;
    Log log = Log.getLog("avatar chooser");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the array returned by onRetainCustomNonConfigurationInstance, so a pick made
        // before a rotation is kept.
        avatarUrls = (String[])getLastCustomNonConfigurationInstance();
        if (avatarUrls == null) {
            // On a fresh start, the slot starts as the "flipboard" account's profile image, or
            // stays null when that account is absent.
            avatarUrls = new String[1];
            Account account = FlipboardManager.sharedInstance.currentUser.getAccount("flipboard");
            if (account != null) {
                avatarUrls[0] = account.userService.getProfileImage();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Redraws the avatar each time the activity becomes visible, including after a restore.
        showAvatar();
    }

    @SuppressWarnings("unchecked")
    public void choosePicture(View view) {
        final List<String> labels = new ArrayList<>();
        final List<Object> icons = new ArrayList<>();
        labels.add(getString(R.string.take_photo));
        icons.add(R.drawable.camera);

        labels.add(getString(R.string.choose_existing_photo));
        icons.add(R.drawable.photos);

        // Number of fixed rows ahead of the service rows; onItemClick subtracts it to map a row
        // back to imageServices.
        final int size = labels.size();

        List<ConfigService> loggedInServices = manager.getLoggedInServices();
        final List<ConfigService> imageServices = new ArrayList<>();
        for (ConfigService configService: loggedInServices) {
            Account account = manager.currentUser.getAccount(configService.id);
            // Only services that have a profile image and are not named "flipboard" are offered as
            // sources.
            if (account.userService.getProfileImage() != null && !"flipboard".equalsIgnoreCase(configService.getName())) {
                imageServices.add(configService);
            }
        }

        // Icons mix Integer drawable ids for the fixed rows and String image URLs for service
        // rows; getView switches on that type.
        for (ConfigService configService: imageServices) {
            Account account = manager.currentUser.getAccount(configService.id);
            Object icon = account.userService.getProfileImage();
            String serviceName = configService.getName();
            labels.add(Format.format("%s (%s)", serviceName, account.getName()));
            icons.add(icon);
        }

        labels.add(getString(R.string.remove_photo));
        icons.add(R.drawable.icon_remove);

        BaseDialogFragment f = new BaseDialogFragment();
        f.setTitleRes(R.string.compose_screen_pick_source);
        f.adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return labels.size();
            }

            @Override
            public Object getItem(int position) {
                return labels.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new row for every call and ignores convertView.
                LinearLayout view = (LinearLayout) View.inflate(ChooseAvatarActivity.this, R.layout.dialog_image_row, null);
                if (icons.get(position) instanceof Integer) {
                    ImageView staticImage = (ImageView)view.findViewById(R.id.dialog_row_staticimage);
                    staticImage.setVisibility(View.VISIBLE);
                    staticImage.setImageResource((Integer)icons.get(position));
                    view.findViewById(R.id.dialog_row_downloadimage).setVisibility(View.GONE);
                } else if (icons.get(position) instanceof String) {
                    FLImageView downloadImage = (FLImageView)view.findViewById(R.id.dialog_row_downloadimage);
                    downloadImage.setVisibility(View.VISIBLE);
                    downloadImage.setImage((String) icons.get(position));
                    downloadImage.setClipRound(true);
                    view.findViewById(R.id.dialog_row_staticimage).setVisibility(View.GONE);
                }
                TextView labelText = (TextView)view.findViewById(R.id.dialog_row_text);
                labelText.setText(labels.get(position));
                return view;
            }
        };
        f.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onItemClick(DialogFragment which, int position) {
                // Rows are 0 camera, 1 gallery, then one per service, and the last row is remove.
                // For example, with two services, positions 2 and 3 map to imageServices indexes 0
                // and 1, and position 4 removes the photo.
                if (position == 0) { // take new photo
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The request codes 8281 and 8282 are what processImageResult uses to tell
                    // camera results from gallery results.
                    which.getActivity().startActivityForResult(intent, 8281);
                } else if (position == 1 ) { // select from device
                    Intent intent = new Intent();
                    intent.setFlags(0x00080000); // Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    which.getActivity().startActivityForResult(intent, 8282);
                } else if (position == labels.size() - 1) {
                    // Clears the stored URL and shows the default drawable without uploading
                    // anything.
                    avatarUrls[0] = "";
                    FLImageView avatarView = (FLImageView) findViewById(R.id.account_avatar);
                    avatarView.setBitmap(R.drawable.avatar_default);
                } else { // profile image of a connected service
                    Account account = manager.currentUser.getAccount(imageServices.get(position - size).id);
                    avatarUrls[0] = account.userService.getProfileImage();
                    FLImageView avatarView = (FLImageView) findViewById(R.id.account_avatar);
                    // A service's existing profile image URL is used as is, with no upload.
                    avatarView.setImage(avatarUrls[0]);
                }
            }
        };
        f.show(getSupportFragmentManager(), "source");
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return avatarUrls;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to processImageResult; any request code other than the two picker
        // codes leaves the bitmap null and ends in the error log.
        processImageResult(requestCode, resultCode, data);
    }

    private void processImageResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == RESULT_OK) {
            Bitmap imageBmp = null;
            int rotation = 0;
            if (requestCode == 8281) {
                // The camera path uses the thumbnail bitmap from the result extras directly; it
                // gets no resizing and no EXIF rotation, only the square crop below.
                imageBmp = (Bitmap)data.getExtras().get("data");
            } else if (requestCode == 8282) {
                if (data == null) {
                    return;
                }
                String imagePath = FlipboardUtil.getImagePathFromUri(data.getData(), this);
                if (imagePath == null) {
                    ImageToast.showErrorToast(ChooseAvatarActivity.this, getString(R.string.upload_bad_image));
                    return;
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // This first decode reads only the dimensions and allocates no pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // Picks a whole-number subsample factor from the smaller ratio to 256. For
                // example, 1024x768 gives min(4, 3) = 3, while 200x300 gives 0, so inSampleSize
                // keeps its default.
                int scale = Math.min(
                        options.outWidth / 256,
                        options.outHeight / 256
                );
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                if (scale > 1) {
                    o2.inSampleSize = scale;
                }
                imageBmp = BitmapFactory.decodeFile(imagePath, o2);
                // A failed decode of an http or https path is handled by downloading the image
                // rather than by reporting an error.
                if (imageBmp == null && (imagePath.startsWith("http:") || imagePath.startsWith("https:"))) {
                    // The path is a URL: download the image first, then process the result again.
                    Download download = DownloadCache.instance.enqueue(imagePath, false, false);
                    // The progress dialog's dismiss handler redraws whatever URL is current, so
                    // the avatar view matches avatarUrls[0] whether or not the upload succeeded.
                    createActivityState().setMessage(R.string.fl_account_progress_upload_avatar).show().callback = new ForwardingDialogCallbacks() {
                        @Override
                        public void onDismiss(DialogFragment which) {
                            Activity activity = which.getActivity();
                            if (activity != null) {
                                FLImageView avatarView = (FLImageView)activity.findViewById(R.id.account_avatar);
                                avatarView.setImage(avatarUrls[0]);
                            }
                        }
                    };
                    download.addObserver(new DownloadTask(100) {
                        @Override
                        public void onMessage(final Object obj, final Object arg1, final Object arg2) {
                            final Download download = (Download)obj;
                            // Observer arguments are the download, its status and the image
                            // source.
                            Download$Status status = (Download$Status)arg1;
                            final ImageSource source = (ImageSource)arg2;
                            switch (status) {
                                default:
                                    // Any status other than waiting or Ready counts as failure:
                                    // the observer is detached, the download released and a
                                    // failure banner shown on the UI thread.
                                    download.removeObserver(this);
                                    download.release();
                                    manager.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                            getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.upload_bad_image));
                                        }
                                    });
                                    break;
                                case Pending:
                                    /* fall through */
                                case Scheduled:
                                    /* fall through */
                                case Loading:
                                    /* wait for it to get to Ready state */
                                    break;
                                case Ready:
                                    download.removeObserver(this);
                                    // Points the original result intent at the downloaded local
                                    // file, so the re-run below decodes a plain file path.
                                    data.setData(Uri.fromFile(source.getFile()));
                                    FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            processImageResult(requestCode, resultCode, data);
                                            // The download is released only after the re-run has
                                            // used its file.
                                            download.release();
                                        }
                                    });
                                    break;
                            }
                        }
                    });
                    return;
                }
                if (imageBmp == null) {
                    ImageToast.showErrorToast(this, getString(R.string.upload_bad_image));
                    return;
                }
                // scale down if image is too big
                if (imageBmp.getWidth() > 256 || imageBmp.getHeight() > 256) {
                    int width;
                    int height;
                    if (imageBmp.getWidth() > imageBmp.getHeight()) {
                        width = 256;
                        height = (int)(((double) imageBmp.getHeight() / imageBmp.getWidth()) * 256.0);
                    } else {
                        height = 256;
                        width = (int)(((double) imageBmp.getWidth() / imageBmp.getHeight()) * 256.0);
                    }
                    imageBmp = Bitmap.createScaledBitmap(imageBmp, width, height, true);
                }
                try {
                    ExifInterface ei = new ExifInterface(imagePath);
                    // Only the 90, 180 and 270 orientation tags set a rotation; mirrored and
                    // unknown values leave it at 0.
                    int exifRotation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch(exifRotation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotation = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotation = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotation = 270;
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            /* fall through */
                        default:
                            break;
                    }
                } catch (IOException e) {
                    // An unreadable EXIF block is only logged, and the image goes on unrotated.
                    Log.mainLog.warn("%-e", e);
                }
            }

            if (imageBmp == null) {
                log.error("No valid bitmap, can't update avatar");
            } else {
                // crop to square size
                int minDimension = Math.min(imageBmp.getWidth(), imageBmp.getHeight());
                if (imageBmp.getWidth() > minDimension) {
                    imageBmp = Bitmap.createBitmap(imageBmp, (imageBmp.getWidth() - minDimension) / 2, 0, minDimension, minDimension);
                } else if (imageBmp.getHeight() > minDimension) {
                    imageBmp = Bitmap.createBitmap(imageBmp, 0, (imageBmp.getHeight() - minDimension) / 2, minDimension, minDimension);
                }
                if (rotation != 0) {
                    // The square is rotated about its center into a new bitmap of the same size,
                    // and the unrotated one is recycled.
                    Bitmap tmpBmp = Bitmap.createBitmap(minDimension, minDimension, imageBmp.getConfig());
                    Canvas canvas = new Canvas(tmpBmp);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotation, minDimension / 2.0f, minDimension / 2.0f);
                    canvas.drawBitmap(imageBmp, matrix, new Paint());
                    imageBmp.recycle();
                    imageBmp = tmpBmp;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byte[] bytes = stream.toByteArray();
                // The bitmap can be recycled here because the JPEG bytes are already copied into
                // the array.
                imageBmp.recycle();

                ResultCallback2 callback = new ResultCallback2() {
                    @Override
                    public void notifySuccess(Object result) {
                        FLObject object = (FLObject)result;
                        // On success the server's "result" string becomes the new avatar URL.
                        avatarUrls[0] = object.getString("result");
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAvatar();
                                dismissProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String status) {
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure only the progress dialog closes, and the previous URL
                                // stays in place.
                                dismissProgressDialog();
                            }
                        });
                    }
                };

                manager.post(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is posted through the manager, while the upload call
                        // below is made directly.
                        createActivityState().show();
                    }
                });
                manager.uploadBytes(bytes, "image/jpeg", callback);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (FlipboardManager.sharedInstance.useBackgroundExecutor) {
            // The debug menu is added only when the manager's useBackgroundExecutor flag is set.
            getMenuInflater().inflate(R.menu.debug_options, menu);
        }
        return true;
    }

    final void showAvatar() {
        FLImageView avatarView = (FLImageView)findViewById(R.id.account_avatar);
        if (avatarView != null) {
            // Shows the default drawable, clears the image, then loads the stored URL. A null or
            // cleared URL leaves the default showing.
            avatarView.setBitmap(R.drawable.avatar_default);
            avatarView.setImage("");  // clear current image
            avatarView.setImage(avatarUrls[0]);
        }
    }
}
