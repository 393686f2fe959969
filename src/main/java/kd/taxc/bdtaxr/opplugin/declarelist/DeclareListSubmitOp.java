/*
 * Mirrors submit, unsubmit, audit and unaudit on a declare list onto the underlying tcvat_nsrxx
 * returns through DeclareUtils.submit, then copies that outcome into this operation's result. On
 * success it clears validation errors and, for audit only, asks the remote MbksTaxbookSyncService
 * to sync ledger data for the keys. On failure with a nested OperationResult, each of its errors
 * becomes a fatal error and its key is dropped from the success list. On failure without one, the
 * whole batch is marked failed with the returned message.
 */
package kd.taxc.bdtaxr.opplugin.declarelist;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.taxc.bdtaxr.common.util.DeclareUtils;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 申报列表的提交、撤销、审核、反审核操作
 *
 */
public class DeclareListSubmitOp extends AbstractOperationServicePlugIn {

    private static Log LOGGER = LogFactory.getLog(DeclareListSubmitOp.class);

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        String operateKey = args.getOperationKey();
        if ("submit".equals(operateKey) || "unsubmit".equals(operateKey) || "audit".equals(operateKey)
                || "unaudit".equals(operateKey)) {
            LOGGER.info("input submitop");
            DynamicObject[] dataEntities = args.getDataEntities();
            List<Object> keyList = Arrays.stream(dataEntities).map(DataEntityBase::getPkValue).collect(Collectors.toList());
            boolean isForm = keyList.stream().allMatch(Objects::isNull);
            // 主键全为空时视为表单页面操作，直接返回
            if (isForm) {
                return;
            }
            // The same operation key is forwarded, together with the target entity name and this
            // list's entity name, and the returned result object decides how this operation's
            // result is rewritten.
            ValidDataResultVo submit = DeclareUtils.submit(keyList, operateKey, "tcvat_nsrxx", true,
                    billEntityType.getName());
            if (submit.getSuccess()) {
                operationResult.setSuccess(true);
                // Keys are turned into strings before they are passed to the ledger sync service.
                List<Object> ids = Arrays.stream(dataEntities).map(e -> String.valueOf(e.getPkValue())).collect(Collectors.toList());
                // Errors raised earlier by this operation's own validation are discarded once the
                // delegated operation succeeded.
                operationResult.getValidateResult().getValidateErrors().clear();
                //同步台账信息
                syncMbksData(operateKey, ids);
            } else {
                if (submit.getData() != null) {
                    OperationResult result = (OperationResult) submit.getData();
                    List<IOperateInfo> errorInfo = result.getAllErrorOrValidateInfo();
                    // With two or more errors, the second message becomes the summary. For
                    // example, errors [A, B, C] give B, one error [A] gives A, and no errors fall
                    // back to the nested result's message.
                    if (errorInfo.size() > 1) {
                        operationResult.setMessage(errorInfo.get(1).getMessage());
                    } else if (errorInfo.size() > 0) {
                        operationResult.setMessage(errorInfo.get(0).getMessage());
                    } else {
                        operationResult.setMessage(result.getMessage());
                    }
                    for (IOperateInfo info : errorInfo) {
                        ValidationErrorInfo e = new ValidationErrorInfo();
                        e.setPkValue(info.getPkValue());
                        e.setMessage(info.getMessage());
                        e.setLevel(ErrorLevel.FatalError);
                        operationResult.getAllErrorInfo().add(e);
                        // Removal relies on equals between the success key and the error's key, so
                        // both must share the same key type to match.
                        operationResult.getSuccessPkIds().removeIf(o -> o.equals(info.getPkValue()));
                    }
                } else {
                    operationResult.setSuccess(false);
                    operationResult.setMessage(submit.getMessage());
                    operationResult.getSuccessPkIds().clear();
                    ValidationErrorInfo e = new ValidationErrorInfo();
                    e.setMessage(submit.getMessage());
                    e.setLevel(ErrorLevel.FatalError);
                    operationResult.getAllErrorInfo().add(e);
                    return;
                }
                // Even when only some records failed, the whole operation is reported as
                // unsuccessful after the per-key errors are added.
                operationResult.setSuccess(false);
            }

        }

    }

    /**
     * Only the "audit" key triggers the sync, and the other three operations return without
     * calling the service.
     */
    private void syncMbksData(String operateKey, List<Object> keyList) {
        //同步台账信息,审核时
        if (StringUtils.equals("audit", operateKey)) {
            DispatchServiceHelper.invokeBizService("taxc", "tccit",
                    "MbksTaxbookSyncService", "syncData", new Object[]{keyList});
        }
    }
}
