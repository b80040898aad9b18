package au.com.welvavan.evie.fragments;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation page: the messaging page of a conversation, for the topic that its data names.
 */
public class ConversationFragment extends WebMessageFragment {

    /**
     * The conversation's data is the JSON that the page sent, with its "topicId".
     */
    public void setConversationData(String data) {
        try {
            setTopicAndAction(new JSONObject(data).getString("topicId"), "conversation");
        } catch (JSONException e) {
            // Data that is not JSON, or that lacks topicId, falls back to topic "0" and does not
            // fail.
            setTopicAndAction("0", "conversation");
        }
    }
}
