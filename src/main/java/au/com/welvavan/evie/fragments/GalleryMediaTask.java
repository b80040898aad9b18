package au.com.welvavan.evie.fragments;

import au.com.welvavan.evie.Models.JsonPostTask;

import org.json.JSONObject;

/**
 * Posts the credentials to the gallery URL and hands the answer, or null when the fetch fails, to
 * the gallery page.
 */
class GalleryMediaTask extends JsonPostTask {

    final GalleryFragment fragment;

    GalleryMediaTask(GalleryFragment fragment, String url) {
        super(url);
        this.fragment = fragment;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        // Loading ends before the answer is handled, so it also ends when the fetch fails.
        fragment.setLoadingState(false);
        fragment.handleMediaResponse(response);
    }
}
