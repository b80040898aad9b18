package au.com.welvavan.evie.Core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.ServerUrls;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

/**
 * Adds the rows of a content page to its list: headers, rows with an icon, a thumbnail (with or
 * without a badge) or an action, and custom views. A row's tag is what its click listener reads.
 */
public class ListBuilder {

    private final Context context;
    private final LinearLayout list;
    private View lastRow;

    public ListBuilder(Context context, LinearLayout list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Whether rows have been added.
     */
    public boolean isEmpty() {
        // True while the list has no children, including headers and custom views.
        return list.getChildCount() == 0;
    }

    public void addHeader(String title, boolean spaced) {
        TextView header = (TextView) LayoutInflater.from(context).inflate(R.layout.list_header, list, false);
        header.setText(title);
        header.setTextColor(AppDatabase.getInstance(context).getColor(11));
        // A spaced header gets three times its top padding, for example 8 px becomes 24 px.
        if (spaced) header.setPadding(header.getPaddingLeft(), header.getPaddingTop() * 3, header.getPaddingRight(), header.getPaddingBottom());
        list.addView(header);
    }

    /**
     * A row with a server icon (bi_N.png); null when it has no title.
     */
    public View addIconRow(LayoutInflater inflater, String title, String iconFile, int moduleId,
                           View.OnClickListener listener, String subtitle) {
        View row = addRow(inflater, title, subtitle, moduleId, listener);
        // No image is loaded when there is no title, because no row was added.
        if (row != null) Picasso.get().load(ServerUrls.imageUrl + iconFile).into((ImageView) row.findViewById(R.id.list_image));
        return row;
    }

    /**
     * A row whose list_image the caller fills with a thumbnail; null when it has no title.
     */
    public View addThumbRow(LayoutInflater inflater, String title, String subtitle, View.OnClickListener listener, int moduleId) {
        return addRow(inflater, title, subtitle, moduleId, listener);
    }

    /**
     * A thumbnail row with a badge icon (a server image) over one corner of the thumbnail:
     * 0 top left, 1 top right, 2 bottom left, 3 bottom right.
     */
    public View addBadgedThumbRow(LayoutInflater inflater, String title, String subtitle, String badgeIcon, int corner,
                                  View.OnClickListener listener, int moduleId) {
        View row = addRow(inflater, title, subtitle, moduleId, listener);
        if (row == null) return null;
        ImageView badge = row.findViewById(R.id.list_badge);
        badge.setVisibility(View.VISIBLE);
        // The badge's parent must be a FrameLayout, or this cast fails.
        android.widget.FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) badge.getLayoutParams();
        // Corners: 0 gives TOP|START, 1 TOP|END, 2 BOTTOM|START, 3 BOTTOM|END. Other values go
        // through the same two tests.
        params.gravity = (corner < 2 ? android.view.Gravity.TOP : android.view.Gravity.BOTTOM)
                | (corner % 2 == 0 ? android.view.Gravity.START : android.view.Gravity.END);
        Picasso.get().load(ServerUrls.imageUrl + badgeIcon).into(badge);
        return row;
    }

    /**
     * An action row with a server icon; null when it has no text, so empty fields add nothing.
     */
    public View addActionRow(LayoutInflater inflater, String text, Object tag, String iconFile, View.OnClickListener listener) {
        // The tag is stored as given, which is what contact listeners read back as a String.
        View row = addRow(inflater, text, null, tag, listener);
        if (row == null) return null;
        ((TextView) row.findViewById(R.id.list_title)).setTypeface(null, Typeface.NORMAL);
        Picasso.get().load(ServerUrls.imageUrl + iconFile).into((ImageView) row.findViewById(R.id.list_image));
        return row;
    }

    public void addCustomView(View view) {
        list.addView(view);
        // A custom view becomes the last row, so a later expand() looks inside it.
        lastRow = view;
    }

    /**
     * Shows the last row's subtitle whole instead of its first two lines.
     */
    public void expand() {
        // No subtitle view, or no rows yet, leaves expand() with nothing to do.
        TextView subtitle = lastRow == null ? null : (TextView) lastRow.findViewById(R.id.list_subtitle);
        if (subtitle != null) subtitle.setMaxLines(Integer.MAX_VALUE);
    }

    private View addRow(LayoutInflater inflater, String title, String subtitle, Object tag, View.OnClickListener listener) {
        // An empty or null title adds nothing and returns null, so callers need no checks of their
        // own.
        if (TextUtils.isEmpty(title)) return null;
        View row = inflater.inflate(R.layout.list_row, list, false);
        ((TextView) row.findViewById(R.id.list_title)).setText(title);
        TextView sub = row.findViewById(R.id.list_subtitle);
        sub.setText(subtitle);
        // A missing subtitle hides its view, so the row keeps no empty line.
        sub.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
        // The tag is set even when null; click listeners read it from the tapped row.
        row.setTag(tag);
        // Without a listener the row is not clickable.
        if (listener != null) row.setOnClickListener(listener);
        list.addView(row);
        // Only rows that were actually added can be expanded.
        lastRow = row;
        return row;
    }
}
