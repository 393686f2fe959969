/*
 * Declares a Dubbo SPI extension point over a declaration response and its show and stored value
 * maps. Its methods derive a changed or displayable value map, parse one cell value against
 * dynamic rows and entity field metadata, and remove or add rows in both the template cell layout
 * and the data rows.
 */
package kd.taxc.bdtaxr.business.service.taxdeclare;

import com.alibaba.dubbo.common.extension.SPI;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.refactor.template.domain.Cell;
import kd.taxc.bdtaxr.common.tctb.common.vo.formula.DynamicRowModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.common.vo.TemplateVo;

    @SPI
    public interface ChangeDataService {
        /**
         * The trailing operations parameter is varargs, so callers may pass no operation names,
         * one, or several.
         */
        Map<String, String> changeData(DeclareResponseModel response, DeclareRequestModel declareModel,String templateFileId,Map<String, String> showData, Map<String, String> DBData, List<Map<String, Object>> dataRows, String... operations);
        String parasValue(String cell,String value,List<DynamicRowModel> dynamicRowList, Map<String, EntityField> dynEntityFields);

        Map<String, String> changeToShow(Map<String, String> dBData, DeclareResponseModel response, Map<String, EntityField> fieldsMap,String templateFileId);
        Map<String, List<List<Cell>>> deleteTemplateRow(Map<String, List<List<Cell>>> templateCellMap, String row, String formulaKeyMap);
        void deleteDataRow(DeclareResponseModel response,Map<String, String> showData,int id,String rowNo,List<Map<String, String>> dynamicRowDataList);
        TemplateVo addTemplateRow(TemplateVo templateVo,DynamicRowModel dynamicRowModel);
        void addDataRow(DeclareResponseModel response,Map<String, String> showData,List<Map<String, Object>> data,String addLine);

    }
