/*
 * Handles the topic picker's next button. It checks that enough topics are selected, turns them
 * into first-run sections, and either hands them to the fragment's topic selection listener or
 * adds them to the current user in the background and then closes the activity. Along the way it
 * writes existingUser and topicsSaved on the fragment, which onPause reads for usage logging.
 */
package flipboard.activities;

import android.view.View;

import flipboard.abtest.testcase.BundledHomeFeedDialogExperiment;
import flipboard.app.R;
import flipboard.gui.ImageToast;
import flipboard.model.FirstRunSection;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

final class NextButtonClickListener implements View.OnClickListener {
    final TopicPickerFragment owner;

    NextButtonClickListener(TopicPickerFragment TopicPickerFragment) {
        owner = TopicPickerFragment;
    }

    @Override
    public final void onClick(final View view) {
        FlipboardManager manager = FlipboardManager.sharedInstance;

        // Counts as an existing user only when logged in and not in the bundled-feed topic flow.
        owner.existingUser = FlipboardManager.sharedInstance.currentUser.isLoggedIn() && !BundledHomeFeedDialogExperiment.isInTopicPickerFlow();
        final Collection<TopicInfo> selectedTopics = owner.topicCloud.getSelectedTopics().values();
        // Below the minimum nothing is saved, and only new users get a toast naming the required
        // count. With a minimum of 0, as set for users with a uid, this branch cannot be taken.
        if (selectedTopics.size() < owner.topicCloud.minimumTopicCount) {
            if (!owner.existingUser) {
                String followNMoreTopicsText = Format.format(owner.getString(R.string.first_launch_follow_n_more_topics), owner.topicCloud.minimumTopicCount);
                ImageToast.showInfoToast((FlipboardActivity) owner.getActivity(), followNMoreTopicsText);
            }
        } else {
            owner.topicsSaved = true;
            int string;
            // Progress message: logged-in users see following_topics, logged-out tablet users see
            // building_your_flipboard, and logged-out phone users get 0, meaning no message.
            if (manager.currentUser.isLoggedIn()) {
                string = R.string.following_topics;
            } else if (FlipboardManager.sharedInstance.isTabletLayout) {
                string = R.string.building_your_flipboard;
            } else {
                string = 0;
            }

            if (string != 0) {
                ((FlipboardActivity) owner.getActivity()).createActivityState()
                        .setMessage(string).show();
            }

            final Set<FirstRunSection> firstRunSections = new HashSet<>();
            Iterator<TopicInfo> topInfoIterator = selectedTopics.iterator();
            // position records the iteration order as a string: three selected topics get "0", "1"
            // and "2".
            int sectionCount = 0;

            while (topInfoIterator.hasNext()) {
                TopicInfo topicInfoSelected = topInfoIterator.next();
                FirstRunSection firstRunSection = new FirstRunSection();
                firstRunSection.title = topicInfoSelected.title;
                firstRunSection.remoteid = topicInfoSelected.remoteid;
                firstRunSection.position = String.valueOf(sectionCount);
                firstRunSection.feedType = topicInfoSelected.feedType;
                firstRunSections.add(firstRunSection);
                sectionCount++;
            }
            if(owner.topicSelectionListener != null) {
                owner.topicSelectionListener.onTopicsChosen(firstRunSections, view);
            } else {
                // Adding runs on the background scheduler; because observeOn comes before
                // doOnCompleted, the finish step runs on the main thread after all sections are
                // added.
                Observable.from(new User[]{FlipboardManager.sharedInstance.currentUser})
                        .subscribeOn(FlipboardManager.backgroundScheduler)
                        .doOnNext(new AddSectionsAction(this, firstRunSections))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnCompleted(new FinishActivityAction(this))
                        .subscribe();
            }
        }
    }
}
