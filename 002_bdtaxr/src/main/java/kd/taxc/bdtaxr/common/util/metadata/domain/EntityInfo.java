package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体的编码与名称
 */
public class EntityInfo {
    private final String entityNumber;
    private final String entityName;

    public EntityInfo(String entityNumber, String entityName) {
        this.entityNumber = entityNumber;
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
