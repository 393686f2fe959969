/*
 * Holds data-direction codes; POSITIVE carries the string code "1", read through getCode.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 取数方向：正向取原值，其他取反
 */
public enum DataDirection {
    POSITIVE("1");

    private final String code;

    DataDirection(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
