/*
 * Rewrites saved filter rows so that conditions on accounting-dimension fields become an id list
 * of the matching gl_assgrp records, then returns the rows as JSON again.
 */
package kd.taxc.bdtaxr.common.service;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.util.FilterBuilderUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.vo.BillTaxFilterVo;

/**
 * 总账取数条件中的核算维度
 */
public class RuleFilterConditionService {

    /** 核算维度的条件（assgrp.字段）改为满足它的核算维度组合（gl_assgrp）的 id */
    public static String queryAssgrp(String conditionjson) {
        List<BillTaxFilterVo> rows = FilterBuilderUtils.parseRows(conditionjson);
        for (BillTaxFilterVo row : rows) {
            if (row.getFieldNumber() != null && row.getFieldNumber().startsWith("assgrp.")) {
                // The prefix is stripped before toFilter so the condition runs against gl_assgrp's
                // own field. For example, "assgrp.number" equals ["X"] queries gl_assgrp where
                // number is X, and ids 1 and 2 give assgrp in [1, 2].
                row.setFieldNumber(row.getFieldNumber().substring("assgrp.".length()));
                QFilter filter = FilterBuilderUtils.toFilter(row);
                // When nothing matches, the row gets an empty list. Rows without the prefix keep
                // their values.
                row.setValue(QueryServiceHelper.query("gl_assgrp", "id", new QFilter[]{filter}).stream().map(a -> a.getString("id")).collect(Collectors.toList()));
                row.setFieldNumber("assgrp");
                row.setConditonNumber(QCP.in);
            }
        }
        return JsonUtil.toJson(rows);
    }
}
