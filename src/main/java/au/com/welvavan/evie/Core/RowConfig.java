package au.com.welvavan.evie.Core;

/**
 * A row of a page's template: what it shows (type), how (style), and the field or template it
 * takes its items from (value).
 */
public class RowConfig {

    /**
     * The column order matches the constructor: type, style, then value.
     */
    public final int type;
    public final int style;
    /**
     * A field number or a template id, depending on the type.
     */
    public final int value;

    public RowConfig(int type, int style, int value) {
        this.type = type;
        this.style = style;
        this.value = value;
    }
}
