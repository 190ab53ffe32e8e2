/*
 * Reports image download progress for one avatar tile back to the shared CoverContributors state
 * held by its AvatarTilesRunnable. Each call to onStart or onFinished appends the tile to
 * contributors.avatarViews. When the list size then equals avatarCount, it runs the reveal. A lone
 * avatar with no invite button scales up from zero over 200 ms with the overshoot interpolator.
 * Otherwise, a copy of the avatar list plus any invite button goes through revealAction in one
 * ButterKnife.apply call. The count check depends on setup clearing avatarViews and on avatarCount
 * being set before any listener fires.
 */
package flipboard.gui.section.cover;

import java.util.ArrayList;
import java.util.List;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.gui.DownloadCallback;
import flipboard.gui.FLImageView;
import flipboard.io.CachedBitmap;
import flipboard.io.Download;
import flipboard.io.Download$Status;

/**
 * Keeps the owning runnable, to reach the CoverContributors fields through it, and the tile view
 * this listener is attached to.
 */
final class AvatarDownloadCallback implements DownloadCallback {
    final AvatarTilesRunnable owner;
    final FLImageView view;

    AvatarDownloadCallback(AvatarTilesRunnable owner, FLImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onStart() {
        // Once every avatar is ready, pop in a lone avatar or reveal all avatars
        // together with the invite button.
        owner.contributors.avatarViews.add(view);
        // The reveal runs when the size equals avatarCount exactly; for example, with avatarCount
        // 3 the third add gives size 3 and triggers it.
        if (owner.contributors.avatarViews.size() == owner.contributors.avatarCount) {
            if (owner.contributors.avatarCount == 1 && owner.contributors.inviteButton == null) {
                view.setScaleX(0);
                view.setScaleY(0);
                view.setVisibility(View.VISIBLE);
                view.animate()
                        .setDuration(200)
                        .scaleX(1)
                        .scaleY(1)
                        .setInterpolator(owner.contributors.interpolator)
                        .start();
            } else {
                // Copies the list so that adding the invite button leaves avatarViews holding only
                // avatar tiles.
                List<View> animatedViews = new ArrayList<>(owner.contributors.avatarViews);
                if (owner.contributors.inviteButton != null) {
                    animatedViews.add(owner.contributors.inviteButton);
                }
                ButterKnife.apply(animatedViews, owner.contributors.revealAction);
            }
        }
    }

    @Override
    public void onFinished(CachedBitmap bitmap) {
        // Once every avatar is ready, pop in a lone avatar or reveal all avatars
        // together with the invite button.
        owner.contributors.avatarViews.add(view);
        if (owner.contributors.avatarViews.size() == owner.contributors.avatarCount) {
            if (owner.contributors.avatarCount == 1 && owner.contributors.inviteButton == null) {
                view.setScaleX(0);
                view.setScaleY(0);
                view.setVisibility(View.VISIBLE);
                view.animate()
                        .setDuration(200)
                        .scaleX(1)
                        .scaleY(1)
                        .setInterpolator(owner.contributors.interpolator)
                        .start();
            } else {
                List<View> animatedViews = new ArrayList<>(owner.contributors.avatarViews);
                if (owner.contributors.inviteButton != null) {
                    animatedViews.add(owner.contributors.inviteButton);
                }
                ButterKnife.apply(animatedViews, owner.contributors.revealAction);
            }
        }
    }

    @Override
    public void onStatusChanged(Download$Status status) {

    }
}
