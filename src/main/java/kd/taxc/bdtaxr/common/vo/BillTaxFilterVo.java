/*
 * One row of a saved filter. FilterBuilderUtils reads leftBracket, fieldNumber, conditonNumber,
 * value, rightBracket and logic to build a query. The Cn fields hold display text that toCnString
 * joins into a readable sentence. Rows are parsed from, and written back to, a JSON array, so the
 * field names are the JSON keys.
 */
package kd.taxc.bdtaxr.common.vo;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 单据税务规则的过滤条件行：括号、字段、比较符、值与逻辑（0 并且，1 或者）
 */
public class BillTaxFilterVo {
    /**
     * Each character opens one group in FilterBuilderUtils, so "((" opens two.
     */
    private String leftBracket;
    private Long field;
    /**
     * The field path used in the query. RuleFilterConditionService rewrites an "assgrp." path to
     * "assgrp".
     */
    private String fieldNumber;
    private String fieldCn;
    private Long conditon;
    /**
     * The comparator code passed to QFilter. With in or not in, the whole value list is used.
     */
    private String conditonNumber;
    private String conditonCn;
    /**
     * Comparators other than in and not in use only the first element. A null or empty list is
     * passed through as it is.
     */
    private List<String> value;
    private String valueCn;
    private String rightBracket;
    /**
     * Joins this row to the next row, not the previous one. "1" means or and anything else means
     * and, so the last row's logic is never used.
     */
    private String logic;
    private String fieldType;

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public Long getField() {
        return field;
    }

    public void setField(Long field) {
        this.field = field;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getFieldCn() {
        return fieldCn;
    }

    public void setFieldCn(String fieldCn) {
        this.fieldCn = fieldCn;
    }

    public Long getConditon() {
        return conditon;
    }

    public void setConditon(Long conditon) {
        this.conditon = conditon;
    }

    public String getConditonNumber() {
        return conditonNumber;
    }

    public void setConditonNumber(String conditonNumber) {
        this.conditonNumber = conditonNumber;
    }

    public String getConditonCn() {
        return conditonCn;
    }

    public void setConditonCn(String conditonCn) {
        this.conditonCn = conditonCn;
    }

    public List<String> getValue() {
        return value;
    }

    public void setValue(List<String> value) {
        this.value = value;
    }

    public String getValueCn() {
        return valueCn;
    }

    public void setValueCn(String valueCn) {
        this.valueCn = valueCn;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogic() {
        return logic;
    }

    public void setLogic(String logic) {
        this.logic = logic;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /** 如 "(单据状态 等于 已审核) 并且" */
    public String toCnString() {
        String logicCn = "1".equals(logic) ? ResManager.loadKDString("或者", "BillTaxFilterVo_0", "taxc-bdtaxr-common")
                : "0".equals(logic) ? ResManager.loadKDString("并且", "BillTaxFilterVo_1", "taxc-bdtaxr-common") : "";
        // Null brackets become empty. A logic other than "0" or "1" leaves only a trailing space.
        return StringUtils.trimToEmpty(leftBracket) + fieldCn + ' ' + conditonCn + ' ' + valueCn + StringUtils.trimToEmpty(rightBracket) + ' ' + logicCn;
    }
}
