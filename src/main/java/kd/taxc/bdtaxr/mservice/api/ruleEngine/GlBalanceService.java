package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;

/**
 * 科目余额表取数
 */
public interface GlBalanceService {

    /** 是否取科目余额表的期初/期末余额 */
    boolean financeBeginEnd(String fieldsubname, String advancedconf);

    /** 是否取新余额表的期初/期末余额 */
    boolean tdmBalanceNew(String fieldsubname, String advancedconf);

    /** 期间的余额行 */
    DynamicObjectCollection queryAccountingList(RuleTimeFilterDto ruleTimeFilterDto);

    /** 符合条件的会计期间 id */
    List<Long> getBdPeriod(QFilter filter);
}
