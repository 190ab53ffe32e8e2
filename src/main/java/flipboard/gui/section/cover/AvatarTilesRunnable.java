/*
 * Builds the avatar row for a CoverContributors view, run on the UI thread after setup posts it.
 * It works out how many avatars fit and inflates one hidden FLImageView per shown author. Each
 * tile is wired to an AvatarDownloadCallback that shares avatarViews and avatarCount with this
 * loop. Authors without a usable image URL count as ready at once, using the same reveal check as
 * the callback, while the rest start loading through setImage. When an invite is requested, the
 * invite button is inflated before the loop and added as the last child.
 */
package flipboard.gui.section.cover;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.toolbox.ViewUtil;

import java.util.ArrayList;
import java.util.List;

final class AvatarTilesRunnable implements Runnable {
    final CoverContributors contributors;
    final boolean hasInvite;
    final List authors;

    AvatarTilesRunnable(CoverContributors contributors, boolean hasInvite, List authors) {
        this.contributors = contributors;
        this.hasInvite = hasInvite;
        this.authors = authors;
    }

    @Override
    public void run() {
        LayoutInflater inflater = LayoutInflater.from(contributors.getContext());
        int screenWidth = ViewUtil.getScreenWidth();
        // Stored on the view for use elsewhere; this method does not read it.
        contributors.halfScreenWidth = screenWidth / 2;
        int forcedWidth = contributors.getResources().getDimensionPixelSize(R.dimen.author_icon_size);
        int avatarMarginPixels = contributors.getResources().getDimensionPixelSize(
                R.dimen.section_item_container_padding);

        int MAX_AVATARS_COUNT = 6;

        // Tiles are capped at six and at the number of author-icon widths that fit across the
        // screen; for example, a 1080 px screen with 144 px icons fits 7 by integer division, so
        // the limit is 6.
        final int avatarBoxLimit = Math.min(MAX_AVATARS_COUNT, screenWidth / forcedWidth);
        // The invite button takes one of those slots, so with a limit of 6 and an invite, at most
        // 5 avatars show.
        final int maxAvatarImages = hasInvite ? avatarBoxLimit - 1 : avatarBoxLimit;
        // avatarCount must be set before any tile is counted, because every reveal check compares
        // against it. With fewer authors than slots it is just the author count. With zero authors
        // the loop does not run and no reveal happens.
        contributors.avatarCount = Math.min(authors.size(), maxAvatarImages);
        if (hasInvite) {
            // This is assigned before the loop, so a reveal triggered inside the loop sees
            // the invite button.
            contributors.inviteButton = inflater.inflate(R.layout.section_cover_invite_contributor_button,
                    contributors, false);
            contributors.inviteButton.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < contributors.avatarCount; i++) {
            final CoverImageKey author = (CoverImageKey) authors.get(i);
            FLImageView imageView = (FLImageView)
                    inflater.inflate(R.layout.avatar_tile, contributors, false);
            imageView.setVisibility(View.INVISIBLE);
            // The listener is attached before setImage so that this tile's download callbacks
            // reach the shared counter.
            imageView.setListener(new AvatarDownloadCallback(this, imageView));
            if (author.image == null || !author.image.hasValidUrl()) {
                // Once every avatar is ready, pop in a lone avatar or reveal all avatars
                // together with the invite button.
                contributors.avatarViews.add(imageView);
                if (contributors.avatarViews.size() == contributors.avatarCount) {
                    if (contributors.avatarCount == 1 && contributors.inviteButton == null) {
                        imageView.setScaleX(0);
                        imageView.setScaleY(0);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.animate()
                                .setDuration(200)
                                .scaleX(1)
                                .scaleY(1)
                                .setInterpolator(contributors.interpolator)
                                .start();
                    } else {
                        List<View> animatedViews = new ArrayList<>(contributors.avatarViews);
                        if (contributors.inviteButton != null) {
                            animatedViews.add(contributors.inviteButton);
                        }
                        ButterKnife.apply(animatedViews, contributors.revealAction);
                    }
                }
            } else {
                imageView.setImage(author.image);
            }
            if (i < contributors.avatarCount - 1 || hasInvite) {
                // Space the avatars apart up to the invite contributors button.
                ViewGroup.MarginLayoutParams params =
                        (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // Right margin only, so the last avatar gets none unless the invite button follows
                // it.
                params.setMargins(0, 0, avatarMarginPixels, 0);
            }
            contributors.addView(imageView);
        }

        if (hasInvite) {
            contributors.addView(contributors.inviteButton);
            // Binding after the invite button is added lets the @OnClick handler find
            // invite_contributor_button among the children.
            ButterKnife.bind(contributors);
        }
    }
}
