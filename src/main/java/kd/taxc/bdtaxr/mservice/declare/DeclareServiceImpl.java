/*
 * Exposes tax declaration operations that take JSON strings as input. queryData and generateSbb
 * also return their result as JSON. generateSbb runs a fixed sequence on one response model: it
 * builds the request, refreshes the table data, runs the pre-save check for the template type,
 * saves the declaration, evaluates the risk formulas and saves the risk items. generateSbb reports
 * failures in the returned JSON's error message instead of throwing. queryData and resetBySbbId
 * let exceptions reach the caller.
 */
package kd.taxc.bdtaxr.mservice.declare;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.taxc.bdtaxr.business.formula.FormulaService;
import kd.taxc.bdtaxr.business.formula.impl.FormulaServiceImpl;
import kd.taxc.bdtaxr.business.service.taxdeclare.DeclareRequestService;
import kd.taxc.bdtaxr.business.service.taxdeclare.SavetaxDeclareService;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.DeclareRequestServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.SavetaxDeclareServiceImpl;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.common.declare.helper.DeclareServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.declare.model.result.BaseResult;
import kd.taxc.bdtaxr.common.refactor.declare.savecheck.TaxDeclareCheckFactory;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;
import kd.taxc.bdtaxr.formplugin.pluginService.taxdeclare.TaxDeclarePluginService;
import kd.taxc.bdtaxr.mservice.api.declare.DeclareService;

/**
 * @ClassName : DeclareServiceImpl
 * @Description : 稅金申報接口实现
 */
public class DeclareServiceImpl implements DeclareService {



    /**
     * 處理請求信息，申報對象
     */
    private DeclareRequestService declareRequestService = new DeclareRequestServiceImpl();

    /**
     * 獲取申報對象列數據
     */
    private TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();

    /**
     * 保存申報表數據
     */
    private SavetaxDeclareService savetaxDeclareService = new SavetaxDeclareServiceImpl();

    /**
     * 風險公式校驗service
     */
    private static FormulaService formulaService = new FormulaServiceImpl();

    private static final Log LOGGER = LogFactory.getLog(DeclareServiceImpl.class);

    public DeclareServiceImpl() {}

    @Override
    public String queryData(String declareModelJson) {
        // The JSON is mapped straight onto DeclareRequestModel and is not passed through
        // declareRequestService.build as in generateSbb.
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
        // 调用queryData方法，并将返回的DeclareResponseModel对象赋值给responseModel
        DeclareResponseModel responseModel = DeclareServiceHelper.queryData(requestModel);
        // 返回responseModel的JSON字符串表示形式
        return SerializationUtils.toJsonString(responseModel);
    }
    /**
     * 1、保存税金申报数据
     * @param declareRequestJson
     * @return
     */
    @Override
    public String generateSbb (String declareRequestJson){
        // Created up front so that a failure before refreshData still leaves a model to carry the
        // error message. refreshData then replaces it with the model that holds the table data and
        // the id.
        DeclareResponseModel declareResponseModel = new DeclareResponseModel();
        try {
            //组装基础数据，封装明细数据，参数
            DeclareRequestModel requestModel = declareRequestService.build(declareRequestJson);
            //字段类型
            Map<String, EntityField> typeMap = TaxDeclarePluginService.getAllFieldTypeToShow(requestModel.getMetaDataMap());
            //存放参数信息
            declareResponseModel = taxDeclareDataService.refreshData(requestModel, typeMap);
            // 储存前校验
            BaseResult baseResult = TaxDeclareCheckFactory.createHandler(requestModel.getTemplateType())
                    .beforeSaveCheck(Maps.newHashMap(), declareResponseModel.getData(), declareResponseModel);
            // 判断验证结果是否成功
            if (!BaseResult.OK.equals(baseResult.getCode())) {
                // A failed pre-save check returns before anything is saved, so neither the
                // declaration nor its risk items are written. The response still carries the
                // refreshed data along with the check's message.
                declareResponseModel.setErrorMessage(baseResult.getMessage());
                return SerializationUtils.toJsonString(declareResponseModel);
            }
            // 保存模板数据
            savetaxDeclareService.saveTaxDeclare(declareResponseModel.getId().toString(), null, null, null, requestModel, declareResponseModel, declareResponseModel.getData());
            // Formulas are evaluated against the same data, parameter map and dynamic rows that
            // were just saved, and only once the save has returned. The results are then stored as
            // risk items under the same declaration id.
            List<Map<String, String>> checkFormulaList = formulaService.checkFormulasNew(requestModel, declareResponseModel.getData(), declareResponseModel.getParamMap(), declareResponseModel.getDynRowList());
            //保存風險数据
            savetaxDeclareService.saveRiskItem(declareResponseModel.getId().toString(), checkFormulaList, null, 2);
        }catch (Exception e) {
            // An exception from any step ends the sequence here. If it came after refreshData, the
            // returned JSON holds the refreshed data plus this message. Steps that already
            // finished, such as the save, are not reversed by this method.
            declareResponseModel.setErrorMessage(e.getMessage());
            LOGGER.error("生成申报表失败，失败原因：", e);
        }
        return SerializationUtils.toJsonString(declareResponseModel);
    }

    @Override
    public void resetBySbbId(String declareModelJson) {
        // Like queryData, this parses the JSON directly and delegates the reset to
        // DeclareServiceHelper without catching exceptions.
        DeclareRequestModel requestModel = SerializationUtils.fromJsonString(declareModelJson, DeclareRequestModel.class);
        DeclareServiceHelper.resetBySbbId(requestModel);
    }
}
