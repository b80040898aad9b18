package au.com.welvavan.evie.Core.Page;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import au.com.welvavan.evie.Core.ListBuilder;
import au.com.welvavan.evie.Core.RowConfig;
import au.com.welvavan.evie.Core.layout.BaseLayoutFragment;
import au.com.welvavan.evie.Models.AppDatabase;
import au.com.welvavan.evie.Models.ItemClickListener;
import au.com.welvavan.evie.Models.content.ItemKey;

import com.crowdcomms.elements.R;

/**
 * The content page: lays out its template's content rows, in order, for its item (or for the
 * source item it was opened for), under the action bar; a page without rows shows the empty
 * message.
 */
public class DetailPageFragment extends BaseLayoutFragment {

    /** The items of the row's template below the item: style 100 a schedule, 101 thumbnails. */
    public static final int ROW_ITEMS = 100;
    /** The items that the item's field (the row's value) names: style 100 badged, 101 thumbnails, 102 and 103 a schedule. */
    public static final int ROW_SUB_ITEMS = 101;
    /** Tiles of the page's children of the row's template: style 100 large, 101 small. */
    public static final int ROW_TILES = 102;
    /** The thumbnail of the item of the row's template that the item's field of that number names. */
    public static final int ROW_THUMBNAIL = 103;
    /** Icon rows of the item's children of template 10. */
    public static final int ROW_ICON_ITEMS = 104;
    /** The contact rows (fields 110 to 116). */
    public static final int ROW_DETAILS = 105;
    /** An action row of the row's style (102 to 108). */
    public static final int ROW_ACTIONS = 106;
    /** The page's children of its template's child template. */
    public static final int ROW_CHILDREN = 107;
    /** The button of the item's interactive session (field 201), with its live status. */
    public static final int ROW_SESSION = 108;

    /**
     * When set, it replaces this page's own module and template for everything that asks the page
     * for its item.
     */
    private ItemKey sourceItem;

    /**
     * The item that the page shows instead of its own (a detail page of another page's item).
     */
    public void setSourceItem(ItemKey item) {
        sourceItem = item;
    }

    /**
     * Reports the source item's module when there is one, so listeners that read the page's item
     * see the source.
     */
    @Override
    public int getModuleId() {
        return sourceItem != null ? sourceItem.getModuleId() : super.getModuleId();
    }

    @Override
    public int getTemplateId() {
        return sourceItem != null ? sourceItem.getTemplateId() : super.getTemplateId();
    }

    @Override
    public void buildContent(RelativeLayout fragmentView) {
        // A detached page builds nothing.
        if (getActivity() == null) return;
        AppDatabase db = AppDatabase.getInstance(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ItemKey itemKey = sourceItem != null ? sourceItem : new ItemKey(moduleId, template.id);
        // Runs before the layout params below read lastSubheaderId, so the list sits under the
        // last subheader.
        if (sourceItem != null) addTitledSubheader(db.getItemValue(sourceItem, 1));

        ScrollView scroll = new ScrollView(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, lastSubheaderId);
        // With a banner the list ends above it; otherwise it fills to the bottom.
        if (bannerViewId > 0) params.addRule(RelativeLayout.ABOVE, bannerViewId);
        scroll.setId(R.id.def_content_list);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list);
        fragmentView.addView(scroll, params);

        View actionBar = buildActionBar();
        if (actionBar != null) list.addView(actionBar);
        // Counted after the action bar, so an action bar alone still shows the empty message.
        int before = list.getChildCount();
        ListBuilder listBuilder = new ListBuilder(getActivity(), list);
        // Rows are laid out in template order; a row of an unlisted type adds nothing.
        for (RowConfig row : template.rows) {
            switch (row.type) {
                case ROW_ITEMS:
                case ROW_SUB_ITEMS:
                    addRows(listBuilder, row, inflater, itemKey);
                    break;
                case ROW_TILES:
                    addTiles(listBuilder, row, db, inflater, itemKey);
                    break;
                case ROW_THUMBNAIL:
                    addThumbnail(listBuilder, row, db, inflater, itemKey);
                    break;
                case ROW_ICON_ITEMS:
                    addItems(listBuilder, db, inflater, itemKey);
                    break;
                case ROW_DETAILS:
                    addDetails(listBuilder, inflater, db, itemKey);
                    break;
                case ROW_ACTIONS:
                    addActions(listBuilder, inflater, row, db, itemKey);
                    break;
                case ROW_CHILDREN:
                    // Without loaded display items, this row adds nothing.
                    if (displayItems != null) {
                        addThumbnailItems(listBuilder, inflater, new ItemClickListener(this, template.childTemplateId), displayItems);
                    }
                    break;
                case ROW_SESSION:
                    // The session button is added only when field 201 is positive.
                    if (db.getItemInt(itemKey, 201) > 0) {
                        View session = inflater.inflate(R.layout.interactive_session_button, list, false);
                        cacheView(550, session);
                        listBuilder.addCustomView(session);
                    }
                    break;
            }
        }
        // Compares with the count taken before the rows, so only content rows decide emptiness.
        if (list.getChildCount() == before) showEmptyMessage(fragmentView);
    }
}
