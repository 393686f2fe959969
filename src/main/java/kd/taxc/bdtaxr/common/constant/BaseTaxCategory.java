/*
 * Fixed base tax category ids as boxed Long constants; compare them with equals.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 基础税种 id
 */
public class BaseTaxCategory {
    public static final Long ZZS = 1L;
    public static final Long QYSDS = 3L;
    public static final Long TDZZS = 5L;
}
