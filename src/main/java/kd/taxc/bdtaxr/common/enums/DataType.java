/*
 * Maps each amount-conversion type to its lowercase string code, which getCode returns.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 金额换算类型
 */
public enum DataType {
    /** 价税分离去税 */
    JSFLQS("jsflqs"),
    /** 残疾人按数量去税 */
    CYSLDSQS("cysldsqs"),
    /** 数额反算含税金额 */
    SEHSHSJ("sehshsj");

    private final String code;

    DataType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
