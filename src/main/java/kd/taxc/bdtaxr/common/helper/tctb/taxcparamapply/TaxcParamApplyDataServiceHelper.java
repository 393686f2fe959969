/*
 * Loads tax parameter applications from tctb_taxparam_apply for a set of organisations.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcparamapply;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务参数申请（tctb_taxparam_apply）
 */
public class TaxcParamApplyDataServiceHelper {

    /** 组织的参数申请单 */
    public static TaxResult<List<DynamicObject>> getTaxcParamApplyByOrgIds(List<Long> orgIds) {
        // The array from load is wrapped as a fixed-size list, so add or remove throws
        // UnsupportedOperationException.
        return TaxResult.success(Arrays.asList(BusinessDataServiceHelper.load("tctb_taxparam_apply", "id,org,number,billstatus,status", new QFilter[]{new QFilter("org", QCP.in, orgIds)})));
    }
}
