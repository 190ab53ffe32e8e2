/*
 * Records the captured page index with the fragment's ad manager, which the scheduling code checks
 * is non-null first.
 */
package flipboard.gui.section;

final class SectionFragment$36$1 implements Runnable {
    final SectionFragment$36 owner;
    final int count;

    SectionFragment$36$1(SectionFragment$36 author, int items) {
        this.owner = author;
        this.count = items;
    }

    @Override
    public final void run() {
        this.owner.fragment.adManager.recordPage(this.count);
    }
}
