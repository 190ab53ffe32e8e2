/*
 * Lets the user write a message, a link or both, posts them to one section, and closes with
 * RESULT_OK once the server reports success. onCreate reads the target id and prefills the link.
 * onPostClicked checks the input and the connection, builds the target list and sends the post.
 * The subscriber runs on the main thread and either finishes the screen or clears the sending flag
 * and shows an error banner.
 */
package flipboard.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.service.FlapService;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Writes a post, optionally with a link, into the section "remoteId" (one of the user's own
 * magazines or the profile); "sectionLink" is the section's own address, offered as the link to
 * start from. Returns RESULT_OK once the server took the post.
 */
public class FlipComposeActivity extends FlipboardActivity {
    String remoteId;
    EditText messageView;
    EditText linkView;
    /**
     * Set while a post is in flight so further clicks are ignored; only the error path clears it,
     * because success finishes the screen.
     */
    boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteId = getIntent().getStringExtra("remoteId");
        // Without a section id there is nowhere to post, so the screen closes before any layout is
        // set.
        if (remoteId == null) {
            finish();
            return;
        }
        setContentView(R.layout.flip_compose);
        FLToolbar toolbar = getToolbar();
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.flip_ui_title);
        messageView = (EditText) findViewById(R.id.flip_compose_message);
        linkView = (EditText) findViewById(R.id.flip_compose_link);
        ((TextView) findViewById(R.id.flip_compose_post)).setText(R.string.done_button);
        // The link is prefilled only on first creation, so a recreated screen keeps the text the
        // field restored instead of resetting it.
        if (savedInstanceState == null && getIntent().getStringExtra("sectionLink") != null) {
            linkView.setText(getIntent().getStringExtra("sectionLink"));
        }
    }

    /** Click handler of the post button. */
    public void onPostClicked(View view) {
        String message = messageView.getText().toString().trim();
        String link = linkView.getText().toString().trim();
        // Because && binds tighter than ||, this returns while a post is sending, or when both
        // message and link are empty; either one alone is enough to post.
        if (sending || TextUtils.isEmpty(message) && TextUtils.isEmpty(link)) {
            return;
        }
        if (!NetworkManager.instance.isOnline()) {
            getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.compose_error_offline));
            return;
        }
        List<String> targets = new ArrayList<>();
        // Only one of the user's own magazines that has a target adds it; for any other id the
        // list goes out empty.
        Magazine magazine = manager.currentUser.getMagazineByRemoteId(remoteId);
        if (magazine != null && magazine.magazineTarget != null) {
            targets.add(magazine.magazineTarget);
        }
        sending = true;
        // An empty link is sent as null rather than as an empty string.
        FlapService.getFlapNetwork().compose(message, "flipboard", TextUtils.isEmpty(link) ? null : link, remoteId, targets)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FlapObjectResult<String>>() {
                    @Override
                    public void onNext(FlapObjectResult<String> result) {
                        // A reply the server rejected goes through onError, so both kinds of
                        // failure reset sending and show the same banner.
                        if (!result.success) {
                            onError(new IllegalStateException(result.errormessage));
                            return;
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.mainLog.warn("%-E", e);
                        sending = false;
                        getMessageBanner().showWithIcon(R.drawable.progress_fail, getString(R.string.compose_error_generic));
                    }
                });
    }

    @Override
    public final String getScreenName() {
        return "flip_compose";
    }
}
