/*
 * Builds the filter list for a new-balance query by copying the caller's filters and adding a
 * period condition resolved to bd_period ids through GlBalanceService.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.TdmBalanceFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class TdmBalanceFilterServiceImpl implements TdmBalanceFilterService {

    @Override
    public List<QFilter> buildBalanceNewFilter(Date startdate, Date enddate, List<QFilter> filters, String selectFields, QFilter extFilter) {
        // A copy, so the caller's list is not changed.
        List<QFilter> result = new ArrayList<>(filters);
        // A period qualifies only if it lies wholly inside the range: it begins on or after the
        // start day and ends on or before the end day.
        QFilter periodFilter = new QFilter("begindate", QCP.large_than_or_equals, DateUtils.getDayFirst(startdate))
                .and(new QFilter("enddate", QCP.less_than_or_equals, DateUtils.getDayLast(enddate)));
        // If no period lies in the range, the in-filter receives an empty id list.
        result.add(new QFilter("period", QCP.in, ServiceFactory.getService(GlBalanceService.class).getBdPeriod(periodFilter)));
        if (extFilter != null) {
            result.add(extFilter);
        }
        return result;
    }
}
