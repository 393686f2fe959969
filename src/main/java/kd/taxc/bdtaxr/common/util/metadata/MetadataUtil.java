/*
 * Looks up an entity's metadata by id and returns its display name in the current locale, or null
 * when that display name is null.
 */
package kd.taxc.bdtaxr.common.util.metadata;

import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;

/**
 * 实体元数据
 */
public class MetadataUtil {

    /** 实体的名称；没有该实体的元数据时为 null */
    public static EntityInfo getEntityById(String entityId) {
        MainEntityType type = MetadataServiceHelper.getDataEntityType(entityId);
        return type.getDisplayName() == null ? null : new EntityInfo(type.getDisplayName().getLocaleValue());
    }
}
