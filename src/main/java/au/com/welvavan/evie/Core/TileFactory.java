/*
 * Builds one tile view for an item from the content database: title from the item's field 1, and
 * image 1 loaded from the server into an image whose height depends on the style.
 */
package au.com.welvavan.evie.Core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.ServerUrls;
import au.com.welvavan.evie.Models.content.ItemKey;

import com.crowdcomms.elements.R;
import com.squareup.picasso.Picasso;

/**
 * Makes the tile of an item: its image (image 1) with its title; style 100 a large tile, 101 a
 * small one, other styles none.
 */
public class TileFactory {

    public static View createTile(Context context, LayoutInflater inflater, ItemKey item, int style) {
        // Any style but 100 or 101 gives no tile; the caller gets null.
        if (style != 100 && style != 101) return null;
        AppDatabase db = AppDatabase.getInstance(context);
        View tile = inflater.inflate(R.layout.tile, null, false);
        ((TextView) tile.findViewById(R.id.tile_title)).setText(db.getItemValue(item, 1));
        ImageView image = tile.findViewById(R.id.tile_image);
        // The height in dp (120 large, 64 small) is turned into pixels by the screen density; at
        // density 2 a large tile's image is 240 px tall.
        image.getLayoutParams().height = Math.round((style == 100 ? 120 : 64) * context.getResources().getDisplayMetrics().density);
        String path = db.getImagePath(item.getTemplateId(), item.getModuleId(), 1);
        // An empty image path skips loading, so the image keeps whatever the layout gives it.
        if (!path.isEmpty()) Picasso.get().load(ServerUrls.imageUrl + path).placeholder(R.drawable.blank_thumbnail).into(image);
        return tile;
    }
}
