package au.com.welvavan.evie.Models.content;

/**
 * Anything that stands for one content item: the template it belongs to and its module id.
 */
public interface ItemSource {

    int getModuleId();

    int getTemplateId();
}
