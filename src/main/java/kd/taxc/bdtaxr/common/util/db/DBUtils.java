/*
 * Runs raw SQL through the platform DB API, on the taxc route unless a route is given, and turns
 * each result row into a column map.
 */
package kd.taxc.bdtaxr.common.util.db;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.id.ID;

/**
 * 原生SQL工具类，默认路由 taxc；查询结果每行一个以大写列名为键的 Map
 */
public class DBUtils {
    private static final String DEFAULT_ROUTE = "taxc";

    public static List<Map<String, Object>> query(String sql) {
        return query(DEFAULT_ROUTE, sql, null);
    }

    public static List<Map<String, Object>> query(String route, String sql) {
        return query(route, sql, null);
    }

    public static List<Map<String, Object>> query(String sql, Object[] params) {
        return query(DEFAULT_ROUTE, sql, params);
    }

    /**
     * The private overload does the work; the public ones only fill in the default route or null
     * params.
     */
    private static List<Map<String, Object>> query(String route, String sql, Object[] params) {
        return DB.query(DBRoute.of(route), sql, params, rs -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                // JDBC columns are numbered from 1. Labels are upper-cased so keys do not depend
                // on how the database cases them, and two columns with the same label keep the
                // later value.
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i).toUpperCase(), rs.getObject(i));
                }
                rows.add(row);
            }
            return rows;
        });
    }

    public static boolean execute(String sql) {
        return DB.execute(DBRoute.of(DEFAULT_ROUTE), sql, null);
    }

    public static int[] executeBatch(String sql, List<Object[]> params) {
        return DB.executeBatch(DBRoute.of(DEFAULT_ROUTE), sql, params);
    }

    public static long getLongId(String table) {
        // Returns a new long id from the platform's ID generator.
        return ID.genLongId();
    }
}
