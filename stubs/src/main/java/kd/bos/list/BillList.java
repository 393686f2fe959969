// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRow;

/** The grid of a bill list: the bill it shows and its current row. */
public class BillList {
    private final String entityId;
    private final ListSelectedRow currentSelectedRowInfo;

    public BillList(String entityId, ListSelectedRow currentSelectedRowInfo) {
        this.entityId = entityId;
        this.currentSelectedRowInfo = currentSelectedRowInfo;
    }

    public String getEntityId() {
        return entityId;
    }

    public ListSelectedRow getCurrentSelectedRowInfo() {
        return currentSelectedRowInfo;
    }
}
