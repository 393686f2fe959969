/*
 * Reads which field of a custom data source plays each role (organisation, data, year, month) from
 * the flags on its entry rows.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 自定义数据源的字段角色
 */
public class RuleConfigUtils {

    private static final String[] STATES = {"orgstate", "datastate", "yearstate", "monthstate"};

    /** 角色（orgstate、datastate、yearstate、monthstate）到字段名，每个角色取第一个标记的字段 */
    public static Map<String, String> get(Long tableId) {
        Map<String, String> fieldMap = new HashMap<>();
        // The query yields one row per entry, so each entry's flags are read in row order.
        for (DynamicObject field : QueryServiceHelper.query("tctb_custom_datasource", "entryentity.fieldname,entryentity.orgstate,entryentity.datastate,entryentity.yearstate,entryentity.monthstate",
                new QFilter[]{new QFilter("id", QCP.equals, tableId)})) {
            for (String state : STATES) {
                if ("true".equals(field.getString("entryentity." + state))) {
                    // Only the text "true" counts as flagged. putIfAbsent keeps the first flagged
                    // field for each role, and a role with no flagged field is absent from the
                    // map.
                    fieldMap.putIfAbsent(state, field.getString("entryentity.fieldname"));
                }
            }
        }
        return fieldMap;
    }
}
