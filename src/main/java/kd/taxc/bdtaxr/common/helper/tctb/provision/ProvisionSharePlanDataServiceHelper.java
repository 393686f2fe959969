/*
 * Reads the provision share plans of one tax category for several organisations.
 */
package kd.taxc.bdtaxr.common.helper.tctb.provision;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 计提分摊方案（tctb_provision_share_plan）
 */
public class ProvisionSharePlanDataServiceHelper {

    /** 组织与税种的分摊方案，每条规则一行 */
    public static TaxResult<DynamicObjectCollection> queryProvisionSharePlanByOrgIdsAndCategoryId(List<Long> orgIds, Long categoryId) {
        // The query reaches into ruleentity.rule, so a plan appears once per rule entry, each row
        // carrying that rule's isdimprovision and provisiondimension; group the rows by id to get
        // one per plan.
        return TaxResult.success(QueryServiceHelper.query("tctb_provision_share_plan", "id,org,taxcategory,ruleentity.rule.isdimprovision,ruleentity.rule.provisiondimension",
                new QFilter[]{new QFilter("org", QCP.in, orgIds), new QFilter("taxcategory", QCP.equals, categoryId)}));
    }
}
