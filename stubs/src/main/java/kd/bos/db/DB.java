// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.db;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands raw SQL to JDBC. Each route's URL is the system property db.url.&lt;route&gt;, by default an
 * in-memory H2 database. The first use of a database runs the apps' scripts sql/&lt;route&gt;.sql found on
 * the class path, as the host does when it deploys an app.
 */
public final class DB {
    private static final Set<String> DEPLOYED = Collections.synchronizedSet(new HashSet<>());

    private DB() {
    }

    private static Connection connect(DBRoute route) throws Exception {
        String key = route.getRouteKey();
        String url = System.getProperty("db.url." + key, "jdbc:h2:mem:" + key + ";DB_CLOSE_DELAY=-1");
        Connection conn = DriverManager.getConnection(url);
        if (DEPLOYED.add(url)) {
            for (URL script : Collections.list(DB.class.getClassLoader().getResources("sql/" + key + ".sql"))) {
                try (InputStream in = script.openStream(); Statement st = conn.createStatement()) {
                    for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";\\s*\\n")) {
                        if (!sql.trim().isEmpty()) {
                            st.execute(sql);
                        }
                    }
                }
            }
        }
        return conn;
    }

    public static boolean exitsTable(DBRoute route, String table) {
        try (Connection conn = connect(route); ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
            while (rs.next()) {
                if (rs.getString("TABLE_NAME").equalsIgnoreCase(table)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection conn = connect(route); PreparedStatement st = prepare(conn, sql, params); ResultSet rs = st.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection conn = connect(route); PreparedStatement st = prepare(conn, sql, params)) {
            return st.execute();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (Connection conn = connect(route); PreparedStatement st = conn.prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                bind(st, params);
                st.addBatch();
            }
            return st.executeBatch();
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage() + ": " + sql, e);
        }
    }

    private static PreparedStatement prepare(Connection conn, String sql, Object[] params) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        bind(st, params);
        return st;
    }

    private static void bind(PreparedStatement st, Object[] params) throws SQLException {
        for (int i = 0; params != null && i < params.length; i++) {
            Object p = params[i];
            st.setObject(i + 1, p instanceof java.util.Date && !(p instanceof java.sql.Date) ? new java.sql.Timestamp(((java.util.Date) p).getTime()) : p);
        }
    }
}
