/*
 * Receives the server's topic picker response as an rx Subscriber and stores it in the cloud's
 * firstLaunchInfo. A successful, non-empty result is shuffled and becomes the first tranche of a
 * new FirstLaunchTopicInfo. A failed or empty response, or an error, falls back to refreshTopics,
 * which loads the topics locally. Once the stream completes, the cloud is built with no saved
 * selections.
 */
package flipboard.gui.firstrun;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.ServerTopicPickerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import rx.Subscriber;

public final class CategoryPickerCloud$1 extends Subscriber {
    final CategoryPickerCloud cloud;

    public CategoryPickerCloud$1(CategoryPickerCloud cloud) {
        super();
        this.cloud = cloud;
    }

    @Override
    public final void onNext(Object obj) {
        ServerTopicPickerResponse response = (ServerTopicPickerResponse) obj;
        if (response.success && response.results != null && !response.results.isEmpty()) {
            Collections.shuffle(response.results);
            this.cloud.firstLaunchInfo = new FirstLaunchTopicInfo();
            this.cloud.firstLaunchInfo.alwaysFirstTrancheTopics = response.results;
            // buildTopicCloud reads the other tranches and the hierarchy with addAll and
            // iteration, so they must be empty lists rather than null.
            this.cloud.firstLaunchInfo.secondTrancheTopics = new ArrayList<>();
            this.cloud.firstLaunchInfo.thirdTrancheTopics = new ArrayList<>();
            this.cloud.firstLaunchInfo.topicHierarchy = new ArrayList<>();
        } else {
            this.cloud.refreshTopics();
        }

    }

    @Override
    public final void onCompleted() {
        this.cloud.buildTopicCloud((Map<String, TopicInfo>) null);
    }

    @Override
    public final void onError(Throwable throwable) {
        this.cloud.refreshTopics();
    }
}
