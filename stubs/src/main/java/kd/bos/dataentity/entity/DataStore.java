// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * The in-memory data store behind the service helpers: rows of each entity by id, and the query
 * engine (paths through references and entries, filters, flat query rows, order-by).
 */
public final class DataStore {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    private static final Map<String, String> LIST_FORMS = new ConcurrentHashMap<>();

    private DataStore() {
    }

    /** Set-up of host data: forgets every stored row. */
    public static void clear() {
        TABLES.clear();
        LIST_FORMS.clear();
    }

    /** Set-up of host data: a list form shows the rows of its bill, so both names reach them. */
    public static void registerListForm(String listForm, String bill) {
        LIST_FORMS.put(listForm, bill);
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(LIST_FORMS.getOrDefault(entity, entity), k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static Object key(Object pk) {
        BigDecimal n = toNumber(plain(pk));
        return n == null ? pk : (Object) n.longValue();
    }

    static DynamicObject find(String entity, Object pk) {
        Map<Object, DynamicObject> rows = TABLES.get(LIST_FORMS.getOrDefault(entity, entity));
        return rows == null || pk == null ? null : rows.get(key(pk));
    }

    public static DynamicObject loadSingle(String entity, Object pk) {
        DynamicObject row = find(entity, pk);
        return row == null ? null : copy(row, null);
    }

    public static DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            table(row.getDataEntityType().getName()).put(key(row.getPkValue()), copy(row, null));
        }
        return rows;
    }

    private static void assignIds(DynamicObject row) {
        Object pk = row.getPkValue();
        BigDecimal n = toNumber(pk);
        if (pk == null || "".equals(pk) || n != null && n.signum() == 0) {
            row.values.put("id", ID.genLongId());
        }
        for (Object v : row.values.values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(DataStore::assignIds);
            }
        }
    }

    public static void delete(String entity, Object[] pks) {
        Arrays.stream(pks).forEach(pk -> table(entity).remove(key(pk)));
    }

    private static DynamicObject copy(DynamicObject row, Object parent) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), copy);
                ((DynamicObjectCollection) v).forEach(e -> rows.add(copy(e, copy)));
                v = rows;
            }
            copy.values.put(k, v);
        });
        copy.parent = parent;
        return copy;
    }

    private static List<DynamicObject> rows(String entity) {
        synchronized (table(entity)) {
            return new ArrayList<>(table(entity).values());
        }
    }

    /** Copies of the headers that pass the filters; an entry filter passes when any entry row does. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject header : rows(entity)) {
            if (test(filters, header, null, null)) {
                result.add(copy(header, null));
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** Flat rows keyed by the selected names; selecting a field of an entry gives a row per entry row. */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy) {
        DynamicObjectCollection result = new DynamicObjectCollection(new DynamicObjectType(""), null);
        for (DynamicObject header : rows(entity)) {
            List<String[]> columns = columns(entity, header, fields);
            String entry = null;
            for (String[] column : columns) {
                String head = column[0].split("\\.")[0];
                if (entry == null && header.prop(head) instanceof DynamicObjectCollection) {
                    entry = head;
                }
            }
            List<DynamicObject> pins = entry == null ? Collections.singletonList(null) : (DynamicObjectCollection) header.prop(entry);
            if (pins.isEmpty()) {
                pins = Collections.singletonList(null);
            }
            for (DynamicObject pin : pins) {
                if (test(filters, header, entry, pin)) {
                    DynamicObject row = new DynamicObject(result.getDynamicObjectType());
                    for (String[] column : columns) {
                        List<Object> values = resolve(header, column[0], entry, pin);
                        row.values.put(column[1], values.isEmpty() ? null : plain(values.get(0)));
                    }
                    result.add(row);
                }
            }
        }
        sort(result, orderBy);
        return result;
    }

    /** The selected paths and their names; a path may start with the entity's own name. */
    private static List<String[]> columns(String entity, DynamicObject header, String fields) {
        List<String[]> columns = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty()) {
            header.values.forEach((k, v) -> {
                if (!(v instanceof DynamicObjectCollection)) {
                    columns.add(new String[]{k, k});
                }
            });
            return columns;
        }
        for (String field : fields.split(",")) {
            String[] parts = field.trim().replaceFirst("^" + java.util.regex.Pattern.quote(entity) + "\\.", "").split("(?i)\\s+as\\s+");
            columns.add(new String[]{parts[0].trim(), parts[parts.length - 1].trim()});
        }
        return columns;
    }

    private static boolean test(QFilter[] filters, DynamicObject header, String entry, DynamicObject pin) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> resolve(header, path, entry, pin))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The values a path reaches: the pinned entry row, or every row of an entry that is not pinned. */
    private static List<Object> resolve(DynamicObject header, String path, String entry, DynamicObject pin) {
        List<Object> current = Collections.singletonList(header);
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o instanceof DynamicObject ? ((DynamicObject) o).prop(segments[i]) : null;
                if (v instanceof DynamicObjectCollection && i == 0 && segments[i].equals(entry)) {
                    next.add(pin);
                } else if (v instanceof DynamicObjectCollection) {
                    next.addAll((DynamicObjectCollection) v);
                } else {
                    next.add(v);
                }
            }
            current = next;
        }
        return current;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            c = words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        rows.sort(order);
    }

    /** A referenced row stands for its id. */
    public static Object plain(Object v) {
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    public static BigDecimal toNumber(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    public static Date toDate(Object v) {
        if (v instanceof Date || v == null) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String text = v.toString().trim();
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern).parse(text);
            } catch (ParseException e) {
                // the next pattern
            }
        }
        return null;
    }

    public static String formatDate(Date date) {
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
    }

    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        BigDecimal n = toNumber(v);
        return n != null ? n.signum() != 0 : v != null && "true".equalsIgnoreCase(v.toString().trim());
    }

    /** Numbers and numeric text as numbers, dates by time, booleans as booleans, the rest as text. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return Long.compare(x.getTime(), y.getTime());
            }
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        return x != null && y != null ? x.compareTo(y) : a.toString().compareTo(b.toString());
    }
}
