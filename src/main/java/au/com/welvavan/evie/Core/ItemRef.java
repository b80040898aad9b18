package au.com.welvavan.evie.Core;

/**
 * A reference to an item: its template and module.
 */
public class ItemRef {

    public final int templateId;
    /**
     * Template first, module second; ItemKey's constructor takes them the other way round, module
     * first.
     */
    public final int moduleId;

    public ItemRef(int templateId, int moduleId) {
        this.templateId = templateId;
        this.moduleId = moduleId;
    }
}
