/*
 * Reads an app parameter for an organisation and wraps it as a successful TaxResult, whatever the
 * value, including null.
 */
package kd.taxc.bdtaxr.common.helper.bos.param;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 系统参数
 */
public class SystemParamDataServiceHelper {

    public static TaxResult<Object> getAppParameter(String appId, String key, Long orgId) {
        return TaxResult.success(SystemParamServiceHelper.getAppParameter(appId, key, orgId));
    }
}
