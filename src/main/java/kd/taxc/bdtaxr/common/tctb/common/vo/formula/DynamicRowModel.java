/*
 * Plain mutable holder for one dynamic-row block: its number text, its starting row, and the rows'
 * data as one string map per row, in list order.
 */
package kd.taxc.bdtaxr.common.tctb.common.vo.formula;

import java.util.List;
import java.util.Map;

/**
 * 动态行：实体#起始行、起始行号与各行数据
 */
public class DynamicRowModel {
    private String dynRowNo;
    /**
     * Stays 0 until set, while rowList stays null until set.
     */
    private int startRow;
    private List<Map<String, String>> rowList;

    public String getDynRowNo() {
        return dynRowNo;
    }

    public void setDynRowNo(String dynRowNo) {
        this.dynRowNo = dynRowNo;
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public List<Map<String, String>> getRowList() {
        return rowList;
    }

    public void setRowList(List<Map<String, String>> rowList) {
        this.rowList = rowList;
    }
}
