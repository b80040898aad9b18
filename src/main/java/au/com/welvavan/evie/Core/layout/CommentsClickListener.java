/*
 * Opens the page's comments as a messaging page one level deeper, then records the time of this
 * visit in the fragment's visit tracker and saves it.
 */
package au.com.welvavan.evie.Core.layout;

import android.view.View;

import au.com.welvavan.evie.fragments.WebMessageFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Opens the item's comments, a messaging page of the item, and marks them seen.
 */
class CommentsClickListener implements View.OnClickListener {

    final BaseLayoutFragment fragment;

    CommentsClickListener(BaseLayoutFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        WebMessageFragment comments = new WebMessageFragment();
        // The topic joins the page's template and module, e.g. template 5 and module 42 give
        // "5-42".
        comments.setTopicAndAction(fragment.getTemplateId() + "-" + fragment.getModuleId(), "comments");
        comments.setDepth(fragment.navDepth + 1);
        ((ContentHost) fragment.getActivity()).pushFragment(comments, fragment.navDepth, true);
        // The English locale keeps the digits Western in the stored time text.
        fragment.visitTracker.lastCommentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        fragment.visitTracker.save(fragment.getActivity());
    }
}
