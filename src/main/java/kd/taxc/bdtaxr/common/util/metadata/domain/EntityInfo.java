/*
 * Immutable holder for an entity's display name, set once in the constructor.
 */
package kd.taxc.bdtaxr.common.util.metadata.domain;

/**
 * 实体的名称
 */
public class EntityInfo {
    private final String entityName;

    public EntityInfo(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
