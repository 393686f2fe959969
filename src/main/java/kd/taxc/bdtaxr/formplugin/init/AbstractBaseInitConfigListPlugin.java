/*
 * Drives the list of tax-organization initialization bills: it sorts them newest first,
 * pre-filters bill status, and opens a guide form when a row's hyperlink is clicked. Before the
 * submit, unsubmit and audit operations, it reads a system parameter and cancels packaged handling
 * unless that parameter is "2". For submit, it loads the selected bills and checks their
 * completion flags and the status of each organization's sub-bills. It then submits tax main
 * records, organization mappings and parameter applications in that order, undoing the earlier
 * submissions if a later one fails. The submit helper field is recreated on every operation and
 * used only by that submit chain.
 */
package kd.taxc.bdtaxr.formplugin.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.helper.bos.param.SystemParamDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.view.ViewDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.orgmapping.TaxcOrgMappingDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcmain.TaxcMainDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.tctb.taxcparamapply.TaxcParamApplyDataServiceHelper;
import kd.taxc.bdtaxr.common.util.metadata.MetadataUtil;
import kd.taxc.bdtaxr.common.util.metadata.domain.EntityInfo;
import kd.taxc.bdtaxr.formplugin.init.helper.BaseInitConfigSubmitHelper;

/**
 * 基础信息初始化列表插件
 */
public class AbstractBaseInitConfigListPlugin extends AbstractListPlugin {

    /**
     * Created anew at the start of every beforeDoOperation call, so doSubmitSubBill must only run
     * after that assignment within the same call.
     */
    private BaseInitConfigSubmitHelper baseInitConfigSubmitHelper;

    @Override
    public void setFilter(SetFilterEvent e){
        // Newest bills appear first because rows are sorted by creation time, descending.
        e.setOrderBy("createtime desc");
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Only the first common filter column named billstatus gets defaults; any others keep
        // theirs.
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumnList) {
            if (filterColumn.getFieldName().equals("billstatus")) {
                // Preselects statuses A and B, so other statuses are hidden until the user changes
                // the filter.
                filterColumn.setDefaultValues(new Object[]{"A", "B"});
                break;
            }
        }
    }

    /**
     * 单据列表业务超链点击事件
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the platform's default hyperlink handling so that only the guide form below
        // opens.
        args.setCancel(true);
        HyperLinkClickEvent hyperEvt = args.getHyperLinkClickEvent();
        BillList list = (BillList) hyperEvt.getSource();
        ListSelectedRow currentSelectedRowInfo = list.getCurrentSelectedRowInfo();
        String entityId = list.getEntityId();
        // The full bill is loaded because org_id is not available from the selected-row info.
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(currentSelectedRowInfo.getPrimaryKeyValue(), entityId);
        // 打开子任务表单
        FormShowParameter param = new FormShowParameter();
        // The guide form receives both the bill's organization id and its primary key, so it can
        // work on that exact bill.
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("org", obj.getLong("org_id"));
        customParams.put("id", currentSelectedRowInfo.getPrimaryKeyValue());

        param.setFormId("tam_base_init_guide");
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        getView().showForm(param);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // The cast assumes every operation source here is an AbstractOperate.
        String operateKey = ((AbstractOperate) source).getOperateKey();
        // Organization ids are resolved from the selected rows before the operation key is
        // checked, so this load runs for every operation, not only submit.
        List<Long> selectedOrgIds = getSelectedOrgIds();
        this.baseInitConfigSubmitHelper = new BaseInitConfigSubmitHelper();
        if ("submit".equals(operateKey)) {
            // Packaged submit is allowed only when the parameter reads "2"; otherwise the
            // operation is cancelled with a message.
            if (isBaseInitAuditParamEqualsOne()) {
                String msg = ResManager.loadKDString("参数“基础资料审批方式”值为“单独审批”，不允许在税务工作台打包提交审批，可前往“系统服务云-配置工具-参数配置-系统参数”确认。", "BaseInitConfigListPlugin_0", "taxc-tam");
                getView().showErrorNotification(msg);
                args.setCancel(true);
                return;
            }
            // When canSubmit returns false because no bills were loaded, it does not cancel, and
            // super.beforeDoOperation still runs without any sub-bill submission.
            if (canSubmit(args)) {
                doSubmitSubBill(args, selectedOrgIds);
            }
        } else if ("unsubmit".equals(operateKey)) {
            if (isBaseInitAuditParamEqualsOne()) {
                String msg = ResManager.loadKDString("参数“基础资料审批方式”值为“单独审批”，不允许在税务工作台打包撤销，可前往“系统服务云-配置工具-参数配置-系统参数”确认。", "BaseInitConfigListPlugin_1", "taxc-tam");
                getView().showErrorNotification(msg);
                args.setCancel(true);
                return;
            }
        } else if ("audit".equals(operateKey)) {
            if (isBaseInitAuditParamEqualsOne()) {
                String msg = ResManager.loadKDString("参数“基础资料审批方式”值为“单独审批”，不允许在税务工作台打包审批，可前往“系统服务云-配置工具-参数配置-系统参数”确认。", "BaseInitConfigListPlugin_2", "taxc-tam");
                getView().showErrorNotification(msg);
                args.setCancel(true);
                return;
            }
        }

        // Reached for every operation that was not rejected by the parameter check, including a
        // submit whose validation or sub-submission cancelled args.
        super.beforeDoOperation(args);
    }

    /**
     * 判断是否可以提交
     */
    private boolean canSubmit(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        // Validation uses the operation's own selected data, whereas getSelectedOrgIds reads the
        // list's current selection.
        DynamicObject[] objs = BusinessDataServiceHelper.load(listSelectedData.getPrimaryKeyValues(),
                MetadataServiceHelper.getDataEntityType(((ListView) this.getView()).getBillFormId()));
        if (objs.length == 0) {
            return false;
        }
        // 完成状态校验
        if (!doCheckSubBillFinishStatus(objs)) {
            args.setCancel(true);
            return false;
        }
        // 下级单据状态校验
        if (!doCheckSubBillStatus(objs)) {
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 下级单据状态校验
     */
    private boolean doCheckSubBillStatus(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            // Each loaded bill's organization is checked against every item kind that requires a
            // bill status, and the first offending sub-bill stops the whole check.
            for (OrgInitConfigItemEnum itemEnum : OrgInitConfigItemEnum.queryNeedBillStatusItem()) {
                List<DynamicObject> subBills = getSubBills(itemEnum, obj.getLong("org.id"));
                if (CollectionUtils.isEmpty(subBills)) {
                    continue;
                }

                for (DynamicObject subBill : subBills) {
                    String subBillStatus;
                    // Organization mappings keep their state in status, while the other sub-bills
                    // use billstatus.
                    if (itemEnum == OrgInitConfigItemEnum.ORG_MAPPING) {
                        subBillStatus = subBill.getString("status");
                    } else {
                        subBillStatus = subBill.getString("billstatus");
                    }

                    // 暂存状态
                    if ("A".equals(subBillStatus)) {
                        continue;
                    }

                    String msg = ResManager.loadKDString("税务组织【%1$s】-%2$s【%3$s】非暂存状态，只有暂存的数据才允许提交。",
                            "BaseInitConfigListPlugin_3", "taxc-tam");
                    EntityInfo entity = MetadataUtil.getEntityById(itemEnum.getMeta());
                    // When no entity metadata is found, the offending sub-bill is skipped without
                    // an error and the loop goes on.
                    if (entity != null) {
                        String number;
                        // The third message argument depends on the kind: the organization number
                        // for a tax main, the init bill's own billno for parameter config, and the
                        // sub-bill's number otherwise. For example, a mapping numbered M01 that is
                        // not in status A under organization T100 gives
                        // "税务组织【T100】-<entity>【M01】".
                        if (itemEnum == OrgInitConfigItemEnum.TAX_MAIN) {
                            number = obj.getString("org.number");
                        } else if (itemEnum == OrgInitConfigItemEnum.ORG_PARAM) {
                            number = obj.getString("billno");
                        } else {
                            number = subBill.getString("number");
                        }
                        getView().showErrorNotification(String.format(msg, obj.getString("org.number"), entity.getEntityName(), number));
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 下级单据信息
     */
    private List<DynamicObject> getSubBills(OrgInitConfigItemEnum itemEnum, Long org) {
        List<DynamicObject> data = new ArrayList<>();
        // Item kinds other than the three handled here return an empty list, which the caller
        // skips.
        if (itemEnum == OrgInitConfigItemEnum.TAX_MAIN) {
            // 纳税主体
            TaxResult<List<DynamicObject>> result = TaxcMainDataServiceHelper.queryTaxcMainByOrgIdsWithNoStatus(Collections.singletonList(org), null);
            // A null result body passes through as null; the caller's CollectionUtils.isEmpty
            // check treats that the same as empty.
            data = result.getData();
        } else if (itemEnum == OrgInitConfigItemEnum.ORG_MAPPING) {
            // 组织映射关系
            TaxResult<List<DynamicObject>> result = TaxcOrgMappingDataServiceHelper.getOrgMappingByOrgIds(Collections.singletonList(org));
            data = result.getData();
        } else if (itemEnum == OrgInitConfigItemEnum.ORG_PARAM) {
            // 税务参数配置
            TaxResult<List<DynamicObject>> result = TaxcParamApplyDataServiceHelper.getTaxcParamApplyByOrgIds(Collections.singletonList(org));
            data = result.getData();
        }
        return data;
    }

    /**
     * 下级单据完成状态检查
     */
    private boolean doCheckSubBillFinishStatus(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            // A non-blank message means at least one completion flag is "0", and only the first
            // such bill is reported.
            String msg = doCheckEachSubBillFinishStatus(obj);
            if (StringUtils.isNotBlank(msg)) {
                getView().showErrorNotification(msg);
                return false;
            }
        }
        return true;
    }

    /**
     * 检查每个初始化单据完成状态
     */
    private String doCheckEachSubBillFinishStatus(DynamicObject obj) {
        StringBuilder sb = new StringBuilder();
        // Every flag equal to "0" appends its own line ending in CRLF, so two unfinished tasks
        // produce two lines. An empty string means all five tasks are complete.
        if ("0".equals(obj.getString("isorgcomplete"))) {
            String msg = ResManager.loadKDString("税务组织【%s】-初始化配置任务【税务组织信息】未完成，请完成后提交单据。", "BaseInitConfigListPlugin_4", "taxc-tam");
            sb.append(String.format(msg, obj.getString("org.number")));
            sb.append("\r\n");
        }
        if ("0".equals(obj.getString("istaxmaincomplete"))) {
            String msg = ResManager.loadKDString("税务组织【%s】-初始化配置任务【纳税主体信息】未完成，请完成后提交单据。", "BaseInitConfigListPlugin_5", "taxc-tam");
            sb.append(String.format(msg, obj.getString("org.number")));
            sb.append("\r\n");
        }
        if ("0".equals(obj.getString("isorgmappingcomplete"))) {
            String msg = ResManager.loadKDString("税务组织【%s】-初始化配置任务【税务组织映射关系】未完成，请完成后提交单据。", "BaseInitConfigListPlugin_6", "taxc-tam");
            sb.append(String.format(msg, obj.getString("org.number")));
            sb.append("\r\n");
        }
        if ("0".equals(obj.getString("isorggroupcomplete"))) {
            String msg = ResManager.loadKDString("税务组织【%s】-初始化配置任务【汇总方案】未完成，请完成后提交单据。", "BaseInitConfigListPlugin_7", "taxc-tam");
            sb.append(String.format(msg, obj.getString("org.number")));
            sb.append("\r\n");
        }
        if ("0".equals(obj.getString("isorgparamcomplete"))) {
            String msg = ResManager.loadKDString("税务组织【%s】-初始化配置任务【税务参数配置】未完成，请完成后提交单据。", "BaseInitConfigListPlugin_8", "taxc-tam");
            sb.append(String.format(msg, obj.getString("org.number")));
            sb.append("\r\n");
        }
        return sb.toString();
    }

    /**
     * 提交单据
     */
    private void doSubmitSubBill(BeforeDoOperationEventArgs args, List<Long> selectedOrgIds) {
        // 纳税主体提交
        List<Long> taxMainIds = this.baseInitConfigSubmitHelper.queryTaxMainIdsByOrg(selectedOrgIds);
        // The first stage: if it fails, only the tax main records are unsubmitted before the
        // operation is cancelled.
        TaxResult<OperationResult> taxMainSubmitResult = this.baseInitConfigSubmitHelper.submitTaxMain(taxMainIds);
        if (!taxMainSubmitResult.isSuccess()) {
            this.baseInitConfigSubmitHelper.unSubmitTaxMain(taxMainIds);
            EntityInfo entity = MetadataUtil.getEntityById(OrgInitConfigItemEnum.TAX_MAIN.getMeta());
            getView().showErrorNotification(entity.getEntityName().concat(taxMainSubmitResult.getMessage()));
            args.setCancel(true);
            return;
        }

        // 组织映射关系
        List<Long> orgMappingIds = this.baseInitConfigSubmitHelper.queryOrgMappingIdsByOrg(selectedOrgIds);
        // With no organization mappings there is nothing to submit here, and the parameter
        // applications follow.
        TaxResult<OperationResult> orgMappingSubmitResult = CollectionUtils.isEmpty(orgMappingIds) ? null : this.baseInitConfigSubmitHelper.submitOrgMapping(orgMappingIds);
        if (orgMappingSubmitResult != null && !orgMappingSubmitResult.isSuccess()) {
            // Rolls back in forward order, unsubmitting the tax main records that already
            // succeeded as well as the mappings.
            this.baseInitConfigSubmitHelper.unSubmitTaxMain(taxMainIds);
            this.baseInitConfigSubmitHelper.unSubmitOrgMapping(orgMappingIds);
            EntityInfo entity = MetadataUtil.getEntityById(OrgInitConfigItemEnum.ORG_MAPPING.getMeta());
            getView().showErrorNotification(entity.getEntityName().concat(orgMappingSubmitResult.getMessage()));
            args.setCancel(true);
            return;
        }

        // 组织参数配置
        List<Long> applyFormIds = this.baseInitConfigSubmitHelper.queryApplyFormIdsByOrg(selectedOrgIds);
        // With no parameter applications, the method returns without cancelling, so the list
        // operation still proceeds after the earlier stages have been submitted.
        if (CollectionUtils.isEmpty(applyFormIds)) {
            return;
        }
        TaxResult<OperationResult> paramApplySubmitResult = this.baseInitConfigSubmitHelper.submitParamApply(applyFormIds);
        if (!paramApplySubmitResult.isSuccess()) {
            // A failure here unsubmits all three stages, and orgMappingIds may be an empty list
            // when no mappings existed.
            this.baseInitConfigSubmitHelper.unSubmitTaxMain(taxMainIds);
            this.baseInitConfigSubmitHelper.unSubmitOrgMapping(orgMappingIds);
            this.baseInitConfigSubmitHelper.unSubmitParamApply(applyFormIds);
            EntityInfo entity = MetadataUtil.getEntityById(OrgInitConfigItemEnum.ORG_PARAM.getMeta());
            getView().showErrorNotification(entity.getEntityName().concat(paramApplySubmitResult.getMessage()));
            args.setCancel(true);
            return;
        }
    }

    /**
     * 获取选中的组织
     */
    private List<Long> getSelectedOrgIds() {
        ListSelectedRowCollection listSelectedData = getSelectedRows();
        DynamicObject[] objs = BusinessDataServiceHelper.load(listSelectedData.getPrimaryKeyValues(),
                MetadataServiceHelper.getDataEntityType(((ListView) this.getView()).getBillFormId()));
        // One id per loaded bill, in load order, so bills that share an organization give
        // duplicate ids.
        return Arrays.stream(objs).map(o -> o.getLong("org.id")).collect(Collectors.toList());
    }

    /**
     * 获取系统参数“基础资料审批方式”值是否为“单独审批”
     */
    private boolean isBaseInitAuditParamEqualsOne() {
        Long rootOrgId = ViewDataServiceHelper.getRootOrgId().getData();
        boolean ispackaudit = false;
        // With no root organization id, ispackaudit stays false and the method returns true, which
        // blocks packaged operations.
        if (!ObjectUtils.isEmpty(rootOrgId)) {
            TaxResult<Object> result = SystemParamDataServiceHelper.getAppParameter("tctb", "bdaudittype", rootOrgId);
            // The parameter value is compared to "2" ignoring case, and only that value enables
            // packaged approval.
            ispackaudit = ((String) result.getData()).equalsIgnoreCase("2");
        }

        return !ispackaudit;
    }

}
