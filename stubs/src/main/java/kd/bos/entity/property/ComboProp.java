// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.property;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> comboItems;

    public ComboProp(String name, String caption, ValueMapItem... comboItems) {
        super(name, String.class, caption);
        this.comboItems = Arrays.asList(comboItems);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
