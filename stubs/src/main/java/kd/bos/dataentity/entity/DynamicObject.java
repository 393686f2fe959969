// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * A row of an entity. Lenient: setting an undeclared property adds it to the row and its type. Dotted names follow
 * referenced rows; a referenced row that lacks a field is read from its stored copy.
 */
public class DynamicObject extends DataEntityBase {
    final Map<String, Object> values = new LinkedHashMap<>();
    private final DynamicObjectType type;
    Object parent;

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getParent() {
        return parent;
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name);
    }

    /** The value of one segment of a path; "x_id" is the id of the row referenced by x. */
    Object prop(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        if (name.endsWith("_id") && values.get(name.substring(0, name.length() - 3)) instanceof DynamicObject) {
            return ((DynamicObject) values.get(name.substring(0, name.length() - 3))).getPkValue();
        }
        DynamicObject stored = getPkValue() == null ? null : DataStore.find(type.getName(), getPkValue());
        return stored == null || stored == this ? null : stored.values.get(name);
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return prop(name);
        }
        Object head = get(name.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot < 0 || values.containsKey(name)) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).setParent(this);
            }
            if (dot < 0 && !type.getProperties().containsKey(name)) {
                type.addProperty(new DynamicProperty(name, value == null ? Object.class : value.getClass(), name));
            }
            values.put(name, value);
            return;
        }
        String head = name.substring(0, dot);
        Object row = get(head);
        if (!(row instanceof DynamicObject)) {
            row = new DynamicObject(new DynamicObjectType(head));
            values.put(head, row);
        }
        ((DynamicObject) row).set(name.substring(dot + 1), value);
    }

    public String getString(String name) {
        Object v = DataStore.plain(get(name));
        return v == null ? null : v instanceof Date ? DataStore.formatDate((Date) v) : v.toString();
    }

    public long getLong(String name) {
        BigDecimal v = DataStore.toNumber(DataStore.plain(get(name)));
        return v == null ? 0L : v.longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        BigDecimal v = DataStore.toNumber(DataStore.plain(get(name)));
        return v == null ? BigDecimal.ZERO : v;
    }

    public Date getDate(String name) {
        return DataStore.toDate(get(name));
    }

    public boolean getBoolean(String name) {
        return DataStore.toBoolean(get(name));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v == null) {
            v = new DynamicObjectCollection(new DynamicObjectType(name), this);
            values.put(name, v);
        }
        return (DynamicObjectCollection) v;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
