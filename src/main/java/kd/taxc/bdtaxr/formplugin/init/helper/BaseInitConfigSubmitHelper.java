/*
 * Looks up the ids of tax-main, org-mapping and parameter-apply rows for a set of organisations,
 * and runs the submit or unsubmit operation on a batch of ids. Each query method turns the service
 * result's row list into ids through ids(). Each submit or unsubmit method passes a fixed
 * operation key and a config item to operate(), and the item's metadata names the entity acted on.
 * The helper holds no state. A query's Long ids can be passed straight to the matching submit
 * method.
 */
package kd.taxc.bdtaxr.formplugin.init.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.tctb.orgmapping.TaxcOrgMappingDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcparamapply.TaxcParamApplyDataServiceHelper;
import kd.taxc.bdtaxr.formplugin.init.OrgInitConfigItemEnum;

/**
 * 基础信息初始化的打包提交：纳税主体、组织映射关系与参数申请单的查询、提交与撤销
 */
public class BaseInitConfigSubmitHelper {

    public List<Long> queryTaxMainIdsByOrg(List<Long> orgIds) {
        // Only the id field is requested, which is all ids() reads; getData() is streamed
        // directly, so a null row list would throw.
        return ids(TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(orgIds, "id").getData());
    }

    public List<Long> queryOrgMappingIdsByOrg(List<Long> orgIds) {
        return ids(TaxcOrgMappingDataServiceHelper.getOrgMappingByOrgIds(orgIds).getData());
    }

    public List<Long> queryApplyFormIdsByOrg(List<Long> orgIds) {
        return ids(TaxcParamApplyDataServiceHelper.getTaxcParamApplyByOrgIds(orgIds).getData());
    }

    public TaxResult<OperationResult> submitTaxMain(List<Long> ids) {
        return operate("submit", OrgInitConfigItemEnum.TAX_MAIN, ids);
    }

    public TaxResult<OperationResult> unSubmitTaxMain(List<Long> ids) {
        return operate("unsubmit", OrgInitConfigItemEnum.TAX_MAIN, ids);
    }

    public TaxResult<OperationResult> submitOrgMapping(List<Long> ids) {
        return operate("submit", OrgInitConfigItemEnum.ORG_MAPPING, ids);
    }

    public TaxResult<OperationResult> unSubmitOrgMapping(List<Long> ids) {
        return operate("unsubmit", OrgInitConfigItemEnum.ORG_MAPPING, ids);
    }

    public TaxResult<OperationResult> submitParamApply(List<Long> ids) {
        return operate("submit", OrgInitConfigItemEnum.ORG_PARAM, ids);
    }

    public TaxResult<OperationResult> unSubmitParamApply(List<Long> ids) {
        return operate("unsubmit", OrgInitConfigItemEnum.ORG_PARAM, ids);
    }

    private static List<Long> ids(List<DynamicObject> rows) {
        // Keeps row order and any duplicates; an empty row list gives an empty id list.
        return rows.stream().map(r -> r.getLong("id")).collect(Collectors.toList());
    }

    private static TaxResult<OperationResult> operate(String operation, OrgInitConfigItemEnum item, List<Long> ids) {
        // The operation key and the entity metadata from item.getMeta() choose what the platform
        // runs; the ids go in as an Object array of primary keys with default options.
        OperationResult result = OperationServiceHelper.executeOperate(operation, item.getMeta(), ids.toArray(), OperateOption.create());
        // Success flag and message are lifted out for the caller, and the full OperationResult is
        // still attached.
        return new TaxResult<>(result.isSuccess(), result.getMessage(), result);
    }
}
