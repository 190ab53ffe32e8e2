/*
 * Lets the signed-in user write a post for one of their compose-capable social accounts and send
 * it, optionally with a reference item, a link or an uploaded image. onCreate reads the launch
 * arguments, picks a starting account and copies the reference fields. onCreateView inflates the
 * screen, loads shared text or a shared file, and calls bindAccount, which stores the account and
 * its share targets, fetches targets when needed and refreshes the header, counter, prefilled text
 * and link preview. Camera, library and shared-stream images go through reserveLink, which
 * reserves a link URL for the image. send uploads that image first when a reservation exists, then
 * posts through the manager and reports usage; network callbacks hop back to the UI thread before
 * touching fields or views.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageToast;
import flipboard.gui.TextDisplay;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultCallback2;
import flipboard.service.Section;
import flipboard.service.SectionListCallback;
import flipboard.service.ServiceReloginHandler;
import flipboard.service.ShareListsTask;
import flipboard.toolbox.Format;
import flipboard.toolbox.StringUtil;
import flipboard.toolbox.UrlUtil;
import flipboard.toolbox.ViewUtil;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent$CommonEventData;
import flipboard.toolbox.usage.UsageEvent$EventAction;
import flipboard.toolbox.usage.UsageEvent$EventCategory;
import flipboard.toolbox.usage.UsageEvent$SocialActionNavFrom;
import flipboard.usage.UsageEventFactory;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.ShareUtil;
import flipboard.util.StringPair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Handles sharing to a social network.
 */
public class ComposeFragment extends BaseFragment {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares against them to
     * tell a camera capture, a library pick and an account choice apart.
     */
    private static final int REQUEST_MEDIA_CAPTURE = 7802;
    private static final int REQUEST_MEDIA_PICK = 7803;
    private static final int REQUEST_CHOOSE_ACCOUNT = 7801;

    /**
     * Shared logger for all compose messages, including failures of share-target fetches, URL
     * reservations and sends.
     */
    static Log log = Log.getLog("compose");

    /**
     * Account the post goes to; set in onCreate, afterwards replaced through bindAccount, which
     * also saves the chosen share targets on it.
     */
    Account account;

    FlipboardManager manager = FlipboardManager.sharedInstance;

    /**
     * Set when fetching the share targets failed, so they are not fetched again.
     */
    boolean fetchFailed;

    /**
     * Item reference url, can be null.
     */
    String referenceUrl;
    /**
     * Can be null
     */
    private String referenceTitle;
    /**
     * Can be null
     */
    String referenceLink;
    /**
     * Can be null
     */
    private String referenceAuthor, referenceService;
    /**
     * Can be null
     */
    private String postServiceId;
    /**
     * Can be null
     */
    String referenceType;
    /**
     * Never null after onCreate, because an empty Bundle replaces missing arguments, so later
     * reads need no null check.
     */
    private Bundle arguments;
    /**
     * Parsed from "extra_nav_from" by enum constant name; stays null when the argument is absent
     * or not a valid name, and is attached to every usage event sent after a successful share.
     */
    UsageEvent$SocialActionNavFrom navFrom;
    /**
     * Compose-capable accounts in reverse of the manager's logged-in service order; refreshed when
     * an account comes back from the chooser.
     */
    private List<Account> accounts;

    /**
     * The link to preview and append to the message.
     */
    String linkUrl;

    /**
     * Text handed in through EXTRA_TEXT or read from a shared plain-text file; bindAccount puts it
     * back into the compose box when an account switch clears the text for a non-twitter service.
     */
    private String sharedText;

    /**
     * User has typed something into the msg field. E.g. don't clear out
     * when selecting a different account.
     */
    boolean prefilled = false;

    /**
     * Service id of the bound account, written by bindAccount and passed to postShare and to the
     * usage events.
     */
    String serviceName;

    /**
     * Section looked up by remote id from the arguments; may be null, in which case no feed item
     * can be found for the item usage event.
     */
    Section section;

    /**
     * Pending operation to get share targets, if in progress.
     */
    ShareListsTask pendingRequest;

    /**
     * Path on disk to write photo
     */
    private String cameraPhotoPath;

    /**
     * Map from share-target id to display name for the bound account; its keys become the share
     * ids in send. For services without share targets bindAccount stores one entry mapping the
     * service id to itself.
     */
    private FLObject shareTargets;

    /**
     * Reserved url and image data of a pending image upload.
     */
    StringPair urlReservation;

    /**
     * Registers for the options menu so onCreateOptionsMenu is called and the compose menu
     * (account change, photo, library, shorten links, clear) appears.
     */
    public ComposeFragment() {
        super();

        setHasOptionsMenu(true);
    }

    /**
     * Runs in a fixed order: arguments and navFrom, section, user check, accounts, camera path,
     * starting account, reference fields and shared text. The user check returns early, so on that
     * path none of the later fields are set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }

        // valueOf throws for a name with no matching constant; the exception is caught and
        // printed, leaving navFrom null rather than failing the screen.
        String from = arguments.getString("extra_nav_from");
        if (from != null) {
            try {
                navFrom = UsageEvent$SocialActionNavFrom.valueOf(from);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Shouldn't happen, but just in case.
        if (navFrom == null && FlipboardManager.sharedInstance.useBackgroundExecutor) {
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.message = "\"From\" usage is missing for this case, please report this (debugging message only)";
            dialog.show(getFragmentManager(), "missing_usage");
        }

        // Decides below whether shared text counts as user content: text launched from inside the
        // app is treated as machine-filled.
        boolean launchedByFlipboard = arguments.getBoolean("launched_by_flipboard_activity", false);

        String sectionId = arguments.getString("extra_section_id");
        if (sectionId != null) {
            section = FlipboardManager.sharedInstance.currentUser.getSectionByRemoteId(sectionId);
        }

        // Without a real user there is no account to post from, so first-run is marked, the
        // first-run screen is brought forward and this activity is finished.
        if (manager.currentUser == null || manager.currentUser.isEmptyUser()) {
            log.error("User id not exist because user has not built TOC yet, no way to compose anything. Cancelling compose");

            FlipboardActivity activity = (FlipboardActivity) getActivity();
            if (activity != null) {
                FlipboardManager.sharedInstance.markFirstLaunch();
                Intent intent = new Intent(getActivity(), FirstRunActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                activity.finish();
            }
            return;
        }

        // Each entry has a logged-in service that allows composing and an account object on the
        // current user.
        accounts = getComposableAccounts();

        // With nothing to post to, the keyboard stays hidden and the account chooser opens at
        // once; its answer arrives in onActivityResult under REQUEST_CHOOSE_ACCOUNT.
        if (accounts == null || accounts.isEmpty()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            chooseAccount();
        }

        // cameraPhotoPath stays null without an external cache directory, and the take-photo menu
        // item then shows an error instead of launching the camera. With a cache path of
        // "/x/cache" the result is "/x/cache/sharePhoto.jpg"; a trailing slash is not doubled.
        File cacheDirectory = getActivity().getExternalCacheDir();
        if (cacheDirectory != null) {
            // external storage may not be available
            cameraPhotoPath = cacheDirectory.getAbsolutePath();
            if (!cameraPhotoPath.endsWith("/")) {
                cameraPhotoPath += "/";
            }
            cameraPhotoPath = cameraPhotoPath + "sharePhoto.jpg";
        }

        // Starting account, first match wins: the account id from the arguments, else the saved
        // "pref_compose_account_id", else (China release only) a weibo account, else the first
        // composable account. An explicit argument id is used alone; the fallbacks run only when
        // it is absent.
        if (account == null && !accounts.isEmpty()) {
            String accountId = arguments.getString("flipboard.extra.selectedAccount");
            if (accountId != null) {
                account = manager.currentUser.getAccount(accountId);
            } else {
                accountId = FlipboardManager.sharedInstance.prefs.getString("pref_compose_account_id", null);
                if (accountId != null && manager.currentUser != null) {
                    account = manager.currentUser.getAccount(accountId);
                }

                // find weibo
                if (account == null && FlipboardManager.isChinaRelease) {
                    // There is no break, so when several weibo accounts exist the last one in the
                    // list is kept.
                    for (Account a : accounts) {
                        if (a.getService() != null && "weibo".equals(a.getService())) {
                            account = a;
                        }
                    }
                }

                if (account == null) {
                    account = accounts.get(0);
                }
            }
        }

        // linkUrl starts as the reference link and may be replaced below by the first URL found in
        // shared text.
        if (arguments != null) {
            referenceUrl = arguments.getString("flipboard.extra.reference");
            referenceTitle = arguments.getString("flipboard.extra.reference.title");
            referenceAuthor = arguments.getString("flipboard.extra.reference.author");
            referenceLink = arguments.getString("flipboard.extra.reference.link");
            referenceService = arguments.getString("flipboard.extra.reference.service");
            postServiceId = arguments.getString("flipboard.extra.post.service.id");
            referenceType = arguments.getString("flipboard.extra.reference.type");
            linkUrl = referenceLink;
            sharedText = arguments.getString(Intent.EXTRA_TEXT);
        }

        if (sharedText != null) {
            // The first URL found becomes the link to preview. When the whole shared text is just
            // that URL and the account is not twitter, the text is emptied, because the link is
            // shown in the preview rather than in the message.
            Set<String> strings = ViewUtil.extractUrls(sharedText, 0);
            if (strings.size() > 0) {
                linkUrl = strings.iterator().next();
                if (account != null && !account.getService().equals("twitter") && linkUrl.equals(sharedText)) {
                    sharedText = "";
                }
            }

            // only set prefilled if it's from another app via share text
            // otherwise means it's from flipboard
            if (sharedText.length() > 0) {
                prefilled = !launchedByFlipboard;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prepareView must run before the first bindAccount so the account's saved share targets
        // are passed in instead of being cleared.
        View view = inflater.inflate(R.layout.compose_screen, container, false);
        prepareView();
        TextView composeText = (TextView) view.findViewById(R.id.compose_post);
        composeText.setTypeface(FlipboardManager.sharedInstance.normalTypeface);

        // Binds the starting account; it may be rebound below to the post's or reference's service
        // account.
        bindAccount(view, account, shareTargets);

        // bindAccount only refreshes the counter and preview when an account is bound, so these
        // calls also cover the no-account case.
        if (linkUrl != null) {
            updateCharCount(view);
            updateLinkPreview(view);
        }

        // A stream URI comes from another app sharing a file; plain text is read into the message,
        // anything else is treated as an image to upload.
        Uri uri = arguments != null ? (Uri) arguments.get("android.intent.extra.STREAM") : null;
        if (uri != null) {
            String path = FlipboardUtil.getImagePathFromUri(uri, getActivity());
            if (path == null) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                ImageToast.showErrorToast(activity, activity.getString(R.string.upload_bad_image));
            } else {
                File file = new File(path);
                String mime = UrlUtil.getMimeType(file);
                if (mime != null && mime.equalsIgnoreCase("text/plain")) {
                    try {
                        final FileReader reader = new FileReader(file);
                        BufferedReader br = new BufferedReader(reader);
                        try {
                            StringBuilder sb = new StringBuilder();
                            String line = br.readLine();

                            // Reads lines until about 10000 characters; a line that would overflow
                            // is cut to fit with "..." appended. With 9990 characters already held
                            // and a 20-character line, 7 characters plus "..." bring the total to
                            // 10000 and the loop stops. Math.max keeps the substring end from
                            // going negative.
                            while (sb.length() < 10000 && line != null) {
                                if (sb.length() + line.length() > 10000) {
                                    sb.append(line.substring(0, Math.max(0, 10000 - 3 - sb.length())));
                                    sb.append("...");
                                } else {
                                    sb.append(line);
                                }
                                line = br.readLine();
                                if (line != null) {
                                    sb.append('\n');
                                }
                            }
                            sharedText = sb.toString();
                        } catch (IOException ex) {
                            Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                        } finally {
                            // Both readers are closed in finally; an IOException from close falls
                            // to the outer catch and is logged the same way.
                            reader.close();
                            br.close();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(ComposeActivity.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else {
                    // begin upload, but continue with the rest for now.
                    reserveLink(path);
                }
            }
        }

        // The account the original post came from is preferred, but only if it is one of the
        // composable accounts.
        Account postServiceAccount = null;
        if (postServiceId != null) {
            Account a = manager.currentUser.getAccount(postServiceId);
            if (accounts.contains(a)) {
                postServiceAccount = a;
            }
        }

        // Consulted only when no post-service account matched.
        Account referenceServiceAccount = null;
        if (postServiceAccount == null && referenceService != null) {
            // Fall back to the last composable account of the reference's service.
            for (int i = accounts.size(); --i >= 0; ) {
                Account a = accounts.get(i);
                if (referenceService.equals(a.getService())) {
                    referenceServiceAccount = a;
                    break;
                }
            }
        }

        // When either account was found it overrides the onCreate choice and is rebound with its
        // own saved share targets.
        Account defaultAccount = postServiceAccount != null ? postServiceAccount : referenceServiceAccount;

        if (defaultAccount != null) {
            bindAccount(view, defaultAccount, defaultAccount.metaData.selectedShareTargets);
        }

        // Text is cleared and then appended before the watcher below is attached, so loading
        // shared text does not mark it as user-entered.
        if (sharedText != null) {
            composeText.setText("");
            composeText.append(sharedText);
            updateCharCount(view);
        }

        composeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int p2, int p3, int p4) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int p2, int p3, int p4) {
            }

            // Runs after every edit, including edits made by setText calls elsewhere once the
            // watcher is attached.
            @Override
            public void afterTextChanged(Editable charSequence) {
                boolean isTwitter = account != null && "twitter".equals(account.getService());
                String text = ((TextView) view.findViewById(R.id.compose_post)).getText().toString();
                // On twitter, if the text ends with the reference link minus its last character,
                // the user has just deleted into the link, so the rest of it is removed at once.
                // For a 20-character link, the text ends with its first 19 characters, and those
                // 19 are cut.
                if (isTwitter && referenceLink != null && text != null && text.endsWith(referenceLink.substring(0, referenceLink.length() - 1))) {
                    int toCut = referenceLink.length() - 1;
                    String newText = text.substring(0, text.length() - toCut);
                    EditText et = (EditText) view.findViewById(R.id.compose_post);
                    // setText fires this watcher again; the shortened text no longer ends with the
                    // partial link, so that pass takes the else branch.
                    et.setText(newText);
                    et.setSelection(newText.length());
                } else {
                    updateCharCount(view);
                    // Any other edit counts as user input, so bindAccount keeps the text when the
                    // account is switched.
                    prefilled = true;
                }
            }
        });

        // Tapping the account header opens the same chooser as the menu item.
        view.findViewById(R.id.account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                chooseAccount();
            }
        });

        return view;
    }

    /**
     * The chosen account starts with the share targets saved on it when compose was last used.
     */
    private void prepareView() {
        // Copies the targets remembered on the account; shareTargets stays null when no account
        // was chosen.
        if (account != null) {
            shareTargets = account.metaData.selectedShareTargets;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels an in-flight share-target fetch so its callback does not rebind a view that is
        // being destroyed.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.compose_screen, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sends the current account's service name, not its id, under
     * "flipboard.extra.selectedAccount", together with the current share targets; the chooser's
     * answer is handled in onActivityResult.
     */
    final void chooseAccount() {
        Intent intent = new Intent(getActivity(), ChooseAccountActivity.class);
        if (account != null) {
            intent.putExtra("flipboard.extra.selectedAccount", account.getService());
        }

        if (shareTargets != null) {
            ShareUtil.putShareTargets(intent, shareTargets);
        }
        startActivityForResult(intent, REQUEST_CHOOSE_ACCOUNT);
    }

    /**
     * Keeps services that are logged in, allow composing and have an account on the current user.
     * The list is reversed, so accounts.get(0) in onCreate is the last qualifying service in the
     * manager's order.
     */
    private List<Account> getComposableAccounts() {
        List<Account> composableAccounts = new ArrayList<>();
        for (ConfigService s : manager.getLoggedInServices()) {
            Account a = manager.currentUser.getAccount(s.id);
            if (a != null && s.canCompose) {
                composableAccounts.add(a);
            }
        }
        Collections.reverse(composableAccounts);

        return composableAccounts;
    }

    /**
     * Send the share.
     */
    public void send() {
        // Hides the keyboard first so the progress and error dialogs are not covered.
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View focus = activity.getCurrentFocus();
                if (focus != null) {
                    imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

        if (account == null) {
            // This shouldn't ever get called, but just to be sure
            log.error("No services logged in, no way to compose anything. Cancelling compose");
            if (activity != null) {
                ImageToast.showErrorToast(activity, activity.getString(R.string.login_alert_compose_msg));
            }
        } else {
            // caption is null when the view or text box is gone; postShare then receives a null
            // caption.
            View view = getView();
            TextView et;
            String caption;
            if (view != null && (et = (TextView) view.findViewById(R.id.compose_post)) != null) {
                caption = String.valueOf(et.getText());
            } else {
                caption = null;
            }

            if (caption == null) {
                caption = null;
            }

            final ArrayList<String> shareIds;
            // shareIds is null when no targets are chosen; otherwise it holds the target ids, or
            // the service id alone for services without targets.
            if (shareTargets == null) {
                shareIds = null;
            } else {
                shareIds = new ArrayList<>(shareTargets.keySet());
            }

            final String shareCaption = caption;
            // The handler's callbacks may arrive off the UI thread, so each one posts its work
            // with runOnUiThread before touching dialogs, preferences or the activity.
            final ServiceReloginHandler reloginHandler = new ServiceReloginHandler() {
                @Override
                public void notifySuccess(FLObject object) {
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Saves the service as the compose account id, which onCreate reads
                            // back next time to choose the starting account.
                            FlipboardManager.sharedInstance.prefs.edit().putString("pref_compose_account_id", account.userService.service).commit();

                            // Usage reporting: an item share event when the referenced item is
                            // found in the section, a section share event for a section reference
                            // with a known section, otherwise a social compose event.
                            FeedItem feedItem = null;
                            if (section != null) {
                                feedItem = section.findItem(referenceUrl);
                            }

                            if (feedItem != null) {
                                UsageEvent event = UsageEventFactory.createItemEvent(UsageEvent$EventCategory.item, UsageEvent$EventAction.share, section, feedItem, serviceName);
                                event.set(UsageEvent$CommonEventData.nav_from, navFrom);
                                event.submit();
                            } else if ("section".equals(referenceType)) {
                                if (section != null) {
                                    UsageEvent event = UsageEventFactory.createLinkEvent(UsageEvent$EventCategory.section, UsageEvent$EventAction.share, section, linkUrl, serviceName);
                                    event.set(UsageEvent$CommonEventData.nav_from, navFrom);
                                    event.submit();
                                } else {
                                    UsageEvent event = UsageEventFactory.createLinkEvent(UsageEvent$EventCategory.social, UsageEvent$EventAction.compose, section, linkUrl, serviceName);
                                    event.set(UsageEvent$CommonEventData.nav_from, navFrom);
                                    event.submit();
                                }
                            } else {
                                UsageEvent event = UsageEventFactory.createLinkEvent(UsageEvent$EventCategory.social, UsageEvent$EventAction.compose, section, linkUrl, serviceName);
                                event.set(UsageEvent$CommonEventData.nav_from, navFrom);
                                event.submit();
                            }

                            FlipboardActivity activity = getActivity();
                            if (activity != null) {
                                // Dismissing the progress dialog is only tried while the activity
                                // is resumed; the success banner and finish happen either way.
                                if (activity.resumed) {
                                    DialogFragment uploadingDialog = (DialogFragment) getFragmentManager().findFragmentByTag("uploading");
                                    if (uploadingDialog != null) {
                                        uploadingDialog.dismiss();
                                    }
                                }
                                activity.getMessageBanner().showWithIcon(R.drawable.progress_check, activity.getString(R.string.fl_account_progress_stop_success));
                                activity.finish();
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(String message) {
                    log.warn("Sending message failed: %s", message);
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FlipboardActivity activity = getActivity();

                            if (activity != null && activity.resumed) {
                                DialogFragment uploadingDialog = (DialogFragment) getFragmentManager().findFragmentByTag("uploading");
                                if (uploadingDialog != null) {
                                    uploadingDialog.dismiss();
                                }

                                // Wording depends on two checks: share or compose text by whether
                                // a reference URL exists, and offline or generic text by the
                                // network state at failure time.
                                String errorMessage;
                                if (referenceUrl != null) {
                                    errorMessage = activity.getString(NetworkManager.instance.isOnline() ?
                                            R.string.share_error_generic :
                                            R.string.share_error_offline);
                                } else {
                                    errorMessage = activity.getString(NetworkManager.instance.isOnline() ?
                                            R.string.compose_error_generic :
                                            R.string.compose_error_offline);
                                }

                                BaseDialogFragment errorDialog = new BaseDialogFragment();
                                errorDialog.setTitleRes(referenceUrl != null ?
                                        R.string.share_error_title :
                                        R.string.compose_error_title);
                                errorDialog.message = errorMessage;
                                errorDialog.setNeutralTextRes(R.string.ok_button);
                                errorDialog.show(getFragmentManager(), "error");
                            }
                        }
                    });
                }

                @Override
                public void reloginToService(String serviceName, String serviceId) {
                    // After the base handling, the "uploading" progress dialog is dismissed so it
                    // does not stay over the login flow.
                    super.reloginToService(serviceName, serviceId);
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogFragment uploadingDialog = (DialogFragment) getFragmentManager().findFragmentByTag("uploading");
                            if (uploadingDialog != null) {
                                uploadingDialog.dismiss();
                            }
                        }
                    });
                }

                // Ties the handler to whatever activity currently hosts this fragment, which may
                // be null once it has gone.
                @Override
                public FlipboardActivity getActivity() {
                    return (FlipboardActivity) ComposeFragment.this.getActivity();
                }
            };

            // Tagged "uploading", the tag every handler callback uses to find and dismiss it.
            // Cancelling only dismisses the dialog; the upload and post carry on.
            final ProgressDialogFragment progressDialog = new ProgressDialogFragment();
            progressDialog.setMessageRes(R.string.sending);
            progressDialog.callback = new ForwardingDialogCallbacks() {
                @Override
                public void onCancel(DialogFragment fragment) {
                    fragment.dismiss();
                }
            };
            progressDialog.show(getFragmentManager(), "uploading");

            // The image is uploaded before posting; postShare is called from onNext, so the post
            // uses the reserved URL only after the upload emits. On error the progress dialog is
            // dismissed, the upload-failed dialog shown, and nothing is posted.
            if (urlReservation != null) { // If an image is being share, wait until it is uploaded.
                FlapService.uploadImage(urlReservation)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onNext(Object o) {
                                FlipboardManager.sharedInstance.postShare(referenceUrl, shareCaption, serviceName, shareIds, linkUrl, section, navFrom, reloginHandler);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                log.warn("Uploading image failed: %s", throwable);
                                progressDialog.dismiss();
                                BaseDialogFragment errorDialog = new BaseDialogFragment();
                                errorDialog.setTitleRes(R.string.compose_upload_failed_title);
                                errorDialog.setMessageRes(R.string.compose_upload_failed_message);
                                errorDialog.setNeutralTextRes(R.string.ok_button);
                                errorDialog.show(getFragmentManager(), "error");
                            }
                        });
            } else {
                FlipboardManager.sharedInstance.postShare(referenceUrl, shareCaption, serviceName, shareIds, linkUrl, section, navFrom, reloginHandler);
            }
        }
    }

    /**
     * True only for services that support share targets while none are chosen; it reads the field,
     * so it reflects any targets set after the call started.
     */
    private boolean needsShareTargets(ConfigService service) {
        return service.supportsShareTargets && (this.shareTargets == null || this.shareTargets.isEmpty());
    }

    /**
     * Makes the given account current with the given targets, saves them on the account, starts a
     * target fetch when needed, and redraws the header, busy spinner, character counter, message
     * text, hint and link preview. With a null account only the placeholder avatar and "select an
     * account" label are shown and no field changes.
     */
    final void bindAccount(final View view, final Account account, FLObject shareTargets) {
        assert (manager.isOnMainThread());
        if (account == null) {
            view.findViewById(R.id.compose_avatar).setBackgroundResource(R.drawable.avatar_default);
            ((TextDisplay) view.findViewById(R.id.compose_service_name)).setText(getResources().getString(R.string.compose_select_an_account));
        } else {
            serviceName = account.getService();
            final ConfigService service = manager.getConfigService(String.valueOf(serviceName));

            // Targets passed in are dropped for services without targets; a dummy entry replaces
            // them further down.
            if (!service.supportsShareTargets) {
                shareTargets = null;
            }

            // Cancel old request, if pending
            if (this.account != account) {
                if (pendingRequest != null) {
                    pendingRequest.cancel();
                    pendingRequest = null;
                }
                fetchFailed = false;
            }

            this.account = account;
            this.shareTargets = shareTargets;

            Account currentUserAccount = this.account;
            FLObject currentUserShareTargets = this.shareTargets;
            currentUserAccount.getService();
            // Stored on the account and saved so prepareView restores the same targets the next
            // time compose opens with this account.
            currentUserAccount.metaData.selectedShareTargets = currentUserShareTargets;
            currentUserAccount.save();

            assert (manager.isOnMainThread());
            // A fetch starts only when targets are needed, none is pending and none has failed for
            // this account. Both callbacks call bindAccount again, so fetchFailed is what stops an
            // endless fetch-and-rebind cycle when no targets come back.
            if (needsShareTargets(service) && pendingRequest == null && !fetchFailed) {
                // If not set and none are pending, fetch them.
                final Account captured = this.account;
                pendingRequest = manager.fetchShareTargets(manager.currentUser, service, new SectionListCallback() {
                    @Override
                    public void notifySuccess(final SectionListResult result) {
                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (captured == ComposeFragment.this.account) {
                                    pendingRequest = null;

                                    // Picks default results; single-select services keep only the
                                    // first default. Results [A, B default, C default] give {B},
                                    // or {B, C} with multiple selection; with no defaults the
                                    // first result A is used if it has a name. needsShareTargets
                                    // is checked again in case targets were chosen while the fetch
                                    // ran.
                                    final FLObject shareTargets = new FLObject();
                                    if (result.results != null && result.results.size() > 0) {
                                        // default behavior
                                        // pick first default value from this user.
                                        if (needsShareTargets(service)) {
                                            for (SectionListItem i : result.results) {
                                                if (i._default) {
                                                    shareTargets.put(StringUtil.stringValue(i.remoteid), i.getName());
                                                    if (!service.supportsMultipleSelectedShareTargets) {
                                                        break;
                                                    }
                                                }
                                            }
                                            if (shareTargets.size() == 0) {
                                                SectionListItem i = result.results.get(0);
                                                if (i.getName() != null) {
                                                    shareTargets.put(StringUtil.stringValue(i.remoteid), i.getName());
                                                }
                                            }
                                        }
                                    }

                                    // An empty selection counts as a failed fetch, so the rebind
                                    // below, which keeps the same account and so keeps
                                    // fetchFailed, does not fetch again.
                                    if (shareTargets.isEmpty()) {
                                        log.warn("unable to fetch share targets for %s: %s", service.getName(), result);
                                        fetchFailed = true;
                                    }

                                    View view = getView();
                                    if (view != null) {
                                        // Update UI
                                        bindAccount(view, ComposeFragment.this.account, shareTargets);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void notifyFailure(String message) {
                        log.warn("failed to fetch share targets for %s: %s", service.getName(), message);
                        FlipboardManager.sharedInstance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (captured == ComposeFragment.this.account) {
                                    pendingRequest = null;
                                    fetchFailed = true;
                                    View view = getView();
                                    if (view != null) {
                                        // Rebinding with null targets redraws the header without a
                                        // target and turns off the busy spinner, since
                                        // pendingRequest was cleared.
                                        bindAccount(view, ComposeFragment.this.account, null);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            ((FLImageView) view.findViewById(R.id.compose_avatar)).setImage(account.userService.getProfileImage());
            ((TextDisplay) view.findViewById(R.id.compose_username)).setText(account.getName());
            ((TextDisplay) view.findViewById(R.id.compose_service_name)).setText(account.getService());

            // The header shows the service name, then the separator and either the single target's
            // name or a count with the plural label, for example "3" followed by the service's
            // plural target name.
            String text = service.getName();

            if (service.supportsShareTargets) {
                if (!needsShareTargets(service)) {
                    String targetText;
                    if (shareTargets.size() == 1) {
                        Iterator iterator = shareTargets.entrySet().iterator();
                        if (iterator.hasNext()) {
                            targetText = ((Map.Entry) iterator.next()).getValue().toString();
                        } else {
                            targetText = null;
                        }
                    } else {
                        targetText = Format.format("%d %s", shareTargets.size(), service.pluralShareTargetDisplayName());
                    }
                    assert targetText != null;
                    text += Format.format("%s%s", getResources().getString(R.string.list_tags_separator), targetText);
                }
            } else {
                // This service doesn't support share targets, store a dummy entry.
                shareTargets = new FLObject();
                // The single entry makes send pass the service id as the only share id.
                shareTargets.put(service.id, service.id);
                this.shareTargets = shareTargets;
            }

            ((TextDisplay) view.findViewById(R.id.compose_service_name)).setText(text);
            // The spinner shows while a target fetch is pending; updateSendButton also keeps the
            // send button disabled until it ends.
            view.findViewById(R.id.busy).setVisibility(pendingRequest != null ? View.VISIBLE : View.GONE);

            View charsLeft = view.findViewById(R.id.compose_chars_left);
            // The remaining-characters counter is shown only for the four length-limited services,
            // fading in or out over 700 ms when its visibility changes.
            if ("twitter".equals(account.getService()) || "weibo".equals(account.getService()) || "tcweibo".equals(account.getService()) || "qzone".equals(account.getService())) {
                if (charsLeft.getVisibility() == View.GONE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(700);
                    alphaAnimation.setFillAfter(true);
                    charsLeft.startAnimation(alphaAnimation);
                    charsLeft.setVisibility(View.VISIBLE);
                }
            } else {
                if (charsLeft.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                    alphaAnimation.setDuration(700);
                    alphaAnimation.setFillAfter(true);
                    charsLeft.startAnimation(alphaAnimation);
                    charsLeft.setVisibility(View.GONE);
                }
            }

            TextView compose = (TextView) view.findViewById(R.id.compose_post);

            // Text the user typed or shared from another app is kept; only twitter adds reference
            // text, or appends the link when the text has no http or https URL yet.
            if (prefilled) {
                String current = String.valueOf(compose.getText());
                if (referenceUrl != null) {
                    if ("twitter".equals(account.getService())) {
                        if (current.length() == 0) {
                            // If the user hasn't entered anything contextual in about box
                            // then auto-populate w/ a referenceText string if available.
                            // Otherwise, leave it alone.
                            compose.setText(buildReferenceText());
                        } else if (referenceLink != null &&
                                !current.contains("http://") &&
                                !current.contains("https://")) {
                            // The link is joined with one space unless the text already ends with
                            // a space.
                            compose.setText(Format.format(current.endsWith(" ") ? "%s%s" : "%s %s", compose.getText(), referenceLink));
                        }
                    }
                } else {
                    // Without reference text, append the bare link for twitter
                    // unless the compose box already contains it.
                    if (linkUrl != null) {
                        // Without reference text, twitter gets the bare link appended unless it is
                        // already in the text.
                        if ("twitter".equals(account.getService()) && !current.contains(linkUrl)) {
                            if (!current.endsWith(" ")) {
                                compose.append(" ");
                            }
                            compose.append(linkUrl);
                        }
                    }
                }
            } else {
                // Switching accounts and clearing the compose field.
                if ("twitter".equals(account.getService())) {
                    if (referenceUrl != null) {
                        compose.setText(buildReferenceText());
                    } else if (linkUrl != null) {
                        compose.setText(linkUrl);
                    }
                } else {
                    compose.setText(sharedText);
                }
                // Once the watcher is attached, the setText calls above fire it and it sets
                // prefilled true; resetting afterwards keeps machine-filled text from counting as
                // user input.
                prefilled = false;
            }

            // The hint comes from the service's placeholder text; a null placeholder clears the
            // hint.
            String str = manager.getConfigService(String.valueOf(account.getService())).shareItemPlaceholderString();
            compose.setHint(str != null ? str : null);
            updateCharCount(view);
            updateLinkPreview(view);
        }
    }

    private String buildReferenceText() {
        assert (referenceUrl != null);

        String result;
        if ("twitter".equals(referenceService) && referenceAuthor != null && null != referenceTitle) {
            result = Format.format("RT @%s: %s", referenceAuthor, referenceTitle);
        } else if (referenceTitle != null && referenceLink != null) {
            if (!referenceTitle.contains(referenceLink)) {
                result = Format.format(referenceTitle.endsWith(" ") ? "%s%s" : "%s %s", referenceTitle, referenceLink);
            } else {
                result = referenceTitle;
            }
        } else {
            result = referenceLink != null ? referenceLink : "";
        }
        return result;
    }

    /**
     * Twitter, tcweibo and qzone need 1 to 140 counted characters. Weibo is enabled either by a
     * count of 1 to 140 or by any link, so a 150-count weibo post with a link can be sent. Other
     * services need text or a link. Every case stays disabled while a share-target fetch is
     * pending.
     */
    private void updateSendButton(View view) {
        Button button = (Button) view.findViewById(R.id.compose_send);
        TextView textView = (TextView) view.findViewById(R.id.compose_post);
        int textLength = textView.getText().length();

        if (account != null && "twitter".equals(account.getService())) {
            // Twitter counts the reference link at its shortened length rather than its full
            // length.
            textLength = countCharacters(textView.getText().toString());
        }

        boolean enabled = false;
        if (account != null && account.getService() != null) {
            if (account.getService().equals("twitter") || account.getService().equals("tcweibo") || account.getService().equals("qzone")) {
                enabled = textLength > 0 && textLength <= 140;
            } else if (account.getService().equals("weibo")) {
                int count = countWeiboChars(textView.getText());
                enabled = count > 0 && count <= 140 || linkUrl != null;
            } else {
                enabled = linkUrl != null || textLength > 0;
            }
        }
        button.setEnabled(enabled && pendingRequest == null);
    }

    /**
     * Called when the text stream has changed.
     */
    final void updateCharCount(View view) {
        CharSequence textView = ((TextView) view.findViewById(R.id.compose_post)).getText();
        int textLength = textView.length();
        TextView charsLeftView = (TextView) view.findViewById(R.id.compose_chars_left);

        if (account != null && "twitter".equals(account.getService())) {
            textLength = countCharacters(textView.toString());
        }

        if (account != null && "weibo".equals(account.getService())) {
            textLength = countWeiboChars(textView);
        }

        String num = String.valueOf(140 - textLength);
        charsLeftView.setText(num);

        if (textLength > 140) {
            charsLeftView.setTextColor(getResources().getColor(R.color.red));
        } else {
            charsLeftView.setTextColor(getResources().getColor(R.color.text_lightgray));
        }

        updateSendButton(view);
    }

    /**
     * Shows the link under the message for non-twitter accounts; twitter carries the link inside
     * the text instead. A changed URL fades out, has its text swapped when the fade-out ends, then
     * fades back in. The send button is refreshed last because it depends on linkUrl.
     */
    final void updateLinkPreview(View view) {
        FLTextView linkView = (FLTextView) view.findViewById(R.id.link_URL);
        ImageView iconView = (ImageView) view.findViewById(R.id.compose_link_icon);

        if (linkUrl != null && (account == null || !account.getService().equals("twitter"))) {
            if (linkView.getVisibility() == View.GONE) {
                // just show it
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(700);
                alphaAnimation.setFillAfter(true);
                linkView.setText(linkUrl);
                linkView.startAnimation(alphaAnimation);
                linkView.setVisibility(View.VISIBLE);
                iconView.startAnimation(alphaAnimation);
                iconView.setVisibility(View.VISIBLE);
            } else if (!linkUrl.equals(linkView.getText())) {
                // fade out then fade back in
                final String currentUrl = linkUrl;
                final FLTextView fadingView = (FLTextView) view.findViewById(R.id.link_URL);
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(700);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation p1) {
                    }

                    @Override
                    public void onAnimationEnd(Animation p1) {
                        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
                        fadeIn.setDuration(700);
                        fadeIn.setFillAfter(true);
                        fadingView.setText(currentUrl);
                        fadingView.startAnimation(fadeIn);
                    }

                    @Override
                    public void onAnimationRepeat(Animation p1) {
                    }
                });
                fadingView.startAnimation(fadeOut);
            }
        } else {
            // just hide it
            if (linkView.getVisibility() == View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(700);
                alphaAnimation.setFillAfter(true);
                linkView.startAnimation(alphaAnimation);
                linkView.setVisibility(View.GONE);
                iconView.startAnimation(alphaAnimation);
                iconView.setVisibility(View.GONE);
            }
        }

        updateSendButton(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results for any request are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String path = null;
        if (requestCode == REQUEST_MEDIA_CAPTURE) {
            // The camera wrote to the fixed cameraPhotoPath given in EXTRA_OUTPUT, so no URI is
            // needed.
            path = cameraPhotoPath;
        } else if (requestCode == REQUEST_MEDIA_PICK) {
            Uri uri = data.getData();
            path = FlipboardUtil.getImagePathFromUri(uri, getActivity());
            // A picked image whose URI gives no file path shows an error and stops here without
            // uploading.
            if (path == null) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    ImageToast.showErrorToast(activity, activity.getString(R.string.upload_bad_image));
                }
                return;
            }
        }

        // Only image results set a path, so account-choice results skip the upload.
        if (path != null) {
            reserveLink(path);
        }

        if (requestCode == REQUEST_CHOOSE_ACCOUNT && data != null) {
            final String accountId = data.getStringExtra("flipboard.extra.selectedAccount");
            final FLObject shareTargets = ShareUtil.getShareTargets(data);

            if (accountId != null) {
                // The list is rebuilt because the chooser may have logged in a new service. The
                // returned extra holds a service name, so it is matched against each account's
                // service.
                accounts = getComposableAccounts();
                for (Account a : accounts) {
                    if (a.getService().equals(accountId)) {
                        bindAccount(getView(), a, shareTargets);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shows the link spinner, reads the image data on the calling thread, and gives up quietly by
     * hiding the spinner when no data can be read. Otherwise it reserves a URL; on success linkUrl
     * becomes that URL and urlReservation pairs it with the image data so send uploads it before
     * posting.
     */
    private void reserveLink(String path) {
        final String data;

        View view = getView();
        if (view != null) {
            view.findViewById(R.id.compose_link_busy).setVisibility(View.VISIBLE);
        }

        data = ShareUtil.readShareImage(getActivity(), path);
        if (data == null) {
            if (view != null) {
                view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
            }
        } else {
            manager.reserveUrl(new ResultCallback2() {
                @Override
                public void notifySuccess(Object object) {
                    final FLObject result = (FLObject) object;
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ComposeFragment.this.linkUrl = result.getString("result");
                            ComposeFragment.this.urlReservation = new StringPair(ComposeFragment.this.linkUrl, data);

                            View view = getView();
                            if (view != null) {
                                updateLinkPreview(view);
                                view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);

                                TextView post = (TextView) view.findViewById(R.id.compose_post);
                                if ("twitter".equals(serviceName)) {
                                    // Twitter shows links inside the text, so the reserved URL is
                                    // also appended to the message.
                                    post.append(" " + ComposeFragment.this.linkUrl);
                                }
                            }
                        }
                    });
                }

                @Override
                public void notifyFailure(String message) {
                    log.warn("reserve url failed: %s", message);
                    FlipboardActivity activity = (FlipboardActivity) getActivity();

                    // The error dialog and spinner reset are only shown while the activity is
                    // resumed.
                    if (activity != null && activity.resumed) {
                        manager.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = getView();
                                if (view != null) {
                                    view.findViewById(R.id.compose_link_busy).setVisibility(View.GONE);
                                }

                                BaseDialogFragment errorDialog = new BaseDialogFragment();
                                errorDialog.setTitleRes(R.string.compose_url_err_title);
                                errorDialog.setMessageRes(R.string.compose_url_err_msg);
                                errorDialog.setNeutralTextRes(R.string.ok_button);
                                FragmentManager fm = getFragmentManager();
                                if (fm != null) {
                                    errorDialog.show(fm, "error");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * True only for non-empty text that counts as user input; machine-filled reference or link
     * text does not count.
     */
    final boolean hasUsableText() {
        View view = getView();
        if (view == null) {
            return false;
        }

        CharSequence compose = ((TextView) view.findViewById(R.id.compose_post)).getText();
        return compose != null && compose.length() > 0 && prefilled;
    }

    /**
     * Counts the text length, with the reference link counted at its shortened length.
     */
    private int countCharacters(String compose) {
        int length = compose.length();

        if (referenceLink != null && compose.contains(referenceLink)) {
            length -= referenceLink.length();
            length += FlipboardManager.sharedInstance.getConfigSetting().ShortenedURLCharacterCount;
        }

        return length;
    }

    /**
     * Characters below 0x7f count as half a character.
     */
    private static int countWeiboChars(CharSequence cs) {
        double len = 0;
        for (int i = 0; i < cs.length(); ++i) {
            int c = cs.charAt(i);
            if (c > 0 && c < 0x7f) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return (int) Math.round(len);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == R.id.compose_change_service) {
            chooseAccount();
            return true;
        } else if (item.getItemId() == R.id.compose_take_photo) {
            if (cameraPhotoPath == null) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    ImageToast.showErrorToast(activity, activity.getString(R.string.compose_need_sd_card));
                }
            } else {
                // Any older photo at the path is deleted first so a leftover file from an earlier
                // capture is not read after this one.
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                File photoFile = new File(cameraPhotoPath);
                if (photoFile.exists()) {
                    photoFile.delete();
                }
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

                startActivityForResult(cameraIntent, REQUEST_MEDIA_CAPTURE);
            }
            return true;
        } else if (item.getItemId() == R.id.compose_from_library) {
            // Opens any app that can supply an image; the result comes back under
            // REQUEST_MEDIA_PICK.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_MEDIA_PICK);
            return true;
        } else if (item.getItemId() == R.id.compose_shorten_links) {
            // Collects URLs from the text plus linkUrl, shortens each in the background, then
            // replaces every long URL in the text captured here with its short form. Edits typed
            // while shortening runs are overwritten when the result is set. The chain is tied to
            // the fragment lifecycle and shows a cancelable loading indicator; a failure shows an
            // error toast.
            final TextView view = (TextView) getView().findViewById(R.id.compose_post);
            Set<String> urls = ViewUtil.extractUrls(String.valueOf(view.getText()), 21);
            if (linkUrl != null) {
                urls.add(linkUrl);
            }

            if (!urls.isEmpty()) {
                final String originalText = view.getText().toString();
                Observable shortened = Observable.from(urls)
                        .subscribeOn(FlipboardManager.backgroundScheduler)
                        .flatMap(new Func1() {
                            @Override
                            public Object call(Object url) {
                                return FlapService.getFlapNetwork().shortenURL((String) url);
                            }
                        })
                        .toList()
                        .map(new Func1() {
                            @Override
                            public Object call(Object responses) {
                                String text = originalText;
                                // Responses without a long URL are skipped and leave the text
                                // unchanged.
                                for (ShortenURLResponse response : (List<ShortenURLResponse>) responses) {
                                    text = response.getLongUrl() != null ? text.replace(response.getLongUrl(), response.result) : text;
                                }
                                return text;
                            }
                        })
                        .compose(Transformers.forLifecycle(this))
                        .observeOn(AndroidSchedulers.mainThread());
                ProgressDialogBuilder loadingIndicator = ((FlipboardActivity) getActivity()).createActivityState();
                loadingIndicator.cancelable = true;
                shortened.compose(loadingIndicator.transformer())
                        .doOnError(new Action1() {
                            @Override
                            public void call(Object throwable) {
                                FlipboardActivity activity = (FlipboardActivity) getActivity();
                                if (activity != null) {
                                    ImageToast.showErrorToast(activity, activity.getString(R.string.compose_url_shorten_error));
                                }
                            }
                        })
                        .doOnNext(new Action1() {
                            @Override
                            public void call(Object shortenedText) {
                                view.setText((String) shortenedText);
                            }
                        }).subscribe(new SimpleSubscriber());
            }
            return true;
        } else if (item.getItemId() == R.id.compose_clear) {
            ((ComposeActivity) getActivity()).showClearConfirmation(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up when the user confirms; the clearing itself runs on
                    // the UI thread.
                    final TextView view = (TextView) getView().findViewById(R.id.compose_post);
                    manager.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setText fires the text watcher, which sets prefilled true, so
                            // prefilled is reset after it. Dropping the reference link and linkUrl
                            // removes the link from twitter counting and hides the preview.
                            view.setText("");
                            prefilled = false;
                            referenceLink = null;
                            linkUrl = null;
                            updateLinkPreview(getView());
                        }
                    });
                }
            });
            return true;
        }

        return false;
    }
}
