/*
 * Finds the organisation that has no parent in bos_org and returns its id.
 */
package kd.taxc.bdtaxr.common.helper.bos.view;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 组织视图
 */
public class ViewDataServiceHelper {

    /** 根组织：没有上级的组织（bos_org）；没有时数据为 null */
    public static TaxResult<Long> getRootOrgId() {
        // is_null on parent selects top-level rows, and queryOne gives one of them.
        DynamicObject root = QueryServiceHelper.queryOne("bos_org", "id", new QFilter[]{new QFilter("parent", QCP.is_null, null)});
        return TaxResult.success(root == null ? null : root.getLong("id"));
    }
}
