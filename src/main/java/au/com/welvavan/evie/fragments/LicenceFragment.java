package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import au.com.welvavan.evie.Models.AppUtils;

import com.crowdcomms.elements.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the text of the licenses.txt asset.
 */
public class LicenceFragment extends Fragment {

    // -- override onCreateView to return the inflated layout for the page
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -- inflate the layout for our fragment
        View rootView = inflater.inflate(R.layout.licence, null, false);
        if (AppUtils.hasTransparentStatusBar())
            rootView.setPadding(0, AppUtils.getStatusBarHeight(getContext()), 0, 0);
        // -- load the licence text from the assets
        String licence = readAssetFile("licenses.txt");
        ((TextView) rootView.findViewById(R.id.licence_text)).setText(licence);

        // -- return the inflated layout to our object
        return rootView;
    }

    /**
     * Returns "" when the asset cannot be opened or read.
     */
    private String readAssetFile(String fileName) {
        String out = "";
        try {
            InputStream s = this.getActivity().getAssets().open(fileName);
            // available() is used as the full file size, and a single read() fills the buffer. The
            // bytes are decoded with the platform's default charset.
            int size = s.available();
            byte[] buffer = new byte[size];
            s.read(buffer);
            s.close();
            out = new String(buffer);
        } catch (IOException ex) {
        }
        return out;
    }
}
