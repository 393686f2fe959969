/*
 * Checks each bill before a provision document is generated from it, and adds a fatal error for
 * each failed check. Tax type ids are gathered and queried once for enabled provision items, and
 * each bill's stored flag and status are loaded once, ahead of the per-bill loop. The loop checks
 * stored state first, then whether a provision item is enabled, and last, for one seasonal
 * corporate income tax list, whether each branch has a default accounting org. getSeasonalPolicy
 * supplies the seasonal policy looked up in that last step.
 */
package kd.taxc.bdtaxr.validator.provision;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.helper.bos.orgrelation.OrgRelationDataServiceHelper;

/**
 * 计提底稿校验器
 * **/
public class CreateProvisionValidator extends AbstractValidator {


    /**
     * Entity key of provision items; read in bulk for enabled tax types and once per bill for
     * tcret tax types.
     */
    private static final String ITP_PROVISTON_ITEM = "itp_proviston_item";

    @Override
    public void validate() {

        // Tax type ids from all bills feed one "in" query, so bills outside the tcret branch need
        // no query of their own inside the loop.
        List<Long> taxtypeList = Arrays.stream(dataEntities).map(d -> d.getDataEntity().getDynamicObject("taxtype").getLong("id")).collect(Collectors.toList());
        HashSet<Object> pks = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject object = dataEntity.getDataEntity();
            taxtypeList.add(object.getDynamicObject("taxtype").getLong("id"));
            // Primary keys of all bills, used to reload their stored generatebusinessdoc and
            // billstatus values.
            pks.add(dataEntity.getBillPkId());
        }
        QFilter qFilter = new QFilter("taxtype", "in", taxtypeList);
        QFilter qFilter1 = new QFilter("enable", "=", Boolean.TRUE);
        // One row comes back per enabled item, so a tax type can repeat in enableTaxtypes; only
        // contains() is used on it.
        DynamicObjectCollection distinctTaxtype = QueryServiceHelper.query(ITP_PROVISTON_ITEM, "taxtype", new QFilter[]{qFilter, qFilter1});
        List<Long> enableTaxtypes = distinctTaxtype.stream().map(d -> d.getLong("taxtype")).collect(Collectors.toList());
        DynamicObject[] objects = BusinessDataServiceHelper.load(getEntityKey(), "id,generatebusinessdoc,billstatus", new QFilter[]{new QFilter("id", "in", pks.toArray())});
        // Keyed by stored id; if the same id comes back twice, the merge function keeps the first
        // row.
        Map<Object, DynamicObject> dynamicObjectMap = Arrays.stream(objects)
                .collect(Collectors.toMap(obj -> obj.get("id"), dynObj -> dynObj, (first, second) -> first));

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            // A bill with no stored row, such as one never saved, is checked against its in-memory
            // values instead.
            DynamicObject dbData = dynamicObjectMap.getOrDefault(dataEntity.getBillPkId(), dataEntity.getDataEntity());

            // Each failed check ends with continue, so a bill gets at most one of these first
            // errors before the branch-org check.
            if (dbData.getBoolean("generatebusinessdoc")) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("该底稿已生成计提单", "CreateProvisionValidator_0", "taxc-bdtaxr", new Object[0]));
                continue;
            }
            // 已审核
            if (!"C".equalsIgnoreCase(dbData.getString("billstatus"))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅允许已审核的底稿生成计提单", "CreateProvisionValidator_2", "taxc-bdtaxr", new Object[0]));
                continue;
            }
            // The tax type comes from the in-memory bill, not from dbData.
            long taxtypeId = entity.getDynamicObject("taxtype").getLong("id");
            // 土增税种按计提事项编码校验是否启用
            AccrualListEnum accrualListEnum = AccrualListEnum.valueOfBaseTaxId(taxtypeId);
            // For tcret tax types an enabled item of the bill's own tax type with the mapped number
            // must exist.
            if (accrualListEnum != null && "tcret".equals(accrualListEnum.getAppId())) {
                // A tcret tax type needs an enabled item under its own tax type with the number
                // mapped by AccrualListEnum; for it, an enabled item under that tax type with a
                // different number does not pass.
                QFilter q3 = new QFilter("number", "=", accrualListEnum.getProvistonItemNumber());
                boolean exists = QueryServiceHelper.exists(ITP_PROVISTON_ITEM, new QFilter[]{new QFilter("taxtype", "=", taxtypeId), qFilter1, q3});
                if (!exists) {
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("计提事项未启用", "CreateProvisionValidator_3", "taxc-bdtaxr", new Object[0]));
                    continue;
                }
            } else if (!enableTaxtypes.contains(taxtypeId)) {
                // 其他税种按已启用的税种校验
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("计提事项未启用", "CreateProvisionValidator_3", "taxc-bdtaxr", new Object[0]));
                continue;
            }
            //季节性政策下，校验各分支机构是否都能匹配到默认核算组织。
            if(BaseTaxCategory.QYSDS.longValue() == entity.getLong("taxtype.id") &&
                    "tccit_sjjt_list".equals(entity.getDataEntityType().getName())) {
                DynamicObject seasonalPolicy = getSeasonalPolicy(entity.getDynamicObject("org").getLong("id"), entity.getDate("skssqq"), entity.getDate("skssqz"), "sjjt");
                if (null != seasonalPolicy) {
                    // The split check runs only when declaretype is one of 210, 220 or 230 and
                    // levytype is czzs; with no matching policy it is skipped.
                    if ((seasonalPolicy.getString("declaretype").equals("210") || seasonalPolicy.getString("declaretype").equals("220") || seasonalPolicy.getString("declaretype").equals("230")) && "czzs".equals(seasonalPolicy.getString("levytype"))) {
                        // Split rows are matched on draftnumber equal to this bill's billno.
                        DynamicObject[] branchOrgList = BusinessDataServiceHelper.load("tccit_seasonal_split_sjjt", "branchorgid,branchybtse,org,draftnumber,skssqq,skssqz", new QFilter[]{new QFilter("draftnumber", "in", entity.getString("billno"))});
                        for (DynamicObject dynamicObject : branchOrgList) {
                            Long orgRelation = OrgRelationDataServiceHelper.getDefaultAccountingOrgIdByTaxcOrgId(dynamicObject.getDynamicObject("branchorgid").getLong("id")).getData();
                            // There is no continue here, so every branch without a default
                            // accounting org adds its own error; two such branches give two
                            // messages on the same bill.
                            if (null == orgRelation) {
                                this.addFatalErrorMessage(dataEntity, String.format(ResManager.loadKDString("【%s】计提核算组织不能为空", "CreateProvisionValidator_5", "taxc-bdtaxr", new Object[0]), dynamicObject.getDynamicObject("branchorgid").getString("name")));
                            }
                        }

                    }
                }
            }
        }
    }

    public DynamicObject getSeasonalPolicy(Long orgid, Date startDate, Date endDate, String draftpurpose) {
        QFilter q3 =new QFilter("orgid","=", orgid);
        QFilter q1 =new QFilter("startdate","=",startDate);
        QFilter q2 =new QFilter("enddate","=",endDate);
        QFilter draftpurposeFilter =new QFilter("draftpurpose","=",draftpurpose);
        // All four filters must match exactly, including both period dates; the caller treats a
        // null result as no policy.
        return QueryServiceHelper.queryOne("tccit_seasonal_policy", "declaretype,levytype", new QFilter[]{q1,q2,q3,draftpurposeFilter});
    }
}
