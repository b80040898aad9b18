package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user's answer and hands the server's answer to the voting page. A failed post reaches
 * the page as an answer without a known code.
 */
class VoteSubmitTask extends JsonPostTask {

    final VotingFragment fragment;

    VoteSubmitTask(VotingFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // A detached fragment gets nothing, because its views may be gone.
        if (fragment.getActivity() == null) return;
        fragment.stopSpinner();
        try {
            // A null answer becomes {"response":0}, a code the page does not know, so a failed
            // post is treated as a failure.
            fragment.handleSubmitResponse(response != null ? response : new JSONObject().put("response", 0));
        } catch (JSONException e) {
            AppConstants.logError(e.getMessage());
        }
    }
}
