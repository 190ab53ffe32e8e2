/*
 * A node of a topic tree: each topic may hold child topics of the same type, so choices nest to
 * any depth.
 */
package flipboard.model;

import flipboard.json.JsonModel;

import java.util.List;

/**
 * A topic offered at first launch, with its subtopics; isSelected holds the user's choice.
 */
public class TopicInfo extends JsonModel {
    public String remoteid;
    public String title;
    public String feedType;
    public boolean isSelected;
    public List<TopicInfo> children;
}
