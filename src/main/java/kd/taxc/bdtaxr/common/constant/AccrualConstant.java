package kd.taxc.bdtaxr.common.constant;

/**
 * 计提常量
 */
public class AccrualConstant {
    /** 中国税制 */
    public static final long TAXSYSTEM_CHINA = 1L;
    /** 中国税区 */
    public static final long TAXAREAGROUP_CHINA = 1L;
}
