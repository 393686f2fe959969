/*
 * Loads organisation mapping records from tctb_org_mapping for a set of organisations.
 */
package kd.taxc.bdtaxr.common.helper.tctb.orgmapping;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务组织映射关系（tctb_org_mapping）
 */
public class TaxcOrgMappingDataServiceHelper {

    /** 组织的映射关系 */
    public static TaxResult<List<DynamicObject>> getOrgMappingByOrgIds(List<Long> orgIds) {
        // load fills only the listed fields, and Arrays.asList wraps the array as a fixed-size
        // list, so add or remove throws UnsupportedOperationException.
        return TaxResult.success(Arrays.asList(BusinessDataServiceHelper.load("tctb_org_mapping", "id,org,number,billstatus,status", new QFilter[]{new QFilter("org", QCP.in, orgIds)})));
    }
}
