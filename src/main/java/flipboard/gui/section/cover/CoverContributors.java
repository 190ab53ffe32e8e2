package flipboard.gui.section.cover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.service.FlapService;
import flipboard.service.Section;
import flipboard.toolbox.rx.SimpleSubscriber;
import flipboard.toolbox.rx.Transformers;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link LinearLayout} that shows a list of contributors for a {@link Section}.
 */
public class CoverContributors extends LinearLayout {
    /**
     * Number of avatar tiles expected in this row; the reveal waits until avatarViews holds this
     * many views.
     */
    int avatarCount = 0;
    int halfScreenWidth = 0;
    /**
     * Gets one entry per avatar as it becomes ready, whether its image loaded or it has no valid
     * URL.
     */
    final List<FLImageView> avatarViews = new ArrayList<>(6);
    final OvershootInterpolator interpolator = new OvershootInterpolator();
    final ButterKnife.Action<View> revealAction = new RevealAction(this);
    View inviteButton;
    Section section;

    public CoverContributors(Context context) {
        this(context, null);
    }

    public CoverContributors(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Children are laid out left to right, so the invite button added last ends up to the right of
     * the avatars.
     */
    public CoverContributors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the avatars of the given contributors, followed by an invite button when the user may
     * invite others; the tiles are built on the next pass of the UI thread.
     */
    public final void setup(Section section, List<CoverImageKey> authors, boolean hasInvite) {
        this.section = section;
        removeAllViews();
        avatarViews.clear();
        inviteButton = null;
        post(new AvatarTilesRunnable(this, hasInvite, authors));
    }

    /**
     * Bound only when a layout with the invite button has been inflated and ButterKnife.bind has
     * run on this view.
     */
    @OnClick(R.id.invite_contributor_button)
    public void inviteContributors() {
        // The cast assumes this view was inflated with a FlipboardActivity as its context.
        FlipboardActivity activity = (FlipboardActivity) getContext();

        // Fetch the invite link for this magazine and hand it to the invite action.
        FlapService.shareSection(activity, section.tocSection.remoteid,
                section.getTitle(),
                section.tocSection.getImage(),
                true).doOnNext(new InviteResultAction(this, activity))
                .compose(Transformers.forViewClick(this))
                .subscribe(new SimpleSubscriber());
    }


}
