/*
 * Maps a year-level entity type to the name of its entry type.
 */
package kd.taxc.bdtaxr.common.enums;

/**
 * 年度取数的实体类型与其明细类型
 */
public enum YearProfitRuleTypeEnum {
    PROFITS("tccit_year_profits_accdet", "profits");

    private final String entityType;
    private final String entryType;

    YearProfitRuleTypeEnum(String entityType, String entryType) {
        this.entityType = entityType;
        this.entryType = entryType;
    }

    public String getEntryType() {
        return entryType;
    }

    public static YearProfitRuleTypeEnum get(String entityType) {
        for (YearProfitRuleTypeEnum value : values()) {
            // The match is exact and case-sensitive; "tccit_year_profits_accdet" gives PROFITS,
            // and any other value or null gives null.
            if (value.entityType.equals(entityType)) {
                return value;
            }
        }
        return null;
    }
}
