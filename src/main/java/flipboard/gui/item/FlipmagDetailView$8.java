/*
 * Receives the page's scroll width, scales it by density and rounds it up into contentWidth, which
 * getNumberOfPages divides by webWidth on tablets.
 */
package flipboard.gui.item;

final class FlipmagDetailView$8 implements com.flipboard.goldengate.a {
    final FlipmagDetailView view;

    FlipmagDetailView$8(FlipmagDetailView flipmagDetailView) {
        view = flipmagDetailView;
    }

    @Override
    public final void a(Object result) {
        Integer value = (Integer) result;
        view.setContentWidth((int) Math.ceil((double) (((float) value.intValue()) * view.density)));
    }
}
