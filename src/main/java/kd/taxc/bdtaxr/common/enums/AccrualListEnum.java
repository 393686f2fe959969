/*
 * Maps a base tax category, with an optional account set type, to its accrual list. Each entry
 * gives the draft entity, a provision item number, whether provision is made by dimension, and the
 * owning app. Lookups scan values() in declaration order and return the first match or null. The
 * enterprise income tax category appears three times, told apart by the account set types "", "1"
 * and "2".
 */
package kd.taxc.bdtaxr.common.enums;

import java.util.Objects;

import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;

/**
 * 计提清单：基础税种、账套类型、计提底稿、计提事项编码、是否按维度计提与所属应用
 */
public enum AccrualListEnum {
    /**
     * An empty string means the entry has no account set type; lookups treat a null or blank
     * argument as this empty value.
     */
    ZZS(BaseTaxCategory.ZZS, "", "tcvat_jt_draft", "", true, "tcvat"),
    QYSDSJB(BaseTaxCategory.QYSDS, "", "tccit_sjjt_list", "", false, "tccit"),
    /**
     * SDSJT_BD and SDSJT_JT share a draft entity and app and differ only in account set type.
     */
    SDSJT_BD(BaseTaxCategory.QYSDS, "1", "itp_draft_query_list", "", false, "itp"),
    SDSJT_JT(BaseTaxCategory.QYSDS, "2", "itp_draft_query_list", "", false, "itp"),
    TDZZS(BaseTaxCategory.TDZZS, "", "tcret_tdzzs_jt_draft", "JTSX-TDZZS", true, "tcret");

    private final long baseTaxId;
    private final String accountsettype;
    private final String entryentity;
    /**
     * Empty unless the row defines a provision item number, as TDZZS does.
     */
    private final String provistonItemNumber;
    private final boolean dimprovision;
    private final String appId;

    AccrualListEnum(long baseTaxId, String accountsettype, String entryentity, String provistonItemNumber, boolean dimprovision, String appId) {
        this.baseTaxId = baseTaxId;
        this.accountsettype = accountsettype;
        this.entryentity = entryentity;
        this.provistonItemNumber = provistonItemNumber;
        this.dimprovision = dimprovision;
        this.appId = appId;
    }

    public long getBaseTaxId() {
        return baseTaxId;
    }

    public String getEntryentity() {
        return entryentity;
    }

    public String getProvistonItemNumber() {
        return provistonItemNumber;
    }

    public boolean isDimprovision() {
        return dimprovision;
    }

    public String getAppId() {
        return appId;
    }

    /** 按税种与账套类型（空即无账套类型） */
    public static AccrualListEnum valueOfBaseTaxIdAndAccountsettype(long baseTaxId, String accountsettype) {
        for (AccrualListEnum value : values()) {
            // trimToEmpty turns null or "  " into "", so (QYSDS, null) returns QYSDSJB, while " 1
            // " becomes "1" and returns SDSJT_BD.
            if (value.baseTaxId == baseTaxId && Objects.equals(value.accountsettype, StringUtils.trimToEmpty(accountsettype))) {
                return value;
            }
        }
        return null;
    }

    /** 税种的第一个计提清单 */
    public static AccrualListEnum valueOfBaseTaxId(long baseTaxId) {
        // Account set type is ignored, so QYSDS always returns QYSDSJB, the first one declared;
        // reordering the constants changes this result.
        for (AccrualListEnum value : values()) {
            if (value.baseTaxId == baseTaxId) {
                return value;
            }
        }
        return null;
    }
}
