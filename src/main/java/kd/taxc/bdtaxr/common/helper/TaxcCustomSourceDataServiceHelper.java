/*
 * Sums declared cell values for an organisation and a period. It first finds the matching
 * declaration headers and then adds up their detail rows in tpo_declare_detail_tsd.
 */
package kd.taxc.bdtaxr.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 自定义数据源的申报数据
 */
public class TaxcCustomSourceDataServiceHelper {

    /**
     * 组织在期间内的申报数据（selectKeyEntity）中单元格 selectKey 的合计；selectKey 为 value 时合计全部单元格
     */
    public static BigDecimal queryBizDataRetSum(Long orgId, Date startdate, Date enddate, Long tableId, String selectKey, String selectKeyEntity,
                                                String whereFilter, String accesslogic, Long categoryId) {
        // A header matches only when its whole period lies inside the range: skssqq on or after
        // startdate and skssqz on or before enddate.
        QFilter[] headerFilters = {new QFilter("org", QCP.equals, orgId), new QFilter("skssqq", QCP.large_than_or_equals, startdate),
                new QFilter("skssqz", QCP.less_than_or_equals, enddate)};
        List<Long> ids = QueryServiceHelper.query(selectKeyEntity, "id", headerFilters).stream().map(h -> h.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("sbbid", QCP.in, ids);
        // The literal selectKey "value" skips the cell filter, so every cell of the found headers
        // is summed.
        if (!"value".equals(selectKey)) {
            filter.and(new QFilter("cellkey", QCP.equals, selectKey));
        }
        // The sum starts at zero, so no matching rows gives 0; a row whose value is null would
        // make add throw.
        return QueryServiceHelper.query("tpo_declare_detail_tsd", "value", new QFilter[]{filter}).stream()
                .map(d -> d.getBigDecimal("value")).reduce(BigDecimal.ZERO, BigDecimal::add);
    }
}
