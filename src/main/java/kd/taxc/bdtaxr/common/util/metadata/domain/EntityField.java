/*
 * Immutable holder for one field's type name, fixed at construction.
 */
package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体字段的类型（属性值的类名，如 BigDecimal、Date、String）
 */
public class EntityField {
    private final String fieldType;

    public EntityField(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
