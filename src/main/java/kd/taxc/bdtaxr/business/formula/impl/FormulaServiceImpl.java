/*
 * Evaluates declaration formulas with JEXL. Cell references in a formula are swapped for generated
 * variable names bound to the cell values, and parameters are exposed by name. Checking treats any
 * result other than Boolean true as a failure.
 */
package kd.taxc.bdtaxr.business.formula.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.bos.dataentity.utils.StringUtils;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.db.QueryFormulaService;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * 公式由 JEXL 计算：单元格 实体#行#字段 代表其值（空为 0，数字按金额），参数按名称可用
 */
public class FormulaServiceImpl implements FormulaService {

    /**
     * Non-strict mode lets unknown names evaluate as null instead of failing, while non-silent
     * mode still throws on evaluation errors.
     */
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();
    /**
     * Matches references such as entity#3#field; the middle part must be digits.
     */
    private static final Pattern CELL = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*#\\d+#[A-Za-z0-9_]+");

    @Override
    public List<Map<String, String>> checkFormulasNew(DeclareRequestModel requestModel, Map<String, String> data, Map<String, Object> paramMap, List<DynamicRowModel> dynRowList) {
        List<Map<String, String>> failed = new ArrayList<>();
        for (FormulaVo formula : QueryFormulaService.queryDBFormulaListByType(requestModel.getTemplateType(), "2", String.valueOf(requestModel.getTemplateId()))) {
            // A null, a false or a non-Boolean result each counts as a failed check.
            if (!Boolean.TRUE.equals(calculate(formula.getFormula(), data, paramMap))) {
                Map<String, String> item = new HashMap<>();
                item.put("formulakey", formula.getFormulaKey());
                item.put("formulaname", formula.getFormulaName());
                item.put("message", formula.getMessage());
                failed.add(item);
            }
        }
        return failed;
    }

    public static Object calculate(String formula, Map<String, String> data, Map<String, Object> paramMap) {
        // Parameters are copied so that the cell bindings never reach the caller's map.
        MapContext context = new MapContext(new HashMap<>(paramMap));
        Map<String, String> names = new HashMap<>();
        Matcher matcher = CELL.matcher(formula);
        StringBuffer expression = new StringBuffer();
        while (matcher.find()) {
            // A cell used twice gets the same variable. Names are cell0, cell1 and so on in
            // first-seen order, because # cannot appear in a JEXL identifier.
            String name = names.computeIfAbsent(matcher.group(), cell -> "cell" + names.size());
            String text = data.get(matcher.group());
            // Blank or absent cells become zero and plain decimals become BigDecimal so that
            // arithmetic works; for example, ' 12.50 ' gives 12.50. Anything else, such as '1e3',
            // stays text.
            context.set(name, StringUtils.isBlank(text) ? BigDecimal.ZERO : text.trim().matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(text.trim()) : text);
            matcher.appendReplacement(expression, name);
        }
        matcher.appendTail(expression);
        return JEXL.createExpression(expression.toString()).evaluate(context);
    }
}
