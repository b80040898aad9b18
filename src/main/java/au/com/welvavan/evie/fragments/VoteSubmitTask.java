package au.com.welvavan.evie.fragments;

import android.os.AsyncTask;

import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the user's answer and hands the server's answer to the voting page. A failed post reaches
 * the page as an answer without a known code.
 */
class VoteSubmitTask extends AsyncTask<JSONObject, Void, JSONObject> {

    final VotingFragment fragment;
    private final String url;

    VoteSubmitTask(VotingFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    protected JSONObject doInBackground(JSONObject... request) {
        return AppUtils.fetchJson(url, request[0]);
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        if (fragment.getActivity() == null) return;
        fragment.stopSpinner();
        try {
            fragment.handleSubmitResponse(response != null ? response : new JSONObject().put("response", 0));
        } catch (JSONException e) {
            AppConstants.logError(e.getMessage());
        }
    }
}
