/*
 * Runs a named operation on declaration records and wraps the outcome in a ValidDataResultVo.
 */
package kd.taxc.bdtaxr.common.util;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.vo.ValidDataResultVo;

/**
 * 申报表操作
 */
public class DeclareUtils {

    /**
     * 对申报表执行操作（byListForm 为真时经列表 listEntity 执行，否则经 entity）；失败时 data 为操作结果
     */
    public static ValidDataResultVo submit(List<Object> keys, String operation, String entity, boolean byListForm, String listEntity) {
        // byListForm chooses the list entity over the entity. The keys are passed as an array with
        // default operate options.
        OperationResult result = OperationServiceHelper.executeOperate(operation, byListForm ? listEntity : entity, keys.toArray(), OperateOption.create());
        // data holds the OperationResult only on failure, so callers can read its details. On
        // success data is null.
        return new ValidDataResultVo(result.isSuccess(), result.getMessage(), result.isSuccess() ? null : result);
    }
}
