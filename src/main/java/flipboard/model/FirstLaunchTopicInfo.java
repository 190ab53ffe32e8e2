/*
 * Holds the topic lists the server sends for the first launch picker, one list per tranche plus
 * the subtopic hierarchy, with no logic of its own.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * The topics of the first launch picker: the first tranche is shown at once, the later ones as
 * the user picks, and the hierarchy adds subtopics.
 */
public class FirstLaunchTopicInfo extends JsonModel {
    public List<TopicInfo> alwaysFirstTrancheTopics;
    public List<TopicInfo> secondTrancheTopics;
    public List<TopicInfo> thirdTrancheTopics;
    public List<TopicInfo> topicHierarchy;
}
