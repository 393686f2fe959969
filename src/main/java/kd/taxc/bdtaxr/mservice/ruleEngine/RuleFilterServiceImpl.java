/*
 * Adjusts a rule's date range and turns it into query filters, writing both back into the same
 * dto. The adjusted dates replace the dto's dates, and new QFilters are appended to the dto's own
 * filter list. For SQQMS the range moves to the equally long span just before it. For a
 * new-balance QCYE or QMYE rule it shrinks to one calendar month. Otherwise it stays as given. The
 * filter uses a mapped date field, or year and month fields.
 */
package kd.taxc.bdtaxr.mservice.ruleEngine;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;
import kd.taxc.bdtaxr.common.enums.RuleConfigEnum;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.GlBalanceService;
import kd.taxc.bdtaxr.mservice.api.ruleEngine.RuleFilterService;
import kd.taxc.bdtaxr.servicehelper.ServiceFactory;

public class RuleFilterServiceImpl implements RuleFilterService {

    /**
     * 上期期末数取上一个同样长的期间，新余额表的期初、期末余额取首、末月，其他取本期；按数据源的日期字段，或年、月字段过滤
     */
    @Override
    public void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto) {
        Date startdate = ruleTimeFilterDto.getStartdate();
        Date enddate = ruleTimeFilterDto.getEnddate();
        if (RuleConfigEnum.SQQMS.getRuleConfigCode().equals(ruleTimeFilterDto.getAdvancedconf())) {
            // Counts calendar months inclusively: months 4 to 6 of one year give 0*12+6-4+1=3.
            int months = (DateUtils.getYearOfDate(enddate) - DateUtils.getYearOfDate(startdate)) * 12
                    + DateUtils.getMonthOfDate(enddate) - DateUtils.getMonthOfDate(startdate) + 1;
            // For months 4 to 6, end becomes one millisecond before the start day begins and start
            // moves back 3 months to month 1, covering months 1 to 3.
            enddate = new Date(DateUtils.getDayFirst(startdate).getTime() - 1);
            startdate = DateUtils.addMonth(startdate, -months);
        } else if (ServiceFactory.getService(GlBalanceService.class).tdmBalanceNew(ruleTimeFilterDto.getFieldsubname(), ruleTimeFilterDto.getAdvancedconf())) {
            // 新余额表的期初余额取第一个月，期末余额取最后一个月
            Calendar month = Calendar.getInstance();
            // QCYE anchors on the start month; otherwise, which here can only be QMYE, on the end
            // month.
            month.setTime(DateUtils.trunc(RuleConfigEnum.QCYE.getRuleConfigCode().equals(ruleTimeFilterDto.getAdvancedconf()) ? startdate : enddate));
            month.set(Calendar.DAY_OF_MONTH, 1);
            startdate = month.getTime();
            // One millisecond before the next month's first day, so the range covers exactly that
            // calendar month.
            enddate = new Date(DateUtils.addMonth(startdate, 1).getTime() - 1);
        }
        // Written back before building filters so later steps, such as the balance queries, see
        // the adjusted range.
        ruleTimeFilterDto.setStartdate(startdate);
        ruleTimeFilterDto.setEnddate(enddate);
        Map<String, String> fieldMap = ruleTimeFilterDto.getFieldMap();
        List<QFilter> filterList = ruleTimeFilterDto.getFilterList();
        String dateField = fieldMap.get("datastate");
        String yearField = fieldMap.get("yearstate");
        String monthField = fieldMap.get("monthstate");
        // A date field takes precedence; year and month fields are used only when no date field is
        // mapped, and nothing is added if neither is.
        if (dateField != null) {
            filterList.add(new QFilter(dateField, QCP.large_than_or_equals, DateUtils.getDayFirst(startdate)));
            filterList.add(new QFilter(dateField, QCP.less_than_or_equals, DateUtils.getDayLast(enddate)));
        } else if (yearField != null) {
            // The year comes from startdate alone, while months are bounded by the start and end
            // months.
            filterList.add(new QFilter(yearField, QCP.equals, DateUtils.getYearOfDate(startdate)));
            if (monthField != null) {
                filterList.add(new QFilter(monthField, QCP.large_than_or_equals, DateUtils.getMonthOfDate(startdate)));
                filterList.add(new QFilter(monthField, QCP.less_than_or_equals, DateUtils.getMonthOfDate(enddate)));
            }
        }
    }
}
