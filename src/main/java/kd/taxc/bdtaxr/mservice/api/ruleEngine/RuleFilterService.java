package kd.taxc.bdtaxr.mservice.api.ruleEngine;

import kd.taxc.bdtaxr.common.dto.RuleTimeFilterDto;

/**
 * 规则取数的时间过滤
 */
public interface RuleFilterService {

    /** 按高级配置取本期或上期，把日期条件加入过滤条件，并记下该期间的起止日期 */
    void setRuleConfigTimeFilter(RuleTimeFilterDto ruleTimeFilterDto);
}
