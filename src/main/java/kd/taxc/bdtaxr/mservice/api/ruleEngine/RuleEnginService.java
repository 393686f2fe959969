/*
 * Declares the rule-engine fetch, plus two amount methods taking a detail total, data direction,
 * data type and tax rate; the second also takes a yz tax rate.
 */
package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import java.math.BigDecimal;

import kd.taxc.bdtaxr.common.dto.RuleEngineDto;

/**
 * 规则引擎取数服务
 */
public interface RuleEnginService {

    /** 按规则设置取数，每条规则一行 dto 实体类型的数据 */
    Object getRuleEnginData(RuleEngineDto ruleEngineDto);

    BigDecimal getAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate);

    BigDecimal getLvtYzAmount(BigDecimal detailTotalamount, String datadirection, String datatype, BigDecimal taxrate, BigDecimal yzTaxRate);
}
