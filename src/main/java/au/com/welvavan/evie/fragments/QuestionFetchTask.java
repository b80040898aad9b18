package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the request for the session's next question and hands the answer to the voting page. A
 * failed fetch reaches the page as an answer without a known code.
 */
class QuestionFetchTask extends JsonPostTask {

    final VotingFragment fragment;

    QuestionFetchTask(VotingFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A detached fragment gets nothing, because its views may be gone.
        if (fragment.getActivity() == null) return;
        fragment.stopSpinner();
        try {
            // A null answer becomes {"response":0}, a code the page does not know, so the page
            // treats it as a failure.
            fragment.handleQuestionResponse(response != null ? response : new JSONObject().put("response", 0));
        } catch (JSONException e) {
            AppConstants.logError(e.getMessage());
        }
    }
}
