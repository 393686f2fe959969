/*
 * Plain mutable holder for one formula row, with no checks on its values. QueryFormulaService
 * fills each field from the bdtaxr_formula column whose lowercase name matches the field.
 */
package kd.taxc.bdtaxr.common.refactor.formula.model;

/**
 * 公式：单元格、名称、表达式、单元格类型与提示信息
 */
public class FormulaVo {
    private String formulaKey;
    private String formulaName;
    private String formula;
    private String cellType;
    private String message;

    public String getFormulaKey() {
        return formulaKey;
    }

    public void setFormulaKey(String formulaKey) {
        this.formulaKey = formulaKey;
    }

    public String getFormulaName() {
        return formulaName;
    }

    public void setFormulaName(String formulaName) {
        this.formulaName = formulaName;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
