// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.orm.query;

public final class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String large_than_or_equals = ">=";
    public static final String less_than_or_equals = "<=";
    public static final String in = "in";
    public static final String not_in = "not in";
    public static final String is_null = "is null";

    private QCP() {
    }
}
