/*
 * Works out which mapped ids a custom data source may read for given tax organisations, and which
 * organisations a set of organisations takes data from. getMappingResult looks up the source's
 * mapping field and access map, and getMappingQfilter turns that result into an in-condition.
 * getOrgListByRelation expands an organisation list using a relation map keyed by org id as text.
 */
package kd.taxc.bdtaxr.common.taxdeclare.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 取数引擎的组织映射与组织关系过滤
 */
public class EngineCalcFilterService {

    /**
     * 数据源的映射字段（fieldkey）、映射的业务类型（business）与各税务组织映射的 id（mappingList）；
     * 数据源没有映射字段时为空。
     */
    public static Map<String, Object> getMappingResult(Long taxCategoryId, Long tableId, List<Long> orgList, Date startdate, Date enddate) {
        Map<String, Object> result = new HashMap<>();
        // queryOne takes one entry with a non-zero access map. If there is no such entry, or its
        // id is zero, the empty map is returned, so callers find no mappingList.
        DynamicObject field = QueryServiceHelper.queryOne("tctb_custom_datasource", "entryentity.fieldname,entryentity.accessmap",
                new QFilter[]{new QFilter("id", QCP.equals, tableId), new QFilter("entryentity.accessmap", QCP.not_equals, 0L)});
        if (field == null || field.getLong("entryentity.accessmap") == 0L) {
            return result;
        }
        Map<Long, List<Long>> mappingList = new HashMap<>();
        String business = null;
        for (DynamicObject row : QueryServiceHelper.query("tctb_access_map", "business,entryentity.taxorg as taxorg,entryentity.mappingid as mappingid",
                new QFilter[]{new QFilter("id", QCP.equals, field.getLong("entryentity.accessmap")), new QFilter("entryentity.taxorg", QCP.in, orgList)})) {
            // business is overwritten on every row, so it ends up holding the last row's value.
            business = row.getString("business");
            // Ids are grouped per tax organisation. A tax organisation with no access-map entry
            // gets no key.
            mappingList.computeIfAbsent(row.getLong("taxorg"), k -> new ArrayList<>()).add(row.getLong("mappingid"));
        }
        result.put("fieldkey", field.getString("entryentity.fieldname"));
        result.put("business", business);
        result.put("mappingList", mappingList);
        return result;
    }

    /** 映射字段在映射 id 之内；没有映射时为 null */
    public static QFilter getMappingQfilter(Map<String, Object> mappingResult) {
        // The empty map from getMappingResult gives null here. An empty mappingList gives an
        // in-condition over an empty set.
        Map<Long, List<Long>> mappingList = (Map<Long, List<Long>>) mappingResult.get("mappingList");
        if (mappingList == null) {
            return null;
        }
        Set<Long> ids = new LinkedHashSet<>();
        // Ids from all organisations are merged, dropping duplicates and keeping first-seen order.
        mappingList.values().forEach(ids::addAll);
        return new QFilter((String) mappingResult.get("fieldkey"), QCP.in, ids);
    }

    /** 组织加上关系中分配给它们的组织 */
    public static List<Long> getOrgListByRelation(Map<String, List<Long>> orgRelationMap, List<Long> orgList, String entryName, String entityKey, String orgFieldName) {
        // Input orgs come first, then related ids. orgList [1] with {"1": [5, 6]} gives [1, 5, 6].
        Set<Long> orgs = new LinkedHashSet<>(orgList);
        for (Long org : orgList) {
            // Keys are org ids as text, which is the form TaxOrgTakeRelationServiceHelper
            // produces.
            Collection<Long> related = orgRelationMap.get(String.valueOf(org));
            if (related != null) {
                orgs.addAll(related);
            }
        }
        return new ArrayList<>(orgs);
    }
}
