/*
 * Moves a Scalable's scale linearly from its value at construction to endScale as FLAnimator
 * reports progress, and starts at once. From 1.0 to 2.0, progress 0.25 gives 1.25.
 */
package flipboard.util;

public final class ViewScaleAnimation extends FLAnimator {
    final Scalable view;
    final float startScale;
    final float endScale;

    public ViewScaleAnimation(Scalable view, float endScale, int duration) {
        super(view, duration);
        this.view = view;
        this.startScale = view.getScale();
        this.endScale = endScale;
        start();
    }

    @Override
    protected final void applyProgress(float progress) {
        float newScale = startScale + (endScale - startScale) * progress;
        view.setScale(newScale);
    }

}
