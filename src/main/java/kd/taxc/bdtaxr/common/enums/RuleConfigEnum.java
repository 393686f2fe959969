/*
 * Lists the advanced-configuration codes a rule may carry; getRuleConfigCode returns the lowercase
 * string used to compare against configuration values.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 取数规则的高级配置
 */
public enum RuleConfigEnum {
    /** 上期期末数：取上一期间 */
    SQQMS("sqqms"),
    /** 期初余额 */
    QCYE("qcye"),
    /** 期末余额 */
    QMYE("qmye");

    private final String ruleConfigCode;

    RuleConfigEnum(String ruleConfigCode) {
        this.ruleConfigCode = ruleConfigCode;
    }

    public String getRuleConfigCode() {
        return ruleConfigCode;
    }
}
