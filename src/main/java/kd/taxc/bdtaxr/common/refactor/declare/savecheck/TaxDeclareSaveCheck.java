/*
 * Checks, before a declaration is saved, whether it may be overwritten. It loads the stored record
 * with the response model's id and returns either an error result or an OK result.
 */
package kd.taxc.bdtaxr.common.refactor.declare.savecheck;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;

/**
 * 保存前校验：已审核或已申报的申报表不能覆盖
 */
public class TaxDeclareSaveCheck {

    public BaseResult beforeSaveCheck(Map<String, Object> params, Map<String, String> data, DeclareResponseModel responseModel) {
        DynamicObject declare = BusinessDataServiceHelper.loadSingle(responseModel.getId(), "tcvat_nsrxx");
        // A missing record passes the check. Either an audited bill status of "C" or a declare
        // status of "declared" is enough on its own to block the save.
        if (declare != null && ("C".equals(declare.getString("billstatus")) || "declared".equals(declare.getString("declarestatus")))) {
            return new BaseResult(BaseResult.ERROR, ResManager.loadKDString("申报表已审核或已申报，不能重新生成", "TaxDeclareSaveCheck_0", "taxc-bdtaxr-common"));
        }
        return new BaseResult(BaseResult.OK, null);
    }
}
