/*
 * Finds the default accounting organisation for a tax organisation in tctb_org_relation.
 */
package kd.taxc.bdtaxr.common.helper.bos.orgrelation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务组织与核算组织的关系（tctb_org_relation）
 */
public class OrgRelationDataServiceHelper {

    /** 税务组织的默认核算组织；没有时数据为 null */
    public static TaxResult<Long> getDefaultAccountingOrgIdByTaxcOrgId(Long taxcOrgId) {
        // Both conditions must hold: the tax organisation matches and isdefault is true.
        DynamicObject relation = QueryServiceHelper.queryOne("tctb_org_relation", "accountorg", new QFilter[]{new QFilter("taxorg", QCP.equals, taxcOrgId),
                new QFilter("isdefault", QCP.equals, Boolean.TRUE)});
        // The result is always marked as a success, so callers must check getData for null rather
        // than isSuccess.
        return TaxResult.success(relation == null ? null : relation.getLong("accountorg"));
    }
}
