// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A text area field with its maximum length. */
public class TextAreaProp extends DynamicProperty {
    private final int maxLenth;

    public TextAreaProp(String name, String caption, int maxLenth) {
        super(name, String.class, caption);
        this.maxLenth = maxLenth;
    }

    public int getMaxLenth() {
        return maxLenth;
    }
}
