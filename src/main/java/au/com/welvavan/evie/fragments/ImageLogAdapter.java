/*
 * Grid adapter for image log entries. Cell views are reused through an ItemViewHolder kept in the
 * view's tag. Each cell loads the entry's file as a 300×300 centre-cropped thumbnail, with a blank
 * placeholder while loading, and shows the entry's description.
 */
package au.com.welvavan.evie.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

class ImageLogAdapter extends BaseAdapter {

    final ImageLogFragment fragment;
    private Context context;
    private ArrayList<ImageLogEntry> items;

    public ImageLogAdapter(ImageLogFragment fragment, Context context, ArrayList<ImageLogEntry> items) {
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is treated as zero cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ItemViewHolder holder;

        if (view == null) {

            // The context is cast to Activity to get its inflater, so it must be an Activity.
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.image_log_view_container, parent, false);
            holder = new ItemViewHolder(this);
            holder.imageView = (ImageView) view.findViewById(R.id.img_log_imgview);
            holder.descriptionView = (TextView) view.findViewById(R.id.img_log_desc_view);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        // The entry's address is treated as a local file path.
        Uri uri = Uri.fromFile(new File(items.get(position).getAddress()));

        Picasso.get().load(uri)
                .centerCrop()
                .resize(300, 300)
                .placeholder(R.drawable.blank_thumbnail)
                .into(holder.imageView);

        holder.descriptionView.setText(items.get(position).getDescription());

        return view;
    }
}
