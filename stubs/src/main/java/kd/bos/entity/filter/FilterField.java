// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.filter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;

/** A field that a list filter offers: its name, its property, caption and choices. */
public class FilterField {
    private final String fieldName;
    private final IDataEntityProperty fieldProp;

    public FilterField(String fieldName, IDataEntityProperty fieldProp) {
        this.fieldName = fieldName;
        this.fieldProp = fieldProp;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFullFieldName() {
        return fieldName;
    }

    public IDataEntityProperty getFieldProp() {
        return fieldProp;
    }

    public LocaleString getCaption() {
        return fieldProp.getDisplayName();
    }

    public List<ValueMapItem> getComboItems() {
        if (fieldProp instanceof ComboProp) {
            return ((ComboProp) fieldProp).getComboItems();
        }
        return fieldProp instanceof BooleanProp ? Arrays.asList(new ValueMapItem("true", "是"), new ValueMapItem("false", "否")) : Collections.emptyList();
    }
}
