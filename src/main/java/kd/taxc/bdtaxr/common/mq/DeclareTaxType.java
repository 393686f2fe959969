/*
 * Maps tax type codes from payment records to a localized base tax name.
 */
package kd.taxc.bdtaxr.common.mq;

import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;

/**
 * 缴款记录的税种与其基础税种名称
 */
public enum DeclareTaxType {
    FCS("fcs", new MultiLangEnumBridge("房产税", "DeclareTaxType_0", "taxc-bdtaxr-common")),
    CZTDSYS("cztdsys", new MultiLangEnumBridge("城镇土地使用税", "DeclareTaxType_1", "taxc-bdtaxr-common"));

    private final String taxType;
    private final MultiLangEnumBridge baseName;

    DeclareTaxType(String taxType, MultiLangEnumBridge baseName) {
        this.taxType = taxType;
        this.baseName = baseName;
    }

    /** 缴款记录税种对应的基础税种名称；没有时为 null */
    public static MultiLangEnumBridge nssbMatchBaseName(String taxType) {
        for (DeclareTaxType value : values()) {
            // The match ignores case, so "FCS" and "fcs" both find the same entry; a null taxType
            // makes equalsIgnoreCase false for every value, and the method returns null.
            if (value.taxType.equalsIgnoreCase(taxType)) {
                return value.baseName;
            }
        }
        return null;
    }
}
