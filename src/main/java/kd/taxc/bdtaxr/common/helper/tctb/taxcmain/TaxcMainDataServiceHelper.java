/*
 * Loads tax main records from tctb_tax_main for a set of organisations.
 */
package kd.taxc.bdtaxr.common.helper.tctb.taxcmain;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 纳税主体（tctb_tax_main）
 */
public class TaxcMainDataServiceHelper {

    /** 组织的纳税主体，不论状态；selectFields 为空时取全部字段 */
    public static TaxResult<List<DynamicObject>> queryTaxcMainByOrgIdsWithNoStatus(List<Long> orgIds, String selectFields) {
        // A null selectFields becomes "" before loading, and the result is a fixed-size list over
        // the loaded array.
        return TaxResult.success(Arrays.asList(BusinessDataServiceHelper.load("tctb_tax_main", selectFields == null ? "" : selectFields, new QFilter[]{new QFilter("org", QCP.in, orgIds)})));
    }
}
