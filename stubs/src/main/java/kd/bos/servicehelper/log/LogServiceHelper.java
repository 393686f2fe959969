// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The operation log, kept in memory: app, form, operation name and description of each entry. */
public final class LogServiceHelper {
    private static final List<String[]> LOGS = new CopyOnWriteArrayList<>();

    private LogServiceHelper() {
    }

    public static void addLog(String appId, String formId, String opName, String opDescription) {
        LOGS.add(new String[]{appId, formId, opName, opDescription});
    }

    public static List<String[]> getLogs() {
        return LOGS;
    }
}
