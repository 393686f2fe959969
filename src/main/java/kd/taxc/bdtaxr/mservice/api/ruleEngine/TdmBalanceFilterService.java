package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.util.Date;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 新余额表的过滤条件
 */
public interface TdmBalanceFilterService {

    /** 过滤条件加上起止日期内的会计期间；extFilter 为空时不加 */
    List<QFilter> buildBalanceNewFilter(Date startdate, Date enddate, List<QFilter> filters, String selectFields, QFilter extFilter);
}
