/*
 * Answers balance questions for the rule engine. It tells whether a rule reads the QCYE or QMYE
 * balance from gl_balance or tdm_balance_new. It trims a queried range of balance rows down to one
 * period. It resolves bd_period ids for a filter. RuleFilterServiceImpl and
 * TdmBalanceFilterServiceImpl reach it through ServiceFactory.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;

public class GlBalanceServiceImpl implements GlBalanceService {

    @Override
    public boolean financeBeginEnd(String fieldsubname, String advancedconf) {
        // Source name and config must both match; gl_balance with QCYE gives true here, while
        // tdm_balance_new with QCYE satisfies only tdmBalanceNew.
        return "gl_balance".equals(fieldsubname) && isBalance(advancedconf);
    }

    @Override
    public boolean tdmBalanceNew(String fieldsubname, String advancedconf) {
        return "tdm_balance_new".equals(fieldsubname) && isBalance(advancedconf);
    }

    private boolean isBalance(String advancedconf) {
        // Only the QCYE and QMYE codes count; any other config, or null, returns false.
        return RuleConfigEnum.QCYE.getRuleConfigCode().equals(advancedconf) || RuleConfigEnum.QMYE.getRuleConfigCode().equals(advancedconf);
    }

    /**
     * 期初余额取期间内第一个会计期间的余额行，期末余额取最后一个
     */
    @Override
    public DynamicObjectCollection queryAccountingList(RuleTimeFilterDto ruleTimeFilterDto) {
        // The period's begin date is selected as an alias so rows can be grouped by period below.
        DynamicObjectCollection rows = QueryServiceHelper.query(ruleTimeFilterDto.getEntryName(), ruleTimeFilterDto.getSelectFieldwithid() + ",period.begindate as periodbegindate",
                ruleTimeFilterDto.getFilterList().toArray(new QFilter[0]));
        Comparator<Date> order = Comparator.naturalOrder();
        if (RuleConfigEnum.QMYE.getRuleConfigCode().equals(ruleTimeFilterDto.getAdvancedconf())) {
            order = order.reversed();
        }
        // Under natural order min picks the earliest period, under reversed order the latest; with
        // periods January, February and March, QMYE gives March. Rows without a period date are
        // skipped.
        Date period = rows.stream().map(r -> r.getDate("periodbegindate")).filter(d -> d != null).min(order).orElse(null);
        // Keeps only rows of the chosen period, comparing millisecond times; if no row has a
        // period date, period is null and every row is removed, giving an empty collection.
        rows.removeIf(r -> period == null || r.getDate("periodbegindate") == null || r.getDate("periodbegindate").getTime() != period.getTime());
        return rows;
    }

    @Override
    public List<Long> getBdPeriod(QFilter filter) {
        return QueryServiceHelper.query("bd_period", "id", new QFilter[]{filter}).stream().map(p -> p.getLong("id")).collect(Collectors.toList());
    }
}
