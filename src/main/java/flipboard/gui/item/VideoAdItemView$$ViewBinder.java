/*
 * Butter Knife binder that fills the nine child fields of VideoAdItemView from the inflated
 * layout. VideoAdItemView.onFinishInflate triggers it through ButterKnife.bind, so the fields are
 * null until inflation finishes, and unbind sets them back to null. Unlike the SimplePostItemView
 * binder, it attaches no click listeners; bindSection adds those on each bind.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.FLFlippableVideoView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

// Referenced classes of package flipboard.gui.item:
// VideoAdItemView

public class VideoAdItemView$$ViewBinder<T extends VideoAdItemView>
    implements ViewBinder<T>
{

    /**
     * Each lookup goes through findRequiredView and then castView, so a missing id or a child of a
     * different type stops binding with an error naming the field.
     */
    @Override
    public void bind(Finder finder, T videoaditemview, Object obj)
    {
        videoaditemview.promotedLabel = (FLTextView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_label, "field 'promotedLabel'"), R.id.promoted_label, "field 'promotedLabel'");
        videoaditemview.videoFrame = (FrameLayout)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_frame, "field 'videoFrame'"), R.id.promoted_video_frame, "field 'videoFrame'");
        videoaditemview.videoText = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_text, "field 'videoText'"), R.id.promoted_video_text, "field 'videoText'");
        videoaditemview.playButton = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_play_button, "field 'playButton'"), R.id.promoted_video_play_button, "field 'playButton'");
        // videoView must be bound before onFinishInflate subscribes to its state observable, which
        // is why binding is the first step there.
        videoaditemview.videoView = (FLFlippableVideoView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_video_view, "field 'videoView'"), R.id.promoted_video_video_view, "field 'videoView'");
        videoaditemview.progressBar = (ProgressBar)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_progress_bar, "field 'progressBar'"), R.id.promoted_video_progress_bar, "field 'progressBar'");
        // fallbackImage, playButton and progressBar are the children that the video state
        // subscriber and showFallbackImage switch between visible and hidden.
        videoaditemview.fallbackImage = (FLImageView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_fallback_image, "field 'fallbackImage'"), R.id.promoted_video_fallback_image, "field 'fallbackImage'");
        videoaditemview.title = (FLTextView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_title, "field 'title'"), R.id.promoted_video_title, "field 'title'");
        videoaditemview.description = (FLTextView)finder.castView((View)finder.findRequiredView(obj, R.id.promoted_video_description, "field 'description'"), R.id.promoted_video_description, "field 'description'");
    }

    /**
     * Clears the same nine fields that bind sets, in the same order.
     */
    @Override
    public void unbind(T videoaditemview)
    {
        videoaditemview.promotedLabel = null;
        videoaditemview.videoFrame = null;
        videoaditemview.videoText = null;
        videoaditemview.playButton = null;
        videoaditemview.videoView = null;
        videoaditemview.progressBar = null;
        videoaditemview.fallbackImage = null;
        videoaditemview.title = null;
        videoaditemview.description = null;
    }
}
