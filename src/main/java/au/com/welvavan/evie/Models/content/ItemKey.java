package au.com.welvavan.evie.Models.content;

/**
 * The key of one content item: its module id within its template.
 */
public class ItemKey implements ItemSource {

    private final int moduleId;
    private final int templateId;

    public ItemKey(int moduleId, int templateId) {
        this.moduleId = moduleId;
        this.templateId = templateId;
    }

    @Override
    public int getModuleId() {
        return moduleId;
    }

    @Override
    public int getTemplateId() {
        return templateId;
    }
}
