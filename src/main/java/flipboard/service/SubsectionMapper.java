/*
 * Rx function that turns a list of feed items into subsections by passing them to
 * SubsectionActivity.toSubsections and returning its result.
 */
package flipboard.service;

import flipboard.activities.SubsectionActivity;
import flipboard.model.FeedItem;

import java.util.List;

import rx.functions.Func1;

public final class SubsectionMapper implements Func1<List<FeedItem>, Object> {
    final Section section;

    public SubsectionMapper(Section section) {
        this.section = section;
    }

    @Override
    public final Object call(List<FeedItem> placeholderItems) {
        return SubsectionActivity.toSubsections(placeholderItems);
    }
}
