package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityField;

/**
 * 申报表数据
 */
public interface TaxDeclareDataService {

    /** 已保存的数据，叠加请求的数据，执行计算公式，按字段类型显示 */
    DeclareResponseModel refreshData(DeclareRequestModel requestModel, Map<String, EntityField> typeMap);

    /** 申报表已保存的数据 */
    DeclareResponseModel queryData(DeclareRequestModel requestModel);
}
