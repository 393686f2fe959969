/*
 * Builds a lookup from "entity#property" to the simple Java type name of every property of every
 * entity in the metadata map; for example, a BigDecimal property amount of entity e gives
 * "e#amount" mapped to BigDecimal.
 */
package kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表界面的字段类型
 */
public class TaxDeclarePluginService {

    /** 模板各实体的字段：实体#字段 -> 字段（及其类型） */
    public static Map<String, EntityField> getAllFieldTypeToShow(Map<String, MainEntityType> metaDataMap) {
        Map<String, EntityField> typeMap = new HashMap<>();
        // The entity prefix keeps keys of different entities apart.
        metaDataMap.forEach((entity, type) -> type.getProperties().forEach(p ->
                typeMap.put(entity + "#" + p.getName(), new EntityField(p.getPropertyType().getSimpleName()))));
        return typeMap;
    }
}
