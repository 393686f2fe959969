/*
 * Handles the other-taxes-and-fees declaration for the payment flow. It loads declaration main
 * records by the ids of the passed rows and maps each record id to its entry rows. It also turns
 * an entry's levy item name into a short tax type code. needUpdateSubEntry returns false.
 */
package kd.taxc.bdtaxr.business.pay.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 其它税费
 */
public class QtsfDeclarePayService extends AbstractDeclarePayService {
    @Override
    public Map<Long, List<DynamicObject>> getSubEntryMap(List<DynamicObject> nsrxxList, String groupField) {
        // Each row's id is read with getLong into an Object array for the "in" filter; an empty
        // list gives an empty array.
        Object[] sbbIds = nsrxxList.stream().map(d->d.getLong("id")).toArray();
        // The field list names entryentity columns, so each main record comes back with its entry
        // rows already loaded.
        DynamicObject[] subEntrys = BusinessDataServiceHelper.load("totf_tysb_declare_main",
                "org,type,skssqq,skssqz,bqybtse,billno,billstatus,creator,auditor,modifier,auditdate,createtime,modifytime,ewblxh,nsrsbh,templateid,sshymc,fddbrxm,zcdz,scjydz,khyh,yhzh,registertype,phonenum,yssr,nsrmc,datatype,taxlimit,declaretype,paytype,paydate,paystatus,declarer,payer,declarestatus,sbrq,declaredate,ismodified,taxauthority,archivestatus,archivetime,entryentity.ynse,entryentity.startdate,entryentity.enddate,entryentity.jmse,entryentity.yjse,entryentity.ybse,entryentity.zspm,entryentity.jsfyjs,id,entryentity.id,entryentity.seq",
                new QFilter[]{new QFilter("id", "in", sbbIds)});
        Map<Long, List<DynamicObject>> map = new HashMap<>();
        for (DynamicObject subEntry : subEntrys) {
            DynamicObjectCollection entryentity = subEntry.getDynamicObjectCollection("entryentity");
            // The key is the main record id and the value is that record's whole entry collection.
            // An id with no matching record gets no key.
            map.put(subEntry.getLong("id"),entryentity);
        }
        return map;
    }

    /**
     * 是否需要更新子单据单据体
     */
    @Override
    public boolean needUpdateSubEntry() {
        return false;
    }

    @Override
    public String getTaxType(DynamicObject nsrxx,DynamicObject subEntry) {
        // zspm is compared against names loaded through ResManager, so matching follows the
        // localized text. For example, an entry whose zspm equals the loaded "工会经费" text returns
        // "ghjf".
        String zspm = subEntry.getString("zspm");
        if (ResManager.loadKDString("地方水利建设基金", "QtsfDeclarePayService_0", "taxc-bdtaxr", new Object[0]).equals(zspm)) {
            return "sljsjj";
        }else if (ResManager.loadKDString("工会经费", "QtsfDeclarePayService_1", "taxc-bdtaxr", new Object[0]).equals(zspm)) {
            return "ghjf";
        }else if (ResManager.loadKDString("城镇垃圾处理费", "QtsfDeclarePayService_2", "taxc-bdtaxr", new Object[0]).equals(zspm)) {
            return "ljclf";
        }else if (ResManager.loadKDString("工会筹备金", "QtsfDeclarePayService_3", "taxc-bdtaxr", new Object[0]).equals(zspm)) {
            return "ghcbj";
        }else if (ResManager.loadKDString("堤围防护费", "QtsfDeclarePayService_4", "taxc-bdtaxr", new Object[0]).equals(zspm)) {
            return "dwfhf";
        }else {
            // Reached when zspm is null or matches none of the five loaded names.
            return null;
        }
    }
}
