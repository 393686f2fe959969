package kd.taxc.bdtaxr.business.service.taxdeclare;

import java.util.List;
import java.util.Map;

import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;

/**
 * 保存申报表
 */
public interface SavetaxDeclareService {

    /** 保存表头（tcvat_nsrxx）与数据行；showData 给出时覆盖 data 的同名单元格 */
    void saveTaxDeclare(String id, String templateFileId, Map<String, String> showData, List<Map<String, Object>> dataRows,
                        DeclareRequestModel requestModel, DeclareResponseModel responseModel, Map<String, String> data);

    /** 替换申报表的风险项，有风险时 riskstatus 为 1，否则为 0 */
    void saveRiskItem(String id, List<Map<String, String>> riskItems, String templateType, int source);
}
