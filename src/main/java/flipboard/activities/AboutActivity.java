package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.ImageToast;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.ViewUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.HelpshiftHelper;

public class AboutActivity extends FlipboardActivity {
    @Bind(R.id.about_flipboard_version) FLTextView flipboardVersion;
    @Bind(R.id.about_flipboard_copyright) FLTextView flipboardCopyright;
    @Bind(R.id.about_build_date) FLTextView buildDate;
    @Bind(R.id.about_userid) FLTextView userId;
    @Bind(R.id.about_udid) FLTextView udid;

    private float touchDownX;
    private float touchDownY;
    private int tapCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have finished the activity during its own onCreate; returning
        // here skips inflating and binding views that would never be shown.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.about_screen);
        ButterKnife.bind(this);

        flipboardVersion.setText(Format.format("%s %s", getString(R.string.flipboard_app_title), FlipboardApplication.getAppVersion()));
        flipboardCopyright.setText(Format.format("%s", getString(R.string.about_copyright_flipboard)));
        // The build line reads "<build date>, <build version>, release", with ", <build type>"
        // added only when the manager has a build type.
        StringBuilder buildStr = new StringBuilder();
        buildStr.append(FlipboardApplication.instance.buildDate).append(", ").append(FlipboardApplication.getBuildVersion()).append(", release");
        if (manager.buildType != null) {
            buildStr.append(", ").append(manager.buildType);
        }
        buildDate.setText(buildStr.toString());
        udid.setText(manager.udid);

        // Final so the click listener below can capture it; it stays null when nobody is signed
        // in.
        final String uid;
        User currentUser = manager.currentUser;
        if (currentUser == null) {
            uid = null;
        } else {
            uid = currentUser.uid;
        }
        // The UID row is hidden both when there is no user and when the manager's
        // useBackgroundExecutor flag is off, so the id is never shown with that flag off.
        if (!manager.useBackgroundExecutor || uid == null) {
            userId.setVisibility(View.GONE);
        } else {
            userId.setText("UID - " + uid);
            userId.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ViewUtil.copyToClipboard(AboutActivity.this, uid);
                    new ImageToast(AboutActivity.this, "UID copied to clipboard!", (byte) 0).show();
                }
            });
        }
    }

    @OnClick(R.id.about_flipboard_logo)
    public void onClickFlipboardLogo() {
        HelpshiftHelper.openHelp(this, null);
    }

    /**
     * The (View) parameter is the form the framework's android:onClick attribute calls; a null URL
     * in the config setting makes the tap do nothing.
     */
    public void openTermsOfUse(View view) {
        final String url = manager.getConfigSetting().TermsOfUseURLString;
        if (url != null) {
            FlipboardUtil.openFlipmagArticle(this, url);
        }
    }

    public void openPrivacy(View view) {
        final String url = manager.getConfigSetting().PrivacyPolicyURLString;
        if (url != null) {
            FlipboardUtil.openFlipmagArticle(this, url);
        }
    }

    public void openLicenses(View view) {
        // Opens the generic fragment host with fragment type 15 and the licenses title as its
        // header.
        Intent intent = new Intent(this, GenericFragmentActivity.class);
        intent.putExtra("generic_fragment_type", 15);
        intent.putExtra("fragment_title", getString(R.string.open_source_licenses));
        startActivity(intent);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so multi-touch down and up events land in the same
        // cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            ++tapCount;
            touchDownX = event.getX();
            touchDownY = event.getY();
            break;
        case MotionEvent.ACTION_UP:
            // Gesture one must drag more than 400px down with under 50px sideways drift; it
            // returns without resetting tapCount, so the count stays 1 and the next touch-down
            // makes it 2.
            if (tapCount == 1 && Math.abs(event.getX() - touchDownX) < 50
                && event.getY() > touchDownY + 400) {
                return super.dispatchTouchEvent(event);
            } else if (tapCount == 2 && Math.abs(event.getY() - touchDownY) < 50
                       && event.getX() > touchDownX + 100) {
                return true;
            } else if (tapCount == 3 && Math.abs(event.getY() - touchDownY) < 50
                       && event.getX() > touchDownX + 100) {
                FlipboardUtil.openDetailActivity(this, "http://shortlink.example/about-android", null);
            }
            // Any up that did not continue the sequence, or the third gesture after it fires,
            // clears the count; counts above one are consumed so the views never see them.
            if (tapCount > 1) {
                tapCount = 0;
                return true;
            }
            tapCount = 0;
            break;
        }
        // While a sequence is past its first gesture, every event, including moves, is swallowed
        // instead of reaching the views.
        if (tapCount <= 1) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    @Override
    public final String getScreenName() {
        return "about";
    }
}
