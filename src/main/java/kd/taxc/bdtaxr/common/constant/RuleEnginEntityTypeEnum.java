/*
 * Maps each rule-engine fetch type to the entity name it reads, one fixed string per constant,
 * returned by getEntityType.
 */
package kd.taxc.bdtaxr.common.constant;

/**
 * 规则引擎的取数类型：决定结果行的明细类型与项目编码
 */
public enum RuleEnginEntityTypeEnum {
    /**
     * Its name lacks the tccit prefix of its entity, so upper-casing the entity string does not
     * yield this constant.
     */
    YEAR_ACC_ENGINE("tccit_year_acc_engine"),
    TCCIT_YJ_PROFITS_ACCDET("tccit_yj_profits_accdet"),
    TCCIT_YJ_ASSETS_ACCDET("tccit_yj_assets_accdet"),
    TCCIT_YJ_OTHER_ACCDET("tccit_yj_other_accdet"),
    TCCIT_TECHTRANS_ACCDETAIL("tccit_techtrans_accdetail"),
    TCCIT_INCRED_ACCDETAIL("tccit_incred_accdetail"),
    TCCIT_TREDUCED_ACCDETAIL("tccit_treduced_accdetail"),
    TCCIT_ADD_DEDUCTION_DETAIL("tccit_add_deduction_detail"),
    TCCIT_NONTAX_ACCDETAIL("tccit_nontax_accdetail");

    private final String entityType;

    RuleEnginEntityTypeEnum(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityType() {
        return entityType;
    }
}
