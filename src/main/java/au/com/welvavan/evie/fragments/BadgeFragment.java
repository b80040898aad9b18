/*
 * Builds a badge screen from database values and shows a QR code image on it. In onCreateView the
 * item key is built from getModuleId (the item index) and the fixed template 261. The page title,
 * four text lines with their colours and size codes, and the background colours are read through
 * that key and applied to the views. The QR image comes from a cached file named after the hash of
 * the badge reference when that file exists and forceRefresh is false. Otherwise
 * BadgeLayoutListener builds it after layout. setItemIndex must be called before the view is
 * created, because the item key depends on it.
 */
package au.com.welvavan.evie.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import au.com.welvavan.evie.Core.layout.ContentHost;
import au.com.welvavan.evie.Models.AppConstants;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.AppUtils;
import au.com.welvavan.evie.Models.content.ItemKey;
import au.com.welvavan.evie.Models.content.ItemSource;

import java.io.File;

public class BadgeFragment extends Fragment implements ItemSource {

    /**
     * Package-private so BadgeLayoutListener can read it; it is attached to and detached from the
     * ContentHost activity.
     */
    View rootView;
    ItemKey itemKey;
    boolean forceRefresh = false;
    int itemIndex;
    private int pageId;

    public void setPageId(int pageId){
        this.pageId = pageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.badge_fragment, null, false);
        addToHost();
        itemKey = new ItemKey(this.getModuleId(), this.getTemplateId());
        AppDatabase db = AppDatabase.getInstance(getContext());

        // Item value 1 holds the page title.
        String pageTitle = db.getItemValue(itemKey, 1);
        int textColor = db.getColor(9);

        TextView pageName = rootView.findViewById(R.id.badge_page_name);
        pageName.setText(pageTitle);
        pageName.setTextColor(textColor);

        View pageDetails = rootView.findViewById(R.id.badge_page_details);
        pageDetails.setBackgroundColor(db.getColor(8));

        if (AppUtils.hasTransparentStatusBar()){
            int padding = AppUtils.dpToPx(10,
                    getActivity());
            pageDetails.setPadding(padding, padding + AppUtils.getStatusBarHeight(getActivity()), padding, padding);
        }

        String [] textBoxStrings = new String[4];
        String [] colors = new String[4];
        int [] textSizeValues = new int[4];

        for (int i = 0; i < 4; i++){

            // Each text line i reads three item values: text key 10+i, colour 20+i and size 30+i.
            // For example, i = 2 reads 12, 22 and 32.
            textBoxStrings[i] = db.getItemValue(itemKey, i + 10);
            colors[i] = db.getItemValue(itemKey, i + 20);

            // Colours without a leading "#" get the prefix; every colour gets a validity check,
            // falling back to black.
            if (!colors[i].startsWith("#")){
                colors[i] = "#" + colors[i];
            }
            try {
                // The parsed value is thrown away; this call only tests the string. For example,
                // "ff0000" becomes "#ff0000" and passes, while "zz" becomes "#zz", fails, and is
                // replaced by "#000000".
                Color.parseColor(colors[i]);
            }
            catch(IllegalArgumentException e){
                colors[i] = "#000000";
            }

            try{
                textSizeValues[i] = Integer.parseInt(db.getItemValue(itemKey, i + 30));
            }
            catch (NumberFormatException e){
                // A size that is not a number becomes 0, which getTextSizeFor maps to the first
                // BadgeTextSize constant.
                textSizeValues[i] = 0;
            }
        }

        TextView textView1 = rootView.findViewById(R.id.badge_text_view_1);
        TextView textView2 = rootView.findViewById(R.id.badge_text_view_2);
        TextView textView3 = rootView.findViewById(R.id.badge_text_view_3);
        TextView textView4 = rootView.findViewById(R.id.badge_text_view_4);

        View badgeRelativeLayout = rootView.findViewById(R.id.badge_relative_layout);
        badgeRelativeLayout.setBackgroundColor(db.getColor(30));

        textView1.setBackgroundColor(db.getColor(8));

        try{
            // The item value is used as a key into db.getValue, not shown directly. The colours
            // already passed the check above.
            styleText(textView1, db.getValue(textBoxStrings[0]), this.getTextSizeFor(textSizeValues[0]), Color.parseColor(colors[0]));
            styleText(textView2, db.getValue(textBoxStrings[1]), this.getTextSizeFor(textSizeValues[1]), Color.parseColor(colors[1]));
            styleText(textView3, db.getValue(textBoxStrings[2]), this.getTextSizeFor(textSizeValues[2]), Color.parseColor(colors[2]));
            styleText(textView4, db.getValue(textBoxStrings[3]), this.getTextSizeFor(textSizeValues[3]), Color.parseColor(colors[3]));
        }
        catch (NumberFormatException e){ e.printStackTrace(); }

        String qrCodeReference;

        // The stored badge reference is preferred; without it the reference is built as "sb~"
        // followed by the internal reference.
        if (!TextUtils.isEmpty(db.getValue("badgeReference"))) {
            qrCodeReference = db.getValue("badgeReference");
        }
        else{
            qrCodeReference = "sb" + "~" + db.getValue("internalReference");
        }

        // The path is the storage directory path followed directly by the reference's hashCode,
        // with no separator. The same reference always gives the same file, so a later visit can
        // reuse the image.
        File badgeImage = new File(AppUtils.getStorageDir(getContext()).getPath() +
                qrCodeReference.hashCode());

        AppConstants.checkPath(AppUtils.getStorageDir(getContext()).getPath() + qrCodeReference.hashCode());

        /* Reuse a cached QR code image, otherwise build it once the layout is measured */
        if (badgeImage.exists() &&
                !forceRefresh){
            ImageView badgeQrCode = rootView.findViewById(R.id.badge_qr_code);
            Picasso.get().load(badgeImage).into(badgeQrCode);
            // The cached image shows without a layout pass, so the root view is detached from the
            // host here.
            removeFromHost();
        }
        else {
            final ViewTreeObserver observer = rootView.getViewTreeObserver();
            observer.addOnGlobalLayoutListener( new BadgeLayoutListener(this));
        }

        return rootView;
    }

    /**
     * An index inside the enum's range returns that constant; a larger one falls back to SMALL.
     * For example, with three constants, 1 gives values()[1] and 7 gives SMALL.
     */
    private BadgeTextSize getTextSizeFor(int position){

        if (position < BadgeTextSize.values().length)
            return (BadgeTextSize.values()[position]);
        else
            return BadgeTextSize.SMALL;
    }

    /**
     * Sets the text and colour. SMALL, MEDIUM and LARGE take their sp size from TEXT_SIZES at the
     * constant's getIndex(); any other constant uses TEXT_SIZES[0].
     */
    private void styleText(TextView targetView, String text, BadgeTextSize textSize, int color){

        targetView.setText(text);
        targetView.setTextColor(color);

        switch (textSize){
            case SMALL:
            case MEDIUM:
            case LARGE:
                targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConstants.TEXT_SIZES[textSize.getIndex()]);
                break;
            default:
                targetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppConstants.TEXT_SIZES[0]);
                break;
        }
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    /**
     * Does nothing when the fragment has no activity or the activity is not a ContentHost.
     * removeFromHost below follows the same rule.
     */
    public void addToHost(){

        if(getActivity() == null) return;

        if (getActivity() instanceof ContentHost){
            ContentHost host = (ContentHost)getActivity();
            host.attachContentView(( ViewGroup) rootView);
        }
    }

    public void removeFromHost(){

        if(getActivity() == null) return;

        if (getActivity() instanceof ContentHost){
            ContentHost host = (ContentHost)getActivity();
            host.detachContentView(( ViewGroup) rootView);
        }
    }

    @Override
    public int getModuleId() {
        // Returns the index set through setItemIndex, which is used as the module part of the item
        // key.
        return itemIndex;
    }

    @Override
    public int getTemplateId() {
        return 261;
    }
}
