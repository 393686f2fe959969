/*
 * Filters organisations by their taxpayer flag in bastax_taxorg.
 */
package kd.taxc.bdtaxr.common.helper.bastax.taxcorg;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;

/**
 * 税务组织（bastax_taxorg）
 */
public class TaxcOrgDataServiceHelper {

    /** 组织中是否纳税人标志为 isTaxpayer 的税务组织 */
    public static TaxResult<List<Long>> queryTaxcOrgIdsByOrgIdsAndIsTaxpayer(List<Long> orgIds, Long isTaxpayer) {
        // Returns the org field of each matching row, so the result holds only ids taken from
        // orgIds, in query order.
        return TaxResult.success(QueryServiceHelper.query("bastax_taxorg", "org", new QFilter[]{new QFilter("org", QCP.in, orgIds),
                new QFilter("istaxpayer", QCP.equals, isTaxpayer)}).stream().map(o -> o.getLong("org")).collect(Collectors.toList()));
    }
}
