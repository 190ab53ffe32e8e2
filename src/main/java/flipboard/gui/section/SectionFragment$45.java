/*
 * Ends the scrubber's loading state and hides the scrubber labels when the section's TOC service
 * is nytimes.
 */
package flipboard.gui.section;

final class SectionFragment$45 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$45(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void run() {
        this.fragment.scrubber.setLoading(false);
        final String service = this.fragment.section.tocSection.service;
        // The null check lets sections without a service skip the comparison.
        if (service != null && service.equals("nytimes")) {
            this.fragment.scrubber.hideLabels();
        }
    }
}
