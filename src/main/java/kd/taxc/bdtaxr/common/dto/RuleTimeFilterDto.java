/*
 * Carries the time-filter settings for one rule fetch: the advanced configuration code, the
 * period, the filter list, field naming details and the entry name. The seven-argument constructor
 * fills the core fields. The nine-argument one chains to it and then sets the selected field and
 * the amount field. Only the two dates and those last two fields can change after construction.
 */
package kd.taxc.bdtaxr.common.dto;

import java.util.Date;
import java.util.List;
import java.util.Map;
import kd.bos.orm.query.QFilter;

/**
 * 规则取数的时间过滤参数；起止日期在设置时间过滤后为所取期间的日期
 */
public class RuleTimeFilterDto {
    /**
     * Set at construction; it has no setter.
     */
    private String advancedconf;
    private Date startdate;
    private Date enddate;
    /**
     * The list passed in is stored by reference, so a filter added through getFilterList also
     * appears in the caller's list.
     */
    private List<QFilter> filterList;
    private String fieldsubname;
    /**
     * Stored by reference, like filterList.
     */
    private Map<String, String> fieldMap;
    private String entryName;
    private String selectFieldwithid;
    /**
     * Null unless the nine-argument constructor or setAmountField sets it.
     */
    private String amountField;

    public RuleTimeFilterDto(String advancedconf, Date startdate, Date enddate, List<QFilter> filterList, String fieldsubname, Map<String, String> fieldMap, String entryName) {
        this.advancedconf = advancedconf;
        this.startdate = startdate;
        this.enddate = enddate;
        this.filterList = filterList;
        this.fieldsubname = fieldsubname;
        this.fieldMap = fieldMap;
        this.entryName = entryName;
    }

    public RuleTimeFilterDto(String advancedconf, Date startdate, Date enddate, List<QFilter> filterList, String fieldsubname, Map<String, String> fieldMap, String entryName, String selectFieldwithid, String amountField) {
        // Chaining keeps the seven shared fields assigned in one place, so a change there covers
        // both constructors.
        this(advancedconf, startdate, enddate, filterList, fieldsubname, fieldMap, entryName);
        this.selectFieldwithid = selectFieldwithid;
        this.amountField = amountField;
    }

    public String getAdvancedconf() {
        return advancedconf;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public List<QFilter> getFilterList() {
        return filterList;
    }

    public String getFieldsubname() {
        return fieldsubname;
    }

    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getSelectFieldwithid() {
        return selectFieldwithid;
    }

    public void setSelectFieldwithid(String selectFieldwithid) {
        this.selectFieldwithid = selectFieldwithid;
    }

    public void setAmountField(String amountField) {
        this.amountField = amountField;
    }
}
