// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper.parameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The apps' parameters per org, kept in memory; a parameter never set answers null. */
public final class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new ConcurrentHashMap<>();

    private SystemParamServiceHelper() {
    }

    public static Object getAppParameter(String appId, String key, Long orgId) {
        return PARAMETERS.get(appId + "/" + orgId + "/" + key);
    }

    public static void setAppParameter(String appId, String key, Long orgId, Object value) {
        PARAMETERS.put(appId + "/" + orgId + "/" + key, value);
    }
}
