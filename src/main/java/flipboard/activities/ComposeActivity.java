/*
 * Puts the compose fragment in a toolbar layout and asks for confirmation before back or up
 * navigation drops text the fragment reports as usable. On finish it returns the accumulated
 * active time to the caller as a result extra.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ForwardingDialogCallbacks;
import flipboard.service.HintManager;

/**
 * Activity hosting the compose fragment below a toolbar.
 */
public class ComposeActivity extends FlipboardActivity {

    @Bind(R.id.toolbar) FLToolbar toolbar;
    ComposeFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An activity that is already finishing skips layout and fragment setup, so fragment stays
        // null and send, back and up all bypass it.
        if (isFinishing() || finishing) {
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.background_light);
        setContentView(R.layout.fragment_container_with_toolbar);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        toolbar.setDividerEnabled(true);

        // The fragment is created once with the launch intent's extras; after a restore the
        // existing one is found by its tag rather than added a second time.
        if (savedInstanceState == null) {
            fragment = new ComposeFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, "compose").commit();
        } else {
            fragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        HintManager.instance.logHintAction("composeViewShown");
    }

    public void send(View v) {
        if (fragment != null) {
            fragment.send();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.hasUsableText()) {
            showClearConfirmation(new Runnable() {
                @Override
                public void run() {
                    // Calls the superclass directly so that confirming does not run the text check
                    // again.
                    ComposeActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void navigateUp() {
        Runnable leaveAction = new Runnable() {
            @Override
            public void run() {
                // When launched from within the app, up acts like back; otherwise it opens the
                // launch screen with CLEAR_TOP and SINGLE_TOP and finishes this activity.
                if (launchedByFlipboard) {
                    ComposeActivity.super.onBackPressed();
                } else {
                    Intent upIntent = LaunchActivity.getLaunchIntent(ComposeActivity.this);
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityAndFinish(upIntent);
                }
            }
        };
        if (fragment != null && fragment.hasUsableText()) {
            showClearConfirmation(leaveAction);
        } else {
            leaveAction.run();
        }
    }

    void showClearConfirmation(final Runnable runnable) {
        BaseDialogFragment f = new BaseDialogFragment();
        f.setTitleRes(R.string.compose_clear_title);
        f.setMessageRes(R.string.compose_clear_msg);
        f.setNegativeTextRes(R.string.cancel_button);
        f.setPositiveTextRes(R.string.ok_button);
        // Only the positive button runs the action; cancel keeps the user composing.
        f.callback = new ForwardingDialogCallbacks() {
            @Override
            public void onPositive(DialogFragment faves) {
                runnable.run();
            }
        };
        f.show(getSupportFragmentManager(), "data_loss");
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        long tPaused = activeTime;
        // Adds the time since the last resume while resumed. For example, activeTime 5000 with a
        // resume 2000 ms ago gives 7000.
        if (resumeTime > 0) {
            tPaused += System.currentTimeMillis() - resumeTime;
        }
        data.putExtra("extra_result_active_time", tPaused);
        // The result is always RESULT_OK, including on back navigation.
        setResult(RESULT_OK, data);
        super.finish();
    }

    @Override
    public final String getScreenName() {
        return "compose";
    }
}
