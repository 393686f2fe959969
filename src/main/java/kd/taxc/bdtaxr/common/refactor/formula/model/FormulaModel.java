/*
 * Holds the cell-type formulas carried by a request, starting as an empty list.
 */
package kd.taxc.bdtaxr.common.refactor.formula.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求携带的公式
 */
public class FormulaModel {
    private List<FormulaVo> dbCellFormulas = new ArrayList<>();

    /**
     * Stores the given list itself, so later changes to that list show through the model.
     */
    public void setDbCellFormulas(List<FormulaVo> dbCellFormulas) {
        this.dbCellFormulas = dbCellFormulas;
    }

    /** 单元格类型公式的副本 */
    public List<FormulaVo> getDbCellFormulasCopy() {
        return new ArrayList<>(dbCellFormulas);
    }
}
