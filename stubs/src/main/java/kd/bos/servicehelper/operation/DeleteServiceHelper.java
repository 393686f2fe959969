// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.orm.query.QFilter;

/** Deletes the stored rows that pass the filters. */
public final class DeleteServiceHelper {

    private DeleteServiceHelper() {
    }

    public static int delete(String entity, QFilter[] filters) {
        Object[] pks = DataStore.query(entity, "id", filters, null).stream().map(row -> row.get("id")).distinct().toArray();
        DataStore.delete(entity, pks);
        return pks.length;
    }
}
