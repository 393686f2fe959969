/*
 * Loads the template formulas of one template type and one formula type from bdtaxr_formula,
 * optionally narrowed to one template, and maps each row onto a FormulaVo.
 */
package kd.taxc.bdtaxr.common.refactor.formula.db;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;

/**
 * 申报表模板的公式（bdtaxr_formula）：公式类型 1 计算、2 校验（风险）、3 单元格类型
 */
public class QueryFormulaService {

    public static List<FormulaVo> queryDBFormulaListByType(String templateType, String formulaType, String templateId) {
        // A blank templateId leaves null in place of the template condition instead of matching on
        // a template id.
        QFilter templateFilter = StringUtils.isBlank(templateId) ? null : new QFilter("template", QCP.equals, templateId);
        return QueryServiceHelper.query("bdtaxr_formula", "formulakey,formulaname,formula,celltype,message",
                new QFilter[]{new QFilter("type", QCP.equals, templateType), new QFilter("formulatype", QCP.equals, formulaType), templateFilter}).stream().map(row -> {
            FormulaVo formulaVo = new FormulaVo();
            formulaVo.setFormulaKey(row.getString("formulakey"));
            formulaVo.setFormulaName(row.getString("formulaname"));
            formulaVo.setFormula(row.getString("formula"));
            formulaVo.setCellType(row.getString("celltype"));
            formulaVo.setMessage(row.getString("message"));
            return formulaVo;
        }).collect(Collectors.toList());
    }
}
