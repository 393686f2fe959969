/*
 * Reads one app parameter for an organisation through SystemParamServiceHelper and returns it
 * untyped.
 */
package kd.taxc.bdtaxr.common.util.param;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 应用参数
 */
public class SystemParamUtil {

    public static Object getAppParameter(String appId, String key, Long orgId) {
        return SystemParamServiceHelper.getAppParameter(appId, key, orgId);
    }
}
