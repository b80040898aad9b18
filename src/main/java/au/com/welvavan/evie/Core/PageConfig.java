package au.com.welvavan.evie.Core;

import java.util.ArrayList;

/**
 * The configuration of a page, from its template in the content data.
 */
public class PageConfig {

    /**
     * The template's id.
     */
    public int id;
    /**
     * The template of the items that the page lists, or 0.
     */
    public int childTemplateId;
    /**
     * How the header image is chosen: 1 the module image, 2 and 3 the item's own, others none.
     */
    public int headerType;
    /**
     * From the template's show_banner column; non-zero means true.
     */
    public boolean showBanner;
    /**
     * Non-zero when the page has the notes action, and the favourites (bookmark) action.
     */
    public int notesMode;
    public int favouritesMode;
    /**
     * Rows whose section is "subheader", in position order.
     */
    public ArrayList<RowConfig> subheaderRows = new ArrayList<>();
    /**
     * The content rows, in order.
     */
    public ArrayList<RowConfig> rows = new ArrayList<>();
}
