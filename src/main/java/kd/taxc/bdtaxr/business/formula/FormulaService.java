package kd.taxc.bdtaxr.business.formula;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * 申报表公式
 */
public interface FormulaService {

    /** 数据未通过的校验公式，每个一行：formulakey、formulaname、message */
    List<Map<String, String>> checkFormulasNew(DeclareRequestModel requestModel, Map<String, String> data, Map<String, Object> paramMap, List<DynamicRowModel> dynRowList);
}
