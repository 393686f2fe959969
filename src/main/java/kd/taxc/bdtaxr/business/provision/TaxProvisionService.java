/*
 * Splits records into groups by an AccrualListEnum value built from the tax type id and the
 * account set type. It hands each group to the provision service registered for that value. Values
 * not in the registry get a new GeneralCreateProvisionServiceImpl.
 */
package kd.taxc.bdtaxr.business.provision;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.taxc.bdtaxr.business.provision.impl.GeneralCreateProvisionServiceImpl;
import kd.taxc.bdtaxr.business.provision.impl.ItpCreateProvisionServiceImpl;
import kd.taxc.bdtaxr.business.provision.impl.QysdsjbCreateProvisionServiceImpl;
import kd.taxc.bdtaxr.business.provision.impl.ZssCreateProvisionServiceImpl;
import kd.taxc.bdtaxr.common.enums.AccrualListEnum;

public class TaxProvisionService {

    /**
     * Filled once in the static block and shared by all instances. SDSJT_BD and SDSJT_JT each get
     * their own ItpCreateProvisionServiceImpl.
     */
    private static Map<AccrualListEnum,ICreateProvisionService> provisionMap = new HashMap<>();

    static {
        provisionMap.put(AccrualListEnum.ZZS,new ZssCreateProvisionServiceImpl());
        provisionMap.put(AccrualListEnum.SDSJT_BD,new ItpCreateProvisionServiceImpl());
        provisionMap.put(AccrualListEnum.SDSJT_JT,new ItpCreateProvisionServiceImpl());
        provisionMap.put(AccrualListEnum.QYSDSJB,new QysdsjbCreateProvisionServiceImpl());
    }

    public void createTaxprovision(DynamicObject[] dataEntities) {
        /**
         * 按税种和账套类型区分计提
         */
        Map<AccrualListEnum, List<DynamicObject>> groupedEntities = Arrays.stream(dataEntities).collect(Collectors.groupingBy(d -> {
            // Each record must carry a taxtype reference; a null reference throws here.
            long taxtype = d.getDynamicObject("taxtype").getLong("id");
            String accountsettype = d.getString("accountsettype");
            // If this returns null for a record, Collectors.groupingBy throws a
            // NullPointerException.
            return AccrualListEnum.valueOfBaseTaxIdAndAccountsettype(taxtype, accountsettype);
        }));
        for (Map.Entry<AccrualListEnum, List<DynamicObject>> entry : groupedEntities.entrySet()) {
            AccrualListEnum accrualListEnum = entry.getKey();
            // A new general service instance is created for each group that has no registered
            // service.
            ICreateProvisionService provisionService = provisionMap.getOrDefault(accrualListEnum,new GeneralCreateProvisionServiceImpl());
            provisionService.createProvision(accrualListEnum,entry.getValue());
        }
    }
}
