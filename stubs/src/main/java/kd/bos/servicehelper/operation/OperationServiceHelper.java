// Stand-in for the host platform's API (kd.bos): not the platform itself, only the members this app calls, working in memory.
package kd.bos.servicehelper.operation;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;

/**
 * Runs the standard bill operations on stored rows: submit (status A to B), unsubmit (B to A),
 * audit (B to C), unaudit (C to B), on the row's billstatus (or status, for base
 * data that has no billstatus). A row not found or in the wrong status is an error of the result
 * for its pk; the others are its success pks.
 */
public final class OperationServiceHelper {
    private static final Map<String, String[]> STATUS = Map.of(
            "submit", new String[]{"A", "B"}, "unsubmit", new String[]{"B", "A"},
            "audit", new String[]{"B", "C"}, "unaudit", new String[]{"C", "B"});

    private OperationServiceHelper() {
    }

    public static OperationResult executeOperate(String operation, String entity, Object[] pks, OperateOption option) {
        OperationResult result = new OperationResult();
        StringBuilder messages = new StringBuilder();
        for (Object pk : pks) {
            DynamicObject row = DataStore.loadSingle(entity, pk);
            String[] status = STATUS.get(operation);
            String field = row != null && !row.containsProperty("billstatus") && row.containsProperty("status") ? "status" : "billstatus";
            String error = row == null ? "data " + pk + " not found"
                    : status != null && !status[0].equals(row.getString(field)) ? "data " + pk + " is not in status " + status[0] : null;
            if (error != null) {
                ValidationErrorInfo info = new ValidationErrorInfo();
                info.setPkValue(pk);
                info.setMessage(error);
                info.setLevel(ErrorLevel.Error);
                result.getAllErrorInfo().add(info);
                messages.append(error).append('\n');
                continue;
            }
            if (status != null) {
                row.set(field, status[1]);
            }
            DataStore.save(new DynamicObject[]{row});
            result.getSuccessPkIds().add(pk);
        }
        result.setSuccess(result.getAllErrorInfo().isEmpty());
        result.setMessage(messages.length() == 0 ? null : messages.toString().trim());
        return result;
    }
}
