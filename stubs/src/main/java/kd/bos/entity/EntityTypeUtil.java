// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.BasedataProp;

public class EntityTypeUtil {

    /** A filter field per property; a base-data reference offers its number and its name. */
    public List<FilterField> getFilterFields(MainEntityType type) {
        List<FilterField> fields = new ArrayList<>();
        type.getProperties().forEach(p -> {
            if (p instanceof BasedataProp) {
                fields.add(new FilterField(p.getName() + ".number", p));
                fields.add(new FilterField(p.getName() + ".name", p));
            } else {
                fields.add(new FilterField(p.getName(), p));
            }
        });
        return fields;
    }
}
