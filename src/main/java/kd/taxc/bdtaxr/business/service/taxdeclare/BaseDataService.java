/*
 * Declares a Dubbo SPI extension point that fills a showData map with display values for base-data
 * cells. One variant works from the dynamic rows and the request, one also takes stored DB values
 * and a ready cell-to-formula map, and one resolves a single cell from its id.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import com.alibaba.dubbo.common.extension.SPI;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.refactor.formula.model.FormulaVo;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;

/**
 * 界面填报基础资料时获取显示值
 *
 */
@SPI
public interface BaseDataService {
	void queryBaseData(Map<String, String> showData, List<DynamicRowModel> dynamicRowList,DeclareRequestModel declareData);
	void queryBaseDataMulti(Map<String, String> showData,Map<String, String> DBData,  List<DynamicRowModel> dynamicRowList,DeclareRequestModel requestModel,Map<String, FormulaVo> cellTypeMap);
	void queryBaseDataById(Map<String, FormulaVo> cellTypeFormulas,String cellId,String value,Map<String, String> showData);

}
