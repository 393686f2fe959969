/*
 * Writes one operation log entry through LogServiceHelper, passing the app, form, operation name
 * and description unchanged.
 */
package kd.taxc.bdtaxr.common.util;

import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 操作日志
 */
public class OperatorDialogUtils {

    public static void operateDialog(String appId, String formId, String operationName, String description) {
        LogServiceHelper.addLog(appId, formId, operationName, description);
    }
}
