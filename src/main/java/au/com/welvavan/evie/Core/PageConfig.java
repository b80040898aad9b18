package au.com.welvavan.evie.Core;

/**
 * The configuration of a page: its template.
 */
public class PageConfig {

    /**
     * The template's id.
     */
    public int id;
}
