// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** Options of an operation: named text variables. */
public class OperateOption {
    private final Map<String, String> variables = new HashMap<>();

    public static OperateOption create() {
        return new OperateOption();
    }

    public String getVariableValue(String name) {
        String value = variables.get(name);
        if (value == null) {
            throw new IllegalArgumentException("no option " + name);
        }
        return value;
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }
}
