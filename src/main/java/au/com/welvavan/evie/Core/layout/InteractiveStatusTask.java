package au.com.welvavan.evie.Core.layout;

import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONObject;

/**
 * Posts the status request of a content page and hands the answer to the page.
 */
class InteractiveStatusTask extends JsonPostTask {

    final BaseLayoutFragment fragment;

    InteractiveStatusTask(BaseLayoutFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject status) {
        // An empty answer, or one that arrives after the page left its activity, is dropped.
        if (status != null && fragment.getActivity() != null) fragment.handleStatus(status);
    }
}
