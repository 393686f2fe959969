// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A reference to a row of base data; filters reach it through its number and name. */
public class BasedataProp extends DynamicProperty {

    public BasedataProp(String name, String caption) {
        super(name, DynamicObject.class, caption);
    }
}
