// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

/** Stores copies of the rows; a row (or entry row) without an id gets a new one. */
public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    public static Object[] save(DynamicObject[] rows) {
        return DataStore.save(rows);
    }

    public static void update(DynamicObject row) {
        DataStore.save(new DynamicObject[]{row});
    }
}
