/*
 * Lists organisation initialisation tasks, each tied to the entity id of the bill it maintains.
 */
package kd.taxc.bdtaxr.formplugin.init;

import java.util.Arrays;
import java.util.List;

/**
 * 组织初始化配置任务与其单据
 */
public enum OrgInitConfigItemEnum {
    /** 纳税主体信息 */
    TAX_MAIN("tctb_tax_main"),
    /** 税务组织映射关系 */
    ORG_MAPPING("tctb_org_mapping"),
    /** 税务参数配置 */
    ORG_PARAM("tctb_taxparam_apply");

    private final String meta;

    OrgInitConfigItemEnum(String meta) {
        this.meta = meta;
    }

    public String getMeta() {
        return meta;
    }

    /** 提交前须为暂存状态的任务单据 */
    public static List<OrgInitConfigItemEnum> queryNeedBillStatusItem() {
        // Returns every constant in declaration order. Arrays.asList gives a fixed-size list, so
        // callers cannot add or remove entries.
        return Arrays.asList(TAX_MAIN, ORG_MAPPING, ORG_PARAM);
    }
}
