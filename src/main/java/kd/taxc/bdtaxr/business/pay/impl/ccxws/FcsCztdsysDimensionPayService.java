/*
 * Builds payment entry rows for property tax and urban land use tax, with one row per source
 * object that is not flagged isxgm. It turns the record's taxtype into a localized tax name. It
 * then reads the summary rows in tcret_ccxws_zb_hb for the declaration id and tax period and
 * collects their distinct sm values. For each sm value, getEntryname picks a price-based,
 * rent-based or land-use summary entity. The objects loaded from that entity become new rows. Each
 * row's amount is reduced by the currentjmamount of the isxgm object that has the same number.
 */
package kd.taxc.bdtaxr.business.pay.impl.ccxws;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.taxc.bdtaxr.common.i18n.MultiLangEnumBridge;
import kd.taxc.bdtaxr.common.mq.DeclareTaxType;

/**
 * 房产税、城镇土地使用税
 */
public class FcsCztdsysDimensionPayService implements CcxwsDimensionPayService {


    @Override
    public void generateEntryEntity(DynamicObject payRecord, DynamicObjectCollection entryentity, long sbbid) {
        String taxtype = payRecord.getString("taxtype");
        String taxname = null;
        // When nssbMatchBaseName finds no match, taxname stays null, and the taxtype filter
        // compares against null.
        MultiLangEnumBridge multiLangEnumBridge = DeclareTaxType.nssbMatchBaseName(taxtype);
        if (null != multiLangEnumBridge) {
            taxname = multiLangEnumBridge.loadKDString();
        }

        // This filter passes sbbid as a string, while q1 below uses the long value.
        QFilter sbbidFilter = new QFilter("sbbid", "=",  String.valueOf(sbbid));
        QFilter taxtypeFilter = new QFilter("taxtype", "=", taxname);
        QFilter skssqqFilter = new QFilter("startdate", "=", payRecord.getDate("skssqq"));
        QFilter skssqzFilter = new QFilter("enddate", "=", payRecord.getDate("skssqz"));
        DynamicObject[] sbb = BusinessDataServiceHelper.load("tcret_ccxws_zb_hb", "ybse,sm", new QFilter[]{sbbidFilter, taxtypeFilter, skssqqFilter, skssqzFilter});
        // Collecting into a Set drops repeated sm values, so each summary entity is read once per
        // distinct sm.
        Set<String> sms = Arrays.stream(sbb).map(a -> a.getString("sm")).collect(Collectors.toSet());
        QFilter q1 = new QFilter("sbbid", "=", sbbid);
        for (String sm : sms) {
            // For cztdsys the tax type code itself is passed. That code equals neither localized
            // name, so getEntryname falls through to the land-use summary entity.
            String entryname = getEntryname("cztdsys".equalsIgnoreCase(taxtype) ? taxtype : sm);
            DynamicObjectCollection objectIds = QueryServiceHelper.query(entryname, "id", new QFilter[]{q1});
            // The query returns only ids; full objects are then loaded with the entity's metadata
            // so that the sourceid.* properties can be read.
            DynamicObject[] objects = BusinessDataServiceHelper.load(objectIds.stream().map(e -> e.getLong("id")).toArray(), MetadataServiceHelper.getDataEntityType(entryname));
            List<DynamicObject>  notXgmList = Arrays.stream(objects).filter(e -> !e.getBoolean("isxgm")).collect(Collectors.toList());
            // Collectors.toMap throws IllegalStateException if two isxgm objects share a number.
            Map<String, BigDecimal>  xgm = Arrays.stream(objects).filter(e -> e.getBoolean("isxgm")).collect(Collectors.toMap(k -> k.getString("number"), v -> v.getBigDecimal("currentjmamount")));
            for (DynamicObject objectSum : notXgmList) {
                DynamicObject dynamicObject = entryentity.addNew();
                dynamicObject.set("taxitem", sm);
                // Example: currentpayable 1000 minus currentjmamount 200 gives 800. A matching
                // isxgm object with currentjmamount 50 then leaves 750.
                BigDecimal amount = objectSum.getBigDecimal("currentpayable").subtract(objectSum.getBigDecimal("currentjmamount"));
                if (!CollectionUtils.isEmpty(xgm)) {
                    amount = amount.subtract(xgm.getOrDefault(objectSum.getString("number"), BigDecimal.ZERO));
                }
                dynamicObject.set("yjjemx", amount);
                // Nothing is paid yet, so sjjemx is zero and syqjjemx starts equal to yjjemx.
                dynamicObject.set("sjjemx", BigDecimal.ZERO);
                dynamicObject.set("syqjjemx", amount);
                dynamicObject.set("delaypay", BigDecimal.ZERO);
                dynamicObject.set("projectnumber", objectSum.get("number"));
                // The rent-based summary overwrites the project number with the lease contract
                // number.
                if ("tcret_pbt_fcs_hire_sum".equals(entryname)) {
                    dynamicObject.set("projectnumber", objectSum.get("leasecontractno"));
                }
                dynamicObject.set("projectname", objectSum.get("name"));
                dynamicObject.set("sourceid", objectSum.get("sourceid.id"));
                // The organization is read from sourceid.accorg for the rent-based summary and
                // from sourceid.accountorg for the other two entities.
                dynamicObject.set("accorg", !"tcret_pbt_fcs_hire_sum".equals(entryname) ? objectSum.get("sourceid.accountorg") : objectSum.get("sourceid.accorg"));
                dynamicObject.set("bizdimensiontype", objectSum.get("sourceid.bizdimensiontype"));
                dynamicObject.set("bizdimensionname", objectSum.get("sourceid.bizdimensionname"));
                dynamicObject.set("bizdimensionid", objectSum.get("sourceid.bizdimensionid"));
            }
        }
    }

    /**
     * Matches the value against the localized names for rent-based and price-based levy. Any other
     * value, including null, selects the land-use summary entity.
     */
    private String getEntryname(String taxtype) {
        String czjz = ResManager.loadKDString("从租计征","FcsCztdsysDimensionPayService_0","taxc-bdtaxr", new Object[0]);
        String cjjz = ResManager.loadKDString("从价计征","FcsCztdsysDimensionPayService_1","taxc-bdtaxr", new Object[0]);
        if (cjjz.equals(taxtype)) {
            return "tcret_pbt_fcs_price_sum";
        } else if (czjz.equals(taxtype)) {
            return "tcret_pbt_fcs_hire_sum";
        } else {
            return "tcret_pbt_tds_sum";
        }
    }
}
