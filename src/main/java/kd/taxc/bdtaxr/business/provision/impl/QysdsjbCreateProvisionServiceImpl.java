/*
 * Provisions quarterly enterprise income tax and extends it to branches. The general per-record
 * provisioning runs first. Then the split rows in tccit_seasonal_split_sjjt whose draft number
 * matches a record's bill number are read. Only rows whose branch org is in the taxpayer-filtered
 * id list are kept. Each kept row becomes one provision map, sent in a second remote call. Branch
 * maps use the QYSDS constant as the tax type, add no taxarea or details, and take the branch's
 * default accounting org.
 */
package kd.taxc.bdtaxr.business.provision.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.constant.AccrualConstant;
import kd.taxc.bdtaxr.common.constant.BaseTaxCategory;
import kd.taxc.bdtaxr.common.dto.TaxResult;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;
import kd.taxc.bdtaxr.common.helper.bastax.taxcorg.TaxcOrgDataServiceHelper;
import kd.taxc.bdtaxr.common.helper.bos.orgrelation.OrgRelationDataServiceHelper;

/**
 * 所得税季报支持总分机构计提
 */
public class QysdsjbCreateProvisionServiceImpl extends GeneralCreateProvisionServiceImpl {

	/**
	 * The general path runs first, so the records are already flagged and saved before the branch
	 * provisions are built.
	 */
	@Override
    public void createProvision(AccrualListEnum accrualListEnum,List<DynamicObject> dataEntities) {
        super.createProvision(accrualListEnum, dataEntities);
        //总分机构预缴企业所得税归属到子机构的业务税款计提
        createBranchProvision(accrualListEnum,dataEntities);
    }

    /**
     * 总分机构预缴企业所得税归属到子机构的业务税款计提
     */
    public void createBranchProvision(AccrualListEnum accrualListEnum,List<DynamicObject> dataEntities) {
        // Split rows are linked to records through draftnumber, which holds the record's bill
        // number.
        List<String> draftnumberList = dataEntities.stream().map(d -> d.getString("billno")).collect(Collectors.toList());
        DynamicObjectCollection branchOrgList = QueryServiceHelper.query("tccit_seasonal_split_sjjt",
                "sjybtsdse,branchorgid,draftnumber,skssqq,skssqz,type",
                new QFilter[]{new QFilter("draftnumber","in",draftnumberList)});
        //只保留属于纳税人的子机构
        List<Long> branchOrgIdList = branchOrgList.stream().map(b -> b.getLong("branchorgid")).collect(Collectors.toList());
        TaxResult<List<Long>> taxpayerResult = TaxcOrgDataServiceHelper.queryTaxcOrgIdsByOrgIdsAndIsTaxpayer(branchOrgIdList, 1L);
        // A null result ends the method without any branch provision. Otherwise getData is used as
        // the allowed list.
        if(taxpayerResult == null){
        	return;
        }
        List<Long> taxpayerList = taxpayerResult.getData();
        ArrayList<Object> arrayList = new ArrayList<>();
        QFilter q1 = new QFilter("taxtype", "=", accrualListEnum.getBaseTaxId());
        QFilter q2 = new QFilter("enable", "=", Boolean.TRUE);
        // Unlike the general path, this lookup has no item number filter. It matches on tax type
        // and the enable flag only.
        DynamicObject item = QueryServiceHelper.queryOne("itp_proviston_item", "id", new QFilter[]{q1,q2});
        for(DynamicObject branchObj : branchOrgList){
        	// A branch that appears on several split rows gets one map per row.
        	if(!taxpayerList.contains(branchObj.getLong("branchorgid"))){
        		continue;
        	}
            Map<String, Object> map = new HashMap<>(16);
          	map.put("total",branchObj.getBigDecimal("sjybtsdse"));
            // The user id is read again for every row from the current request context.
            String userId = RequestContext.get().getUserId();
            map.put("taxtype",BaseTaxCategory.QYSDS);
            map.put("taxsystem", AccrualConstant.TAXSYSTEM_CHINA);
            map.put("coins",1);
            map.put("provistonitem",item.get("id"));
            map.put("taxorg",branchObj.getLong("branchorgid"));
            //子机构绑定默认核算主体
            Long orgRelation = OrgRelationDataServiceHelper.getDefaultAccountingOrgIdByTaxcOrgId(branchObj.getLong("branchorgid")).getData();
            // A null default accounting org is sent as 0.
            map.put("accountorg", null != orgRelation ? orgRelation.longValue() : 0L);
            map.put("startdate",branchObj.getDate("skssqq"));
            map.put("enddate",branchObj.getDate("skssqz"));
            map.put("entitytype",accrualListEnum.getEntryentity());
            map.put("entitynumber",branchObj.getString("draftnumber"));
            map.put("creator",userId);
            map.put("modifier",userId);
            map.put("entrydate",branchObj.getDate("skssqz"));
            arrayList.add(map);
        }
        // Nothing is dispatched when no branch row passed the taxpayer check.
        if(CollectionUtils.isEmpty(arrayList)){
            return;
        }
        DispatchServiceHelper.invokeBizService("taxc",
                "tctb",
                "TaxprovisionService",
                "createTaxprovision",
                new Object[]{SerializationUtils.toJsonString(arrayList)});
    }
}
