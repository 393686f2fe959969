// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public final class OrmUtils {

    private OrmUtils() {
    }

    /** The type of a plain class, named by the class's full name. */
    public static IDataEntityType getDataEntityType(Class<?> clazz) {
        return new DynamicObjectType(clazz.getName());
    }
}
