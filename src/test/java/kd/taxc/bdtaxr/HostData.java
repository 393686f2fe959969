package kd.taxc.bdtaxr;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.common.util.db.DBUtils;

/** Sets up host data for a test: fresh databases and an empty store, rows and SQL. */
public final class HostData {

    private HostData() {
    }

    public static void reset() {
        DataStore.clear();
        for (String route : new String[]{"taxc", "sys"}) {
            System.setProperty("db.url." + route, "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1");
        }
    }

    public static void sql(String route, String... statements) {
        for (String s : statements) {
            DB.execute(DBRoute.of(route), s, null);
        }
    }

    public static List<Map<String, Object>> rows(String sql) {
        return DBUtils.query(sql);
    }

    /** A stored row of the entity with the given properties (name, value pairs). */
    public static DynamicObject save(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }
}
