/*
 * Parses the saved JSON condition rows and folds them left to right into one QFilter. A stack
 * holds the outer filter and its pending logic while a bracketed group is being built. parseRows
 * and toFilter are also used on their own by RuleFilterConditionService.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.taxc.bdtaxr.common.vo.BillTaxFilterVo;

/**
 * 把保存的过滤条件（BillTaxFilterVo 的 JSON 列表）组装成一个 QFilter：括号成组，逻辑 0 并且、1 或者
 */
public class FilterBuilderUtils {

    public static QFilter buildFilter(String conditionjson, String entityName) {
        if (StringUtils.isBlank(conditionjson)) {
            return null;
        }
        List<BillTaxFilterVo> rows = parseRows(conditionjson);
        Deque<Object[]> groups = new ArrayDeque<>();
        QFilter filter = null;
        String logic = null;
        for (BillTaxFilterVo row : rows) {
            for (char c : StringUtils.trimToEmpty(row.getLeftBracket()).toCharArray()) {
                // Saves the filter so far and the logic that will join the group to it, then
                // starts the group empty.
                groups.push(new Object[]{filter, logic});
                filter = null;
            }
            filter = join(filter, logic, toFilter(row));
            for (char c : StringUtils.trimToEmpty(row.getRightBracket()).toCharArray()) {
                Object[] outer = groups.pop();
                // Closing a bracket joins the finished group to the saved outer filter using the
                // saved logic. For example, rows A with "(" and logic 0, B with ")" and logic 1,
                // then C, give (A and B) or C.
                filter = join((QFilter) outer[0], (String) outer[1], filter);
            }
            logic = row.getLogic();
        }
        // Brackets left open are closed here. An empty row list gives null.
        while (!groups.isEmpty()) {
            Object[] outer = groups.pop();
            filter = join((QFilter) outer[0], (String) outer[1], filter);
        }
        return filter;
    }

    public static List<BillTaxFilterVo> parseRows(String conditionjson) {
        return Arrays.asList(SerializationUtils.fromJsonString(conditionjson, BillTaxFilterVo[].class));
    }

    /** 一行条件：in、not in 取全部值，其他取第一个值 */
    public static QFilter toFilter(BillTaxFilterVo row) {
        String cp = row.getConditonNumber();
        List<String> value = row.getValue();
        boolean many = Arrays.asList(QCP.in, QCP.not_in).contains(cp);
        // For example, equals with ["a", "b"] uses "a".
        return new QFilter(row.getFieldNumber(), cp, many || value == null || value.isEmpty() ? value : value.get(0));
    }

    private static QFilter join(QFilter left, String logic, QFilter right) {
        if (left == null) {
            // The first condition of the whole filter, or of a group, ignores the pending logic.
            return right;
        }
        return "1".equals(logic) ? left.or(right) : left.and(right);
    }
}
