/*
 * Reopens a successfully declared tax return so that it can be corrected and declared again. On
 * the "rectify" operation, the code loads the first selected record from tcvat_nsrxx and rejects
 * it unless its declare status is "declared". It then snapshots the record's current report data
 * into bdtaxr_history_sbb. Next it resets the version, declaration and payment fields and updates
 * the record. It then runs "unaudit" on tcvat_zzs_declare_list for the same key, throws a
 * KDBizException if that fails, and otherwise writes an operation log entry.
 */
package kd.taxc.bdtaxr.opplugin.declarelist;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.service.taxdeclare.TaxDeclareDataService;
import kd.taxc.bdtaxr.business.serviceImpl.taxdeclare.TaxDeclareDataServiceImpl;
import kd.taxc.bdtaxr.common.declare.helper.TaxBureauServiceHelper;
import kd.taxc.bdtaxr.common.declare.model.request.DeclareRequestModel;
import kd.taxc.bdtaxr.common.declare.model.response.DeclareResponseModel;
import kd.taxc.bdtaxr.common.util.OperatorDialogUtils;
import kd.taxc.bdtaxr.common.util.date.DateUtils;
import kd.taxc.bdtaxr.common.util.json.JsonUtil;
import kd.taxc.bdtaxr.common.util.string.StringUtil;

/**
 * description: 申报列表更正申报操作
 */
public class DeclareListRectifyOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(DeclareListRectifyOp.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        String operateKey = args.getOperationKey();
        if ("rectify".equals(operateKey)) {
            String causeDesc = "";
            try {
                // The reason text comes from the operation option variable "msgInput". Any
                // exception while reading it leaves the empty string, which is still stored as the
                // history's cause description.
                causeDesc = this.getOption().getVariableValue("msgInput");
            } catch (Exception e) {
            }
            DynamicObject[] dataEntities = args.getDataEntities();
            //申报表id
            Object pkValue = dataEntities[0].getPkValue();
            DynamicObject declares = BusinessDataServiceHelper.loadSingle(pkValue, "tcvat_nsrxx");
            //校验申报状态
            String checkZfInfo = checkGzInfo(declares);
            // A non-null text from checkGzInfo means rejection, so the operation is marked failed
            // with that message and nothing is changed.
            if (checkZfInfo != null) {
                operationResult.setSuccess(false);
                operationResult.setMessage(checkZfInfo);
                operationResult.setShowMessage(false);
                return;
            }
            // The return's type is used twice: as the template type for the history query, and to
            // choose the log category at the end.
            String nsrtype = declares.getString("type");
            //保存至报表历史
            saveHisSbbInfo(declares, causeDesc, nsrtype);

            //版本类型改为gzsb，datatype改为1，状态待申报，缴款状态待缴款，清空缴款人缴款时间，清空申报人申报时间，申报类型为null，缴款类型为null
            declares.set("versiontype", "gzsb");
            declares.set("datatype", "1");
            declares.set("declarestatus", "editing");
            declares.set("paystatus", "unpaid");
            declares.set("payer", 0L);
            declares.set("paydate", null);
            declares.set("declarer", 0L);
            declares.set("sbrq", null);
            declares.set("declaretype", null);
            declares.set("paytype", null);
            // The reset is persisted before unaudit runs, so the unaudit operation sees the
            // reopened state.
            SaveServiceHelper.update(declares);

            // Unaudit is executed as its own operation on the declare list entity, and its full
            // result is logged as JSON.
            OperationResult unauditResult = OperationServiceHelper.executeOperate("unaudit", "tcvat_zzs_declare_list", new Object[]{pkValue}, OperateOption.create());
            logger.info("DeclareListRectifyOp中unaudit执行结果为{}", SerializationUtils.toJsonString(unauditResult));
            if (!unauditResult.isSuccess()) {
                throw new KDBizException(
                        StringUtil.isBlank(unauditResult.getMessage())
                                ? ResManager.loadKDString("更正申报操作失败，撤销未成功", "DeclareListRectifyOp_0", "taxc-bdtaxr")
                                : unauditResult.getMessage());
            }
            // Types starting with "zzs" are logged under "zzs" and every other type under "qysds",
            // so "zzsyjskb" goes to zzs.
            OperatorDialogUtils.operateDialog(nsrtype.startsWith("zzs") ? "zzs" : "qysds", "tcvat_zzs_declare_list",
                    ResManager.loadKDString("更正申报", "DeclareListRectifyOp_1", "taxc-bdtaxr"),
                    String.format(ResManager.loadKDString("编号%s，更正申报操作成功", "DeclareListRectifyOp_2", "taxc-bdtaxr"),
                            declares.getString("billno")));

        }
    }

    /**
     * Returns the localized rejection text unless the status is exactly "declared", and null when
     * rectification may proceed.
     */
    private String checkGzInfo(DynamicObject declares) {
        String declarestatus = declares.getString("declarestatus");
        if (!"declared".equals(declarestatus)) {
            return ResManager.loadKDString("只有“申报成功”的数据，才能更正申报",
                    "DeclareListRectifyOp_3", "taxc-bdtaxr");
        }
        return null;
    }

    private void saveHisSbbInfo(DynamicObject declares, String causeDesc, String nsrtype) {
        //保存至报表历史
        long orgid = declares.getDynamicObject("org").getLong("id");
        // The request carries the org id, the template type, both period dates formatted by
        // DateUtils, and the record id. These let the declare-data service fetch the report
        // currently stored for this return.
        DeclareRequestModel requestModel = new DeclareRequestModel();
        requestModel.setOrgId(orgid);
        requestModel.setTemplateType(nsrtype);
        requestModel.setSkssqq(DateUtils.format(declares.getDate("skssqq")));
        requestModel.setSkssqz(DateUtils.format(declares.getDate("skssqz")));
        requestModel.setId(declares.getLong("id"));
        Map extendParams = new HashMap<>();
        // The version type is read here, before the caller overwrites it with "gzsb", so the
        // history keeps the version the return had when it was declared.
        extendParams.put("versiontype", declares.get("versiontype"));
        extendParams.put("causedesc", causeDesc);
        requestModel.setExtendParams(extendParams);
        TaxDeclareDataService taxDeclareDataService = new TaxDeclareDataServiceImpl();
        DeclareResponseModel responseModel = taxDeclareDataService.queryData(requestModel);
        Map<String, String> olddata = responseModel.getData();
        // The queried report data is serialized to JSON and saved, together with the request, as a
        // bdtaxr_history_sbb entry tied to this return.
        String declaredata = JsonUtil.toJson(olddata);
        TaxBureauServiceHelper.saveData(declares, "bdtaxr_history_sbb", requestModel, declaredata);
    }
}
