/*
 * Stores a contributors response on the given section: only a successful response replaces
 * section.contributors, and then a CONTRIBUTORS_UPDATED event goes out on the section's messages
 * subject; unsuccessful responses change nothing.
 */
package flipboard.service;

import flipboard.model.flapresponse.ContributorsResponse;
import flipboard.toolbox.rx.SimpleSubscriber;

public final class ContributorsSubscriber extends SimpleSubscriber<ContributorsResponse> {
    final Section section;

    public ContributorsSubscriber(Section section) {
        this.section = section;
    }

    @Override
    public final void onNext(ContributorsResponse contributorsResponse) {
        if (contributorsResponse.success) {
            section.contributors = contributorsResponse.contributors;
            section.messages.onNext(new SectionMessageEvent(Section$SectionMessage.CONTRIBUTORS_UPDATED, section));
        }
    }
}
