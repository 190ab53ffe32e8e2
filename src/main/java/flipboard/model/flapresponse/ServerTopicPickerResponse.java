/*
 * Response model carrying the recommended topics, each possibly holding subtopics.
 */
package flipboard.model.flapresponse;

import flipboard.model.TopicInfo;

import java.util.List;

/**
 * Topics the server recommends for the first launch picker.
 */
public class ServerTopicPickerResponse extends FlipboardBaseResponse {
    public List<TopicInfo> results;
}
