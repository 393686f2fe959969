package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体字段及其类型（属性值的类名，如 BigDecimal、Date、String）
 */
public class EntityField {
    private String entity;
    private String field;
    private String fieldType;

    public EntityField(String entity, String field, String fieldType) {
        this.entity = entity;
        this.field = field;
        this.fieldType = fieldType;
    }

    public String getFieldType() {
        return fieldType;
    }
}
