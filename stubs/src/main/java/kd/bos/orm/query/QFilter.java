// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DataStore;

/**
 * A condition on a property path, with the conditions that are joined to it by and/or, left to right.
 * As in SQL, a missing value passes no comparison but "is null".
 */
public class QFilter {
    private String property;
    private String cp;
    private Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** This filter and every filter joined to it, each to be read or changed on its own parts. */
    public QFilter[] recombine() {
        List<QFilter> parts = new ArrayList<>();
        parts.add(this);
        nests.forEach(nest -> parts.addAll(java.util.Arrays.asList(((QFilter) nest[1]).recombine())));
        return parts.toArray(new QFilter[0]);
    }

    /** Whether a row passes; the resolver answers the values that a property path reaches in it. */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = resolver.apply(property).stream().anyMatch(this::matches);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(resolver);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matches(Object actual) {
        String op = cp.trim().toLowerCase();
        switch (op) {
            case "=":
                return value == null ? actual == null : actual != null && DataStore.compare(actual, value) == 0;
            case "!=":
            case "<>":
                return actual != null && (value == null || DataStore.compare(actual, value) != 0);
            case ">":
                return actual != null && DataStore.compare(actual, value) > 0;
            case ">=":
                return actual != null && DataStore.compare(actual, value) >= 0;
            case "<":
                return actual != null && DataStore.compare(actual, value) < 0;
            case "<=":
                return actual != null && DataStore.compare(actual, value) <= 0;
            case "in":
                return values().stream().anyMatch(v -> DataStore.compare(actual, v) == 0);
            case "not in":
                return actual != null && values().stream().noneMatch(v -> DataStore.compare(actual, v) == 0);
            case "like":
                return actual != null && String.valueOf(DataStore.plain(actual)).matches(String.valueOf(value).replaceAll("([\\\\.\\[\\]{}()*+?^$|])", "\\\\$1").replace("%", ".*").replace("_", "."));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unknown compare: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }
}
