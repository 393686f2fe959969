/*
 * Creates tax provisions for one group of records. It finds the enabled provision item for the tax
 * type, narrowed by item number when the enum has one. It builds one parameter map per record,
 * marks each record with generatebusinessdoc and saves the records. It then sends all maps as a
 * single JSON string to the remote TaxprovisionService.createTaxprovision. When both the enum and
 * the organization's share plan rule allow dimension provisions, each map also carries one detail
 * per entry row, with account org and business dimension data.
 */
package kd.taxc.bdtaxr.business.provision.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.taxc.bdtaxr.business.provision.ICreateProvisionService;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.helper.tctb.provision.ProvisionSharePlanDataServiceHelper;
import kd.taxc.bdtaxr.common.util.EmptyCheckUtils;

public class GeneralCreateProvisionServiceImpl implements ICreateProvisionService {

    /**
     * Entity that holds the provision items.
     */
    private static final String ITP_PROVISTON_ITEM = "itp_proviston_item";

    @Override
    public void createProvision(AccrualListEnum accrualListEnum,List<DynamicObject> dataEntities) {
        ArrayList<Object> arrayList = new ArrayList<>();

        QFilter q1 = new QFilter("taxtype", "=", accrualListEnum.getBaseTaxId());
        String provistonItemNumber = accrualListEnum.getProvistonItemNumber();
        QFilter q2 = null;
        // The number filter is added only when the enum supplies an item number; otherwise q2
        // stays null.
        if (EmptyCheckUtils.isNotEmpty(provistonItemNumber)) {
            q2 = new QFilter("number", "=", provistonItemNumber);
        }
        QFilter q3 = new QFilter("enable", "=", Boolean.TRUE);
        // One item is looked up for the whole group, and its id goes into every record's map.
        DynamicObject item = QueryServiceHelper.queryOne(ITP_PROVISTON_ITEM, "id", new QFilter[]{q1,q2,q3});
        for (DynamicObject dataEntity : dataEntities) {
            arrayList.add(createParams(accrualListEnum, dataEntity, item));
            // The flag is set before the save below so that it is stored along with the records.
            dataEntity.set("generatebusinessdoc",Boolean.TRUE);
        }

        // The records are saved before the remote provision call is dispatched.
        SaveServiceHelper.save(dataEntities.toArray(new DynamicObject[0]));

        // All maps go to the remote service in one call, serialized together as a JSON array.
        DispatchServiceHelper.invokeBizService("taxc",
                "tctb",
                "TaxprovisionService",
                "createTaxprovision",
                new Object[]{SerializationUtils.toJsonString(arrayList)});

    }

    /**
     * Builds the map for one record. total comes from jtynsesum, startdate and enddate come from
     * skssqq and skssqz, and entrydate reuses the period end. org must be present, because its id
     * is read without a null check.
     */
    private Map<String,Object> createParams(AccrualListEnum accrualListEnum,DynamicObject dynamicObject,DynamicObject item){
        Map<String, Object> map = new HashMap<>(16);
        map.put("total",dynamicObject.get("jtynsesum"));
        DynamicObject org = (DynamicObject) dynamicObject.get("org");
        DynamicObject accountorg = (DynamicObject) dynamicObject.get("accountorg");
        String billno = (String) dynamicObject.get("billno");
        // The current request's user is recorded as both creator and modifier.
        String userId = RequestContext.get().getUserId();
        map.put("taxtype",dynamicObject.getLong("taxtype.id"));
        map.put("taxsystem", AccrualConstant.TAXSYSTEM_CHINA);
        map.put("taxarea", AccrualConstant.TAXAREAGROUP_CHINA);
        map.put("coins",1);
        map.put("provistonitem",item.get("id"));
        map.put("taxorg",org.getLong("id"));
        // A record without an accounting org sends 0.
        map.put("accountorg",accountorg != null ? accountorg.getLong("id") : 0L);
        map.put("startdate",dynamicObject.get("skssqq"));
        map.put("enddate",dynamicObject.get("skssqz"));
        map.put("entitytype",accrualListEnum.getEntryentity());
        map.put("entitynumber",billno);
        map.put("creator",userId);
        map.put("modifier",userId);
        map.put("entrydate",dynamicObject.get("skssqz"));
        //设置维度信息
        DynamicObject dimensionResult = getDimensionData(org.getLong("id"), dynamicObject.getLong("taxtype.id"));
        // A missing share plan counts as false. Details are added only when the enum flag and the
        // plan rule flag are both true.
        boolean isDimension = dimensionResult != null && dimensionResult.getBoolean("ruleentity.rule.isdimprovision");
        if (accrualListEnum.isDimprovision() && isDimension) {
            try {
                // The record is reloaded from the enum's entity so that its entry rows can be
                // read.
                DynamicObject object = BusinessDataServiceHelper.loadSingle(dynamicObject.get("id"), accrualListEnum.getEntryentity());
                DynamicObjectCollection entryentity = object.getDynamicObjectCollection("entryentity");
                List<Map<String,Object>> details = new ArrayList<>();
                for (DynamicObject entry : entryentity) {
                    Map<String,Object> detail = new HashMap<>();
                    detail.put("taxitem",entry.get("taxitem"));
                    addDimensionData(detail, dimensionResult, entry);
                    // Each detail's sjjt is the entry's jtynse.
                    detail.put("sjjt",entry.getBigDecimal("jtynse"));
                    details.add(detail);
                }
                map.put("details",details);
            } catch (Exception exception) {
                throw exception;
            }
        }
        return map;
    }

    /**
     * Queries the share plans for this single org and tax type. It returns the first row, or null
     * when the call fails or returns no rows.
     */
    private DynamicObject getDimensionData(Long orgid, Long taxtypeId) {
        TaxResult<DynamicObjectCollection> taxResult = ProvisionSharePlanDataServiceHelper.queryProvisionSharePlanByOrgIdsAndCategoryId(Collections.singletonList(orgid), taxtypeId);
        if (taxResult.isSuccess() && EmptyCheckUtils.isNotEmpty(taxResult.getData())) {
            return taxResult.getData().get(0);
        }
        return null;
    }


    /**
     * Looks for substrings in the provisiondimension text. Both dimensions can apply at once. For
     * example, a value that contains both "accountorg" and "businessdimension" fills all four
     * keys.
     */
    private void addDimensionData(Map<String,Object> detail,DynamicObject dimensionResult , DynamicObject entry) {
        boolean isdimprovision = dimensionResult.getBoolean("ruleentity.rule.isdimprovision");
        String provisiondimension = dimensionResult.getString("ruleentity.rule.provisiondimension");
        // 核算主体维度
        if (isdimprovision && provisiondimension.contains("accountorg")) {
            detail.put("accountorg",entry.getLong("accorg.id"));
        }
        // 业务维度
        if (isdimprovision && provisiondimension.contains("businessdimension"))  {
            detail.put("bizdimensiontype",entry.getString("bizdimensiontype.id"));
            detail.put("bizdimensionname",entry.getString("bizdimensionname"));
            detail.put("bizdimensionid",entry.get("bizdimensionid"));
        }
    }

}
