/*
 * Parses a cell-type formula name given as JSON, and turns a display expression into query fields
 * and display text for one base-data row. parseCellTypeMap reads the JSON and parseCellType
 * reduces it to a single table-to-expression entry. parseBaseDataFieldList gives the fields to
 * select, and getDisplayText joins literals and field values, both splitting the expression the
 * same way.
 */
package kd.taxc.bdtaxr.common.refactor.template;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 单元格类型公式的解析与基础资料显示值。基础资料单元格的公式名是 JSON：
 * {"val":"基础资料表","text":"显示表达式","version":"是否按版本取"}；显示表达式由字段与 '文字' 用 + 连接，如 number+'-'+name。
 */
public class TemplateShowUtils {

    /** 表 -> 显示表达式；不是基础资料公式时为空 */
    public static Map<String, String> parseCellType(String formulaName) {
        // Holds at most one entry. It is empty when val is blank or the text does not start with a
        // brace.
        Map<String, String> cellType = new LinkedHashMap<>();
        Map<String, String> map = parseCellTypeMap(formulaName);
        if (StringUtils.isNotBlank(map.get("val"))) {
            cellType.put(map.get("val"), map.get("text"));
        }
        return cellType;
    }

    /** val、text、version；version 缺省为 false */
    public static Map<String, String> parseCellTypeMap(String formulaName) {
        Map<String, String> map = new HashMap<>();
        if (StringUtils.isNotBlank(formulaName) && formulaName.trim().startsWith("{")) {
            // Every key and value goes through String.valueOf, so a JSON true becomes "true" and a
            // JSON null becomes "null".
            SerializationUtils.fromJsonString(formulaName, Map.class).forEach((k, v) -> map.put(String.valueOf(k), String.valueOf(v)));
        }
        map.putIfAbsent("version", "false");
        return map;
    }

    /** 查询字段：id 与表达式中的字段 */
    public static List<String> parseBaseDataFieldList(String display) {
        List<String> fields = new ArrayList<>();
        fields.add("id");
        // For "number+'-'+name" the parts are number, '-' and name, which gives [id, number,
        // name]. Quoted literals and repeated fields are skipped, and id is always first.
        for (String part : display.split("\\+")) {
            if (!part.trim().startsWith("'") && !fields.contains(part.trim())) {
                fields.add(part.trim());
            }
        }
        return fields;
    }

    public static String getDisplayText(String display, DynamicObject row) {
        StringBuilder text = new StringBuilder();
        for (String part : display.split("\\+")) {
            String p = part.trim();
            // A literal drops its first and last character, and a field value is trimmed, or empty
            // when null. With number "001" and name "VAT" the result is "001-VAT".
            text.append(p.startsWith("'") ? p.substring(1, p.length() - 1) : StringUtils.trimToEmpty(row.getString(p)));
        }
        return text.toString();
    }
}
