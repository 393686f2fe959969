/*
 * Holds the result of a declaration query. Its collections start empty rather than null, so
 * callers can add cells, parameters or dynamic rows without null checks. paramMap has no setter
 * and is filled through its getter.
 */
package kd.taxc.bdtaxr.common.declare.model.response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * 申报结果：申报表 id、单元格数据、参数、动态行与错误信息
 */
public class DeclareResponseModel {
    private Long id;
    /**
     * setData replaces this map, and passing null there makes getData return null.
     */
    private Map<String, String> data = new HashMap<>();
    private Map<String, Object> paramMap = new HashMap<>();
    private List<DynamicRowModel> dynRowList = new ArrayList<>();
    /**
     * Null means that no error was recorded.
     */
    private String errorMessage;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, Object> getParamMap() {
        return paramMap;
    }

    public List<DynamicRowModel> getDynRowList() {
        return dynRowList;
    }

    public void setDynRowList(List<DynamicRowModel> dynRowList) {
        this.dynRowList = dynRowList;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
